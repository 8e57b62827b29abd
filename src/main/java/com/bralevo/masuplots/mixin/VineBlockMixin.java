package com.bralevo.masuplots.mixin;

import com.bralevo.masuplots.common.protection.BlockProtection;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(VineBlock.class)
public abstract class VineBlockMixin {

	/**
	 * Restricts vine spreading to neighbouring positions of the same owner.
	 *
	 * @param state     the current state of the vine block
	 * @param world     the level the vine grows in
	 * @param position  the position of the vine block
	 * @param rand      the random source of the tick
	 * @param callback  the method callback that allows cancelling the spreading randomTick()
	 */
	@Inject(method = "randomTick", at = @At("HEAD"), cancellable = true)
	private void masuplots$spreadOnlyWithinOneOwner(BlockState state, ServerLevel world, BlockPos position, Random rand, CallbackInfo callback) {
		// Check all six neighbouring positions and the four horizontal diagonals the vine could grow into
		final List<BlockPos> positions = new ArrayList<>();
		// All six directions, including up and down, are collected so every spot the vine could
		// spread to is judged.
		for (final Direction direction : Direction.values()) {
			positions.add(position.m_142300_(direction));
		}
		// Sideways growth can wrap around a corner into a horizontal diagonal position.
		for (final Direction direction : Direction.Plane.HORIZONTAL) {
			positions.add(position.m_142300_(direction).m_142300_(direction.m_122427_()));
		}

		// Because this runs at HEAD, a single refused neighbour cancels the whole random tick,
		// including growth into positions that would have been allowed.
		if (!BlockProtection.mayGrowAcross(world, position, positions)) {
			callback.cancel();
		}
	}
}
