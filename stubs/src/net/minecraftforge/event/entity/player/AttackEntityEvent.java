// Stand-in for net.minecraftforge.event.entity.player.AttackEntityEvent (not served by any registry): only the members the mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Posted when a player attacks an entity; cancelling stops the attack. */
public class AttackEntityEvent extends PlayerEvent {
    private final Entity target;

    public AttackEntityEvent(Player player, Entity target) {
        super(player);
        this.target = target;
    }

    public Entity getTarget() {
        return target;
    }

    public boolean isCancelable() {
        return true;
    }
}
