// Stand-in for net.minecraft.world.level.block.state.BlockState (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block plus a value for each of its properties. Immutable; equal when block and values are. */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    /** getBlock */
    public Block m_60734_() { return block; }

    /** is(block) */
    public boolean m_60713_(Block other) { return block == other; }

    /** isAir */
    public boolean m_60795_() { return block.isAirBlock(); }

    /** getFluidState */
    public FluidState m_60819_() { return block.fluid().m_76145_(); }

    /** getCollisionShape: full for solid blocks, empty for air, fluids and plants */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        // Only full or empty shapes here; in Minecraft the shape depends on the block and state,
        // as for slabs or fences.
        return block.hasCollision() ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    /** updateNeighbourShapes: no shape updates in this stand-in */
    public void m_60701_(LevelAccessor level, BlockPos pos, int flags) {
    }

    /** updateIndirectNeighbourShapes: no shape updates in this stand-in */
    public void m_60758_(LevelAccessor level, BlockPos pos, int flags) {
    }

    /** hasProperty */
    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    /** getValue */
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.getValueClass().cast(v);
    }

    /** setValue */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.m_6908_().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        // Each call builds a new state in this stub; Minecraft hands back one of the block's
        // shared, precomputed states.
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    /** getValues */
    public Map<Property<?>, Comparable<?>> m_61148_() { return values; }

    @Override
    public boolean equals(Object o) {
        // This stub compares block and values; Minecraft keeps one instance per state and compares
        // by identity.
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Block{").append(block.getRegistryName()).append('}');
        if (!values.isEmpty()) {
            sb.append('[');
            values.forEach((p, v) -> sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append(p.m_61708_()).append('=').append(v));
            sb.append(']');
        }
        return sb.toString();
    }
}
