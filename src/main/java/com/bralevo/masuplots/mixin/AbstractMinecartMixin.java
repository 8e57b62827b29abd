package com.bralevo.masuplots.mixin;

import com.bralevo.masuplots.common.protection.BlockProtection;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.vehicle.AbstractMinecart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractMinecart.class)
public abstract class AbstractMinecartMixin {

	/**
	 * Refuses damage to the minecart by cancelling hurt() when the damage
	 * source lacks the rights to damage it.
	 *
	 * @param damageSource the causing damage source
	 * @param amount       the damage amount
	 * @param callback     the method callback that allows cancelling the damage
	 */
	@Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
	private void masuplots$refuseDamageWithoutRights(final DamageSource damageSource, final float amount, final CallbackInfoReturnable<Boolean> callback) {
		// The double cast compiles only because this mixin is merged into AbstractMinecart, so
		// this is always the minecart being hurt.
		final AbstractMinecart minecart = (AbstractMinecart) (Object) this;
		if (!BlockProtection.mayDamageMinecart(minecart, damageSource)) {
			// Setting a return value at HEAD cancels hurt(), so no damage is applied and callers
			// see false.
			callback.setReturnValue(false);
		}
	}

}
