package com.bralevo.masuplots.server.event;

import com.bralevo.masuplots.common.protection.BlockProtection;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BambooBlock;
import net.minecraft.world.level.block.BambooSaplingBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraftforge.event.entity.player.BonemealEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.event.world.SaplingGrowTreeEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Plant growth gates.
 *
 * <p>Each handler collects the positions a growth could reach and denies the growth
 * when {@link BlockProtection#mayGrowAcross} refuses them.</p>
 */
public final class PlantGrowthListeners {

    /** How far a bone-mealed plant column is scanned up and down. */
    private static final int BONEMEAL_COLUMN_REACH = 16;
    /** Horizontal radius of the box a growing tree may fill. */
    private static final int TREE_RADIUS = 2;
    /** Height of the box a growing tree may fill. */
    private static final int TREE_HEIGHT = 16;

    /** Crop growth may reach the block above and below. */
    @SubscribeEvent
    public void onCropGrow(BlockEvent.CropGrowEvent.Pre event) {
        BlockPos position = event.getPos();
        // The block directly above and the one directly below are checked; stems also check the
        // horizontal neighbours their fruit may be placed on.
        List<BlockPos> reach = new ArrayList<>(List.of(position.m_7494_(), position.m_7495_()));
        if (event.getState().m_60734_() instanceof StemBlock) {
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                reach.add(position.m_142300_(direction));
            }
        }
        if (!BlockProtection.mayGrowAcross(event.getWorld(), position, reach)) {
            event.setResult(Event.Result.DENY);
        }
    }

    /** Bone meal on growing plant heads and bamboo may reach the open air above and below. */
    @SubscribeEvent
    public void onBonemeal(BonemealEvent event) {
        Block block = event.getBlock().m_60734_();
        // Bone meal on any other block passes without a check.
        if (!(block instanceof GrowingPlantHeadBlock)
                && !(block instanceof BambooBlock)
                && !(block instanceof BambooSaplingBlock)) return;
        LevelAccessor level = event.getWorld();
        List<BlockPos> reach = new ArrayList<>();
        addOpenColumn(level, event.getPos(), Direction.UP, reach);
        addOpenColumn(level, event.getPos(), Direction.DOWN, reach);
        // An empty reach list is still passed to the check. Cancelling stops the bone meal from
        // being applied here.
        if (!BlockProtection.mayGrowAcross(level, event.getPos(), reach)) {
            event.setCanceled(true);
        }
    }

    /** A growing tree may fill the box around and above the sapling. */
    @SubscribeEvent
    public void onSaplingGrow(SaplingGrowTreeEvent event) {
        BlockPos origin = event.getPos();
        List<BlockPos> reach = new ArrayList<>();
        // The box runs from (-2, 0, -2) to (+2, 16, +2) relative to the sapling, so it does not
        // reach below the sapling.
        for (BlockPos position : BlockPos.m_121940_(origin.m_142082_(-TREE_RADIUS, 0, -TREE_RADIUS),
                origin.m_142082_(TREE_RADIUS, TREE_HEIGHT, TREE_RADIUS))) {
            reach.add(position.m_7949_());
        }
        if (!BlockProtection.mayGrowAcross(event.getWorld(), origin, reach)) {
            event.setResult(Event.Result.DENY);
        }
    }

    /** Adds the air blocks next to {@code origin} in {@code direction}, up to the column reach. */
    private static void addOpenColumn(LevelAccessor level, BlockPos origin, Direction direction, List<BlockPos> reach) {
        BlockPos position = origin.m_142300_(direction);
        // Bamboo next to the origin is skipped first. Scanning then stops at the first block that
        // is not air, or after 16 steps. For example, three air blocks and then stone add 3 positions.
        while (level.m_8055_(position).m_60734_() instanceof BambooBlock) {
            position = position.m_142300_(direction);
        }
        for (int step = 0; step < BONEMEAL_COLUMN_REACH && level.m_8055_(position).m_60795_(); step++) {
            reach.add(position);
            position = position.m_142300_(direction);
        }
    }
}
