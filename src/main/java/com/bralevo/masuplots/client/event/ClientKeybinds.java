/*
 * Turns presses of two client key mappings into server requests: both mappings are built as
 * constants, registered through Forge's ClientRegistry by registerAll, and read in the key-input
 * handler, which sends one open request per detected press through the mod's network channel.
 */
package com.bralevo.masuplots.client.event;

import com.bralevo.masuplots.common.net.MasuPlotsChannel;
import com.bralevo.masuplots.common.net.packet.C2SOpenMyPlots;
import com.bralevo.masuplots.common.net.packet.C2SOpenStores;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ClientRegistry;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(
        modid = "masuplots",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class ClientKeybinds {
    /**
     * Bound to J by default, limited to the in-game conflict context and grouped under the mod's
     * own controls category by its translation keys.
     */
    public static final KeyMapping OPEN_MY_PLOTS = new KeyMapping(
            "key.masuplots.open_my_plots",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_J,
            "key.categories.masuplots");

    /**
     * Takes its default key code from an InputConstants constant instead of a GLFW code; context
     * and category match OPEN_MY_PLOTS.
     */
    public static final KeyMapping OPEN_STORES = new KeyMapping(
            "key.masuplots.open_stores",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.f_84822_.m_84873_(),
            "key.categories.masuplots");

    private ClientKeybinds() {}

    public static void registerAll() {
        ClientRegistry.registerKeyBinding(OPEN_MY_PLOTS);
        ClientRegistry.registerKeyBinding(OPEN_STORES);
    }

    /**
     * Sends the open requests only while in game with no screen open; otherwise
     * the key presses are left alone.
     */
    @SubscribeEvent
    public static void onKey(InputEvent.KeyInputEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null) {
            return;
        }
        // Each loop sends one packet per true result of the mapping's check, so several pending
        // presses produce several requests rather than one.
        while (OPEN_MY_PLOTS.m_90859_()) {
            MasuPlotsChannel.INSTANCE.sendToServer(new C2SOpenMyPlots());
        }
        while (OPEN_STORES.m_90859_()) {
            MasuPlotsChannel.INSTANCE.sendToServer(new C2SOpenStores());
        }
    }
}
