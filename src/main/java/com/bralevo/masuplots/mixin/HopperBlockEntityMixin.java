package com.bralevo.masuplots.mixin;

import com.bralevo.masuplots.common.protection.BlockProtection;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.Hopper;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(HopperBlockEntity.class)
public abstract class HopperBlockEntityMixin {

	/**
	 * Drops a source container entity the hopper may not pull from.
	 *
	 * @param level  the current level
	 * @param hopper the hopper that would pull an item
	 * @param callback the callback return value to be adjusted
	 */
	@Inject(method = "getSourceContainer", at = @At("RETURN"), cancellable = true)
	private static void masuplots$dropContainerEntityOfAnotherOwner(final Level level, final Hopper hopper, CallbackInfoReturnable<Container> callback) {
		// Runs at RETURN, so vanilla has already chosen the source; a refused entity becomes null,
		// meaning no source. Block containers pass through unchanged.
		if (callback.getReturnValue() instanceof Entity
				&& !BlockProtection.mayHopperPullFromEntity(level, hopper, (Entity) callback.getReturnValue())) {
			callback.setReturnValue(null);
		}
	}

	/**
	 * Refuses taking an item from a container entity the hopper may not pull from.
	 *
	 * @param hopper    the hopper that would pull an item
	 * @param container the entity that is the target of pulling the item
	 * @param slot      the inventory slot to pull the item from
	 * @param side      the direction to pull from
	 * @param callback  the callback return value to be adjusted
	 */
	@Inject(method = "tryTakeInItemFromSlot", at = @At("HEAD"), cancellable = true)
	private static void masuplots$refuseContainerEntityOfAnotherOwner(final Hopper hopper, final Container container, final int slot, final Direction side, CallbackInfoReturnable<Boolean> callback) {
		// Entity containers are checked again per slot, however they reach this method; the
		// entity's own level is used because no level is passed in.
		if (container instanceof Entity
				&& !BlockProtection.mayHopperPullFromEntity(((Entity) container).f_19853_, hopper, (Entity) container)) {
			callback.setReturnValue(false);
		}
	}

}
