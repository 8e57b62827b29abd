// Stand-in for net.minecraft.world.entity.npc.VillagerData (not served by any registry): a villager's profession and level.
package net.minecraft.world.entity.npc;

public final class VillagerData {
    private final VillagerProfession profession;
    private final int level;

    public VillagerData(VillagerProfession profession, int level) {
        this.profession = profession;
        this.level = level;
    }

    public int getLevel() { return level; }

    /** Copy with another profession. */
    public VillagerData m_35565_(VillagerProfession newProfession) {
        return new VillagerData(newProfession, level);
    }
}
