package com.bralevo.masuplots.mixin;

import com.bralevo.masuplots.common.protection.BlockProtection;

import net.minecraft.world.entity.vehicle.MinecartHopper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MinecartHopper.class)
public abstract class MinecartHopperMixin {

	/**
	 * Refuses pulling items from the block above the hopper minecart when
	 * the minecart may not pull from there (another owner, or away from home).
	 *
	 * @param callback the method callback that allows refusing the pull
	 */
	@Inject(method = "suckInItems", at = @At("HEAD"), cancellable = true)
	private void masuplots$pullOnlyWithinHome(final CallbackInfoReturnable<Boolean> callback) {
		final MinecartHopper minecart = (MinecartHopper) (Object) this;
		// The source is the block above the hopper's pull point.
		if (!BlockProtection.mayHopperMinecartPull(minecart, minecart.m_6343_(), minecart.m_6358_() + 1.0D, minecart.m_6446_())) {
			callback.setReturnValue(false);
		}
	}

}
