/*
 * Adds a client-side chat command, masuplotskit, that opens a KitPreviewScreen, but only when
 * KitDebug reports enabled at the moment Forge fires the client-command registration event;
 * otherwise no command is added.
 */
package com.bralevo.masuplots.client.event;

import com.bralevo.masuplots.client.gui.kit.KitDebug;
import com.bralevo.masuplots.client.gui.kit.KitPreviewScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the debug-only client command that opens the kit preview.
 *
 * <p>The command is registered only when {@link KitDebug#isEnabled()} reports true.
 */
@Mod.EventBusSubscriber(modid = "masuplots", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientDebugCommands {

    private ClientDebugCommands() {
    }

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // The check runs once per registration event, so a later change to KitDebug has no effect
        // until commands are registered again.
        if (!KitDebug.isEnabled()) {
            return;
        }
        event.getDispatcher().register(Commands.m_82127_("masuplotskit")
                .executes(ctx -> {
                    Minecraft mc = Minecraft.m_91087_();
                    mc.m_6937_(() -> mc.m_91152_(new KitPreviewScreen()));
                    // Returning 1 reports a single success to the Brigadier dispatcher.
                    return 1;
                }));
    }
}
