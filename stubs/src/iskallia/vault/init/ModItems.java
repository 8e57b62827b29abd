// Stand-in for Vault Hunters (mod id "the_vault"), items only: its coins and the coin pouch, registered under the ids MasuPlots names.
package iskallia.vault.init;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The coins stack to 64. The pouch (one per stack) keeps its coins in its tag: an "Inventory"
 * compound whose "BronzeStackSize" is the whole balance in bronze.
 */
public final class ModItems {
    public static final Item VAULT_BRONZE = new Item(new Item.Properties());
    public static final Item VAULT_SILVER = new Item(new Item.Properties());
    public static final Item VAULT_GOLD = new Item(new Item.Properties());
    public static final Item VAULT_PLATINUM = new Item(new Item.Properties());
    public static final Item VAULT_PALLADIUM = new Item(new Item.Properties());
    public static final Item VAULT_IRIDIUM = new Item(new Item.Properties());
    public static final Item COIN_POUCH = new Item(new Item.Properties().m_41487_(1));

    /** Registry path (namespace "the_vault") to item; all are registered when this class loads. */
    public static final Map<String, Item> ITEMS;

    static {
        Map<String, Item> m = new LinkedHashMap<>();
        m.put("vault_bronze", VAULT_BRONZE);
        m.put("vault_silver", VAULT_SILVER);
        m.put("vault_gold", VAULT_GOLD);
        m.put("vault_platinum", VAULT_PLATINUM);
        m.put("vault_palladium", VAULT_PALLADIUM);
        m.put("vault_iridium", VAULT_IRIDIUM);
        m.put("coin_pouch", COIN_POUCH);
        ITEMS = Collections.unmodifiableMap(m);
        for (Map.Entry<String, Item> e : m.entrySet()) {
            ResourceLocation id = new ResourceLocation("the_vault", e.getKey());
            e.getValue().setRegistryName(id);
            ForgeRegistries.ITEMS.register(id, e.getValue());
        }
    }

    private ModItems() {}
}
