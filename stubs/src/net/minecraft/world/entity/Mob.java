// Stand-in for net.minecraft.world.entity.Mob (not served by any registry): the base of AI-driven creatures.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** Base attributes of a mob. */
    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22279_, 0.7D);
    }

    /** Never despawn. */
    public void m_21530_() {
        this.persistenceRequired = true;
    }

    /** Whether the mob may despawn when no player is near. */
    public boolean m_6785_(double distanceToClosestPlayer) {
        return !persistenceRequired;
    }

    /** Right-click on the mob by a player. */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return m_6071_(player, hand);
    }
}
