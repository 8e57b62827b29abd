// Stand-in for net.minecraft.world.damagesource.DamageSource (not served by any registry): only the members the mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    @Nullable
    private final Entity entity;
    private final boolean bypassInvul;

    public DamageSource(String msgId, @Nullable Entity entity, boolean bypassInvul) {
        this.msgId = msgId;
        this.entity = entity;
        this.bypassInvul = bypassInvul;
    }

    /** Damage dealt by an entity (a player hit, a mob attack). */
    public static DamageSource byEntity(Entity attacker) {
        return new DamageSource(attacker instanceof net.minecraft.world.entity.player.Player ? "player" : "mob", attacker, false);
    }

    /** Damage like /kill or the void, which ignores invulnerability. */
    public static DamageSource outOfWorld() {
        return new DamageSource("outOfWorld", null, true);
    }

    /** The entity responsible (attacker or shooter), or null. */
    @Nullable
    public Entity m_7639_() { return entity; }

    /** True when the damage ignores invulnerability. */
    public boolean m_19378_() { return bypassInvul; }

}
