// Stand-in for net.minecraft.world.entity.monster.Enemy (not served by any registry): only the members the mod calls.
package net.minecraft.world.entity.monster;

public interface Enemy  {
}
