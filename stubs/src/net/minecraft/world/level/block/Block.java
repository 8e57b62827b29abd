// Stand-in for net.minecraft.world.level.block.Block (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A block type with a registry id. Constructing one with an id registers it (see byId). Its
 * properties' first values make the default state.
 */
public class Block {
    private static final Map<ResourceLocation, Block> REGISTRY = new LinkedHashMap<>();

    @Nullable
    private final ResourceLocation id;
    private final boolean collides;
    private final Property<?>[] properties;
    private BlockState defaultState;
    private Fluid fluid = Fluids.f_76191_;
    @Nullable
    private BiFunction<BlockPos, BlockState, BlockEntity> blockEntityFactory;

    /** An unregistered block without properties. */
    protected Block() {
        this(null, true);
    }

    public Block(@Nullable ResourceLocation id, boolean collides, Property<?>... properties) {
        this.id = id;
        this.collides = collides;
        this.properties = properties;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.m_6908_().get(0));
        this.defaultState = new BlockState(this, values);
        if (id != null) {
            REGISTRY.put(id, this);
            // The Forge block registry knows every block with an id, as in the game.
            if (!ForgeRegistries.BLOCKS.containsKey(id)) ForgeRegistries.BLOCKS.register(id, this);
        }
    }

    public Block(ResourceLocation id, Property<?>... properties) {
        this(id, true, properties);
    }

    /** Host: the registered block with this id, or null. */
    @Nullable
    public static Block byId(ResourceLocation id) {
        if (Blocks.f_50016_ == null) return null; // touching Blocks registers the vanilla blocks
        return REGISTRY.get(id);
    }

    /** Host: every registered block, the vanilla ones included. */
    public static Collection<Block> all() {
        Block air = Blocks.f_50016_; // touching Blocks registers the vanilla blocks
        return Collections.unmodifiableCollection(REGISTRY.values());
    }

    @Nullable
    public ResourceLocation getRegistryName() { return id; }

    /** defaultBlockState */
    public BlockState m_49966_() { return defaultState; }

    /** Host: replaces the default state (e.g. a bed's FOOT). */
    public Block withDefaultState(BlockState state) {
        this.defaultState = state;
        return this;
    }

    /** Host: makes blocks of this type carry a block entity made by the factory. */
    public Block withBlockEntity(BiFunction<BlockPos, BlockState, BlockEntity> factory) {
        this.blockEntityFactory = factory;
        return this;
    }

    public Block withFluid(Fluid fluid) {
        this.fluid = fluid;
        return this;
    }

    /** newBlockEntity: the block entity a newly placed block of this type gets, or null */
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return blockEntityFactory == null ? null : blockEntityFactory.apply(pos, state);
    }

    /** asItem: the item registered under this block's id (see Items.bootstrap), or air */
    public Item m_5456_() {
        Item item = Item.byId(id);
        return item == null ? Items.f_41852_ : item;
    }

    /** getDrops: loot tables are not modelled, so there are none (callers fall back to the item form) */
    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                           @Nullable Entity breaker, ItemStack tool) {
        return List.of();
    }

    public boolean isAirBlock() {
        return id != null && id.m_135815_().endsWith("air") && id.m_135827_().equals("minecraft");
    }

    public boolean isFluidBlock() { return fluid != Fluids.f_76191_; }

    public boolean hasCollision() { return collides && !isAirBlock(); }

    public Fluid fluid() { return fluid; }

    public Property<?>[] properties() { return properties.clone(); }

    @Override
    public String toString() { return "Block{" + id + "}"; }
}
