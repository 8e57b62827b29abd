package com.bralevo.masuplots.mixin;

import com.bralevo.masuplots.common.protection.BlockProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FallingBlockEntity.class)
public abstract class FallingBlockEntityMixin {

	/**
	 * Stops a falling block entity at an owner border: when it must stop, it
	 * drops its block as an item (if the game rule allows) and is discarded.
	 *
	 * @param callback the method callback that allows cancelling the ticking
	 */
	@Inject(method = "tick", at = @At("HEAD"), cancellable = true)
	private void masuplots$stopAtOwnerBorder(CallbackInfo callback) {
		final FallingBlockEntity fallingBlock = (FallingBlockEntity) (Object) this;
		// The check runs only in a ServerLevel; every other case gets the normal tick.
		if (!(fallingBlock.f_19853_ instanceof ServerLevel)
				|| fallingBlock.m_31980_().m_60795_()) {
			return;
		}

		final ServerLevel level = (ServerLevel) fallingBlock.f_19853_;

		// Predict the movement of this tick, including gravity unless disabled.
		Vec3 expectedMovement = fallingBlock.m_20184_();
		// A fixed downward step of 0.04 is added unless m_20068_() is true, e.g. velocity (0,
		// -0.5, 0) predicts (0, -0.54, 0).
		expectedMovement = expectedMovement.m_82520_(0, fallingBlock.m_20068_() ? 0 : -0.04, 0);

		// The starting position may be the zero block; then the current position
		// is taken as the origin.
		BlockPos originPos = fallingBlock.m_31978_();
		if (BlockPos.f_121853_.equals(originPos)) {
			originPos = fallingBlock.m_142538_();
		}

		// The border check uses the position the block would reach this tick, not where it is now.
		if (!BlockProtection.mustStopFallingBlock(level, originPos, fallingBlock.m_142538_(), fallingBlock.m_20182_().m_82549_(expectedMovement))) {
			return;
		}

		// An item is dropped only when f_31943_ is set and the checked game rule is on; otherwise
		// the block is lost.
		if (fallingBlock.f_31943_ && level.m_46469_().m_46207_(GameRules.f_46137_)) {
			fallingBlock.m_19998_(fallingBlock.m_31980_().m_60734_());
		}
		fallingBlock.m_146870_();
		// Cancelling keeps the rest of tick() from running on the discarded entity.
		callback.cancel();
	}

}
