// Stand-in for net.minecraft.world.entity.npc.Villager (not served by any registry): only the members the mod calls.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerData villagerData = new VillagerData(VillagerProfession.NONE, 1);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData m_7141_() { return villagerData; }

    public void m_141967_(VillagerData data) { this.villagerData = data; }

    /** Replaces the trade list. */
    public void m_35476_(MerchantOffers newOffers) { this.offers = newOffers; }

    /** A plain villager gets no trades here. */
    @Override
    protected void m_7604_() {
    }
}
