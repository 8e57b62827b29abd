/*
 * Declares the mod's two items in a deferred register under the "masuplots" namespace, as
 * masuplots:plot_wand and masuplots:vacation_token. Unlike the entity registry, this class has no
 * event subscriber, so the items are registered only when register is called with the mod event
 * bus.
 */
package com.bralevo.masuplots.server.registry;

import com.bralevo.masuplots.server.item.PlotWandItem;
import com.bralevo.masuplots.server.item.VacationTokenItem;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registry for all items.
 */
public final class ModItems {
    private ModItems() {}

    /**
     * Each supplier builds its item instance only when the registry event fires, so reading these
     * holders through get() before then fails.
     */
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "masuplots");

    /**
     * The Plot Wand; does not stack.
     */
    public static final RegistryObject<Item> PLOT_WAND =
        ITEMS.register("plot_wand", () -> new PlotWandItem(
            new Item.Properties()
                .m_41491_(CreativeModeTab.f_40756_)
                .m_41487_(1)
        ));

    /**
     * A vacation token; stacks up to 16.
     */
    public static final RegistryObject<Item> VACATION_TOKEN =
        ITEMS.register("vacation_token", () -> new VacationTokenItem(
            new Item.Properties()
                .m_41491_(CreativeModeTab.f_40753_)
                .m_41487_(16)
        ));

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
