// Stand-in for net.minecraft.world.level.BlockGetter (not served by any registry): only the members the mod calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    /** getBlockState (air where nothing is set) */
    BlockState m_8055_(BlockPos pos);

    /** getBlockEntity */
    @Nullable
    BlockEntity m_7702_(BlockPos pos);

    /**
     * clip: walks the ray block by block and returns the first block that is not air (and, with
     * Fluid.NONE, not a fluid), with the face the ray entered through; a miss when none is hit.
     */
    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_();
        Vec3 to = ctx.m_45693_();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? (x + 1 - from.f_82479_) : (from.f_82479_ - x));
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? (y + 1 - from.f_82480_) : (from.f_82480_ - y));
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? (z + 1 - from.f_82481_) : (from.f_82481_ - z));
        Direction face = Direction.UP;
        double t = 0;
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            // SOURCE_ONLY and ANY stop at every fluid block alike, while the game's SOURCE_ONLY
            // tests only source fluid.
            boolean skipFluid = ctx.fluidMode() == ClipContext.Fluid.NONE && state.m_60734_().isFluidBlock();
            // Every non-air cell counts as a full cube hit where the ray enters it, unlike the
            // game, which clips the shape ClipContext.Block picks; that mode is ignored.
            if (!state.m_60795_() && !skipFluid) {
                return new BlockHitResult(new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t), face, pos, false);
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX; tMaxX += tDeltaX; x += stepX; face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY; tMaxY += tDeltaY; y += stepY; face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ; tMaxZ += tDeltaZ; z += stepZ; face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        Direction missFace = Math.abs(dy) >= Math.max(Math.abs(dx), Math.abs(dz)) ? (dy > 0 ? Direction.DOWN : Direction.UP)
                : Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.WEST : Direction.EAST) : (dz > 0 ? Direction.NORTH : Direction.SOUTH);
        return BlockHitResult.m_82426_(to, missFace, new BlockPos(to));
    }
}
