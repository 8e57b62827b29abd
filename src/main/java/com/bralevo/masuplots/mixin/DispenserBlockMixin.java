package com.bralevo.masuplots.mixin;

import com.bralevo.masuplots.common.protection.BlockProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.DispenserBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DispenserBlock.class)
public abstract class DispenserBlockMixin {
	/**
	 * Level event id for the failed-dispense effect, sent in place of a real dispense.
	 */
	private static final int DISPENSE_FAIL_LEVEL_EVENT = 1_001;

	/**
	 * Restricts dispensing to within one owner. When dispensing is not allowed,
	 * the dispenser plays the dispense-failed level event instead.
	 *
	 * @param serverLevel the current level
	 * @param pos         the current block position
	 * @param callback    the method callback that allows cancelling the dispensing
	 */
	@Inject(method = "dispenseFrom", at = @At("HEAD"), cancellable = true)
	private void masuplots$dispenseOnlyWithinOneOwner(ServerLevel serverLevel, BlockPos pos, CallbackInfo callback) {
		if (!BlockProtection.mayDispenseFrom(serverLevel, pos)) {
			// The failure event is sent before cancelling, so a refused dispense still shows as a
			// failed attempt.
			serverLevel.m_46796_(DISPENSE_FAIL_LEVEL_EVENT, pos, 0);
			// Cancelling at HEAD skips the whole dispense, so nothing leaves the dispenser.
			callback.cancel();
		}
	}

}
