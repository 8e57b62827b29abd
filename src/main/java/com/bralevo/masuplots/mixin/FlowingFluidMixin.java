package com.bralevo.masuplots.mixin;

import com.bralevo.masuplots.common.protection.BlockProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FlowingFluid.class)
public abstract class FlowingFluidMixin {

	/**
	 * Keeps fluid from spreading into a neighbouring position of another owner.
	 *
	 * @param level          the level the fluid spreads in
	 * @param fromPos        the position the fluid spreads from
	 * @param fromBlockState the block state at the source position
	 * @param direction      the direction of the spread
	 * @param toPos          the neighbouring position the fluid would spread to
	 * @param toBlockState   the block state at the neighbouring position
	 * @param toFluidState   the fluid state at the neighbouring position
	 * @param fluid          the fluid that would spread
	 * @param callback       the method callback that allows refusing the spread
	 */
	@Inject(method = "canSpreadTo", at = @At("HEAD"), cancellable = true)
	private void masuplots$flowOnlyWithinOneOwner(final BlockGetter level, final BlockPos fromPos, final BlockState fromBlockState, final Direction direction, final BlockPos toPos, final BlockState toBlockState, final FluidState toFluidState, final Fluid fluid, final CallbackInfoReturnable<Boolean> callback) {
		if (!BlockProtection.mayFluidFlow(level, fromPos, toPos)) {
			callback.setReturnValue(false);
		}
	}

}
