// Stand-in for net.minecraft.world.phys.shapes.VoxelShape (not served by any registry): a block's shape, full or empty.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(true);
    public static final VoxelShape BLOCK = new VoxelShape(false);

    private final boolean empty;

    private VoxelShape(boolean empty) { this.empty = empty; }

    /** isEmpty */
    public boolean m_83281_() { return empty; }
}
