// Stand-in only (no such class in Lightman's Currency): the coin and wallet items, with the ids they are registered under.
package io.github.lightman314.lightmanscurrency;

import io.github.lightman314.lightmanscurrency.common.items.WalletItem;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public final class LCItems {
    public static final Item COIN_COPPER = new Item(new Item.Properties());
    public static final Item COIN_IRON = new Item(new Item.Properties());
    public static final Item COIN_GOLD = new Item(new Item.Properties());
    public static final Item COIN_EMERALD = new Item(new Item.Properties());
    public static final Item COIN_DIAMOND = new Item(new Item.Properties());
    public static final Item COIN_NETHERITE = new Item(new Item.Properties());
    public static final WalletItem WALLET_COPPER = new WalletItem(6, new Item.Properties().m_41487_(1));
    public static final WalletItem WALLET_GOLD = new WalletItem(18, new Item.Properties().m_41487_(1));
    public static final WalletItem WALLET_NETHERITE = new WalletItem(36, new Item.Properties().m_41487_(1));

    /** Registry path (namespace "lightmanscurrency") to item; all are registered when this class loads. */
    public static final Map<String, Item> ITEMS;

    static {
        Map<String, Item> m = new LinkedHashMap<>();
        m.put("coin_copper", COIN_COPPER);
        m.put("coin_iron", COIN_IRON);
        m.put("coin_gold", COIN_GOLD);
        m.put("coin_emerald", COIN_EMERALD);
        m.put("coin_diamond", COIN_DIAMOND);
        m.put("coin_netherite", COIN_NETHERITE);
        m.put("wallet_copper", WALLET_COPPER);
        m.put("wallet_gold", WALLET_GOLD);
        m.put("wallet_netherite", WALLET_NETHERITE);
        ITEMS = Collections.unmodifiableMap(m);
        for (Map.Entry<String, Item> e : m.entrySet()) {
            ResourceLocation id = new ResourceLocation("lightmanscurrency", e.getKey());
            e.getValue().setRegistryName(id);
            ForgeRegistries.ITEMS.register(id, e.getValue());
        }
    }

    private LCItems() {}
}
