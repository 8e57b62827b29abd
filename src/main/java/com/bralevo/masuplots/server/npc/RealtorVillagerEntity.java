package com.bralevo.masuplots.server.npc;

import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/**
 * The Plot Realtor villager. It offers no trades; interacting with it runs
 * {@code /masuplots browse} for the player. It has zero movement speed and never despawns.
 */
public class RealtorVillagerEntity extends Villager {

    /**
     * Name, profession and persistence are set at construction so every spawned realtor looks and
     * behaves the same.
     */
    public RealtorVillagerEntity(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        this.m_6593_(new TextComponent("Plot Realtor"));
        this.m_20340_(true); // custom name visible
        this.m_141967_(this.m_7141_().m_35565_(VillagerProfession.f_35594_));
        this.m_21530_();
    }

    public static AttributeSupplier.Builder m_35503_() {
        return AbstractVillager.m_21552_()
            .m_22268_(Attributes.f_22279_, 0.0D) // zero movement speed
            .m_22268_(Attributes.f_22276_, 20.0D); // max health
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // The command runs only on the logical server; the client side just reports success so the
        // hand swings.
        if (!this.f_19853_.f_46443_ && player instanceof ServerPlayer sp) {
            // Server-side: dispatch the /masuplots browse command on the player's behalf.
            sp.m_20194_().m_129892_().m_82117_(
                sp.m_20203_().m_81324_(),
                "masuplots browse"
            );
            return InteractionResult.CONSUME;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void m_7604_() {
        // Override the trade-list setup — the realtor sells nothing.
        this.m_35476_(new MerchantOffers());
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false; // never despawn
    }
}
