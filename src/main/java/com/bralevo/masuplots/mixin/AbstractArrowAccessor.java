/*
 * Lets other code call getPickupItem on any AbstractArrow through a Mixin invoker generated onto
 * that class.
 */
package com.bralevo.masuplots.mixin;

import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(AbstractArrow.class)
public interface AbstractArrowAccessor {
	/**
	 * The target is named explicitly, so the prefixed interface method name may differ from it.
	 */
	@Invoker("getPickupItem")
	ItemStack masuplots$getPickupItem();
}
