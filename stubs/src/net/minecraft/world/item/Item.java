// Stand-in for net.minecraft.world.item.Item (not served by any registry): only the members the mod calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    /** Every item that got an id, by id (filled by setRegistryName). */
    private static final Map<String, Item> BY_ID = new LinkedHashMap<>();

    private final int maxStackSize;
    private final CreativeModeTab tab;
    private ResourceLocation registryName;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.tab = properties.tab;
    }

    /** Item with an id, used for the vanilla items in Items. */
    static Item named(String namespace, String path, int maxStack) {
        Item item = new Item(new Properties().m_41487_(maxStack));
        ResourceLocation id = new ResourceLocation(namespace, path);
        item.setRegistryName(id);
        ForgeRegistries.ITEMS.register(id, item);
        return item;
    }

    /** Forge registry name; set by the registry when the item is registered. */
    @Nullable
    public ResourceLocation getRegistryName() {
        return registryName != null ? registryName : ForgeRegistries.ITEMS.getKey(this);
    }

    public Item setRegistryName(ResourceLocation name) {
        this.registryName = name;
        BY_ID.put(name.toString(), this);
        return this;
    }

    /** Item registered under an id, or null. */
    @Nullable
    public static Item byId(ResourceLocation id) {
        if (id == null) return null;
        Item item = BY_ID.get(id.toString());
        if (item == null && ForgeRegistries.ITEMS.containsKey(id)) item = ForgeRegistries.ITEMS.getValue(id);
        return item;
    }

    public static Map<String, Item> all() { return BY_ID; }

    public int getMaxStackSize() { return maxStackSize; }

    public CreativeModeTab getTab() { return tab; }

    /** Right-click in the air with this item; default passes. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return new InteractionResultHolder<>(InteractionResult.PASS, player.m_21120_(hand));
    }

    /** Right-click on a block with this item; default passes. */
    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Adds tooltip lines; default none. */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** Display name: translated for mod items, the id path in words for vanilla ones. */
    public Component getName(ItemStack stack) {
        ResourceLocation id = getRegistryName();
        if (id == null) return new TextComponent("Item");
        if (!"minecraft".equals(id.m_135827_())) {
            return new TranslatableComponent("item." + id.m_135827_() + "." + id.m_135815_());
        }
        StringBuilder sb = new StringBuilder();
        for (String word : id.m_135815_().split("_")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return new TextComponent(sb.toString());
    }

    @Override
    public String toString() {
        ResourceLocation id = getRegistryName();
        return id == null ? "item" : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        CreativeModeTab tab;

        /** Creative tab. */
        public Properties m_41491_(CreativeModeTab tab) {
            this.tab = tab;
            return this;
        }

        /** Maximum stack size. */
        public Properties m_41487_(int max) {
            this.maxStackSize = max;
            return this;
        }
    }
}
