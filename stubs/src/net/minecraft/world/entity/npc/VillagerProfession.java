// Stand-in for net.minecraft.world.entity.npc.VillagerProfession (not served by any registry): only the members the mod calls.
package net.minecraft.world.entity.npc;

public class VillagerProfession {
    public static final VillagerProfession NONE = new VillagerProfession("none");
    /** The profession the mod gives its realtor (a map seller). */
    public static final VillagerProfession f_35594_ = new VillagerProfession("cartographer");

    private final String name;

    public VillagerProfession(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    @Override
    public String toString() { return name; }
}
