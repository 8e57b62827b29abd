// Stand-in for net.minecraft.client.multiplayer.ClientLevel (not served by any registry): the client's view of a level.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import java.util.function.IntFunction;

public class ClientLevel {
    // In the one-JVM host the client sees the server level it is in: its dimension and its entities.
    private final Level level;
    private final IntFunction<Entity> entities;
    private long gameTime;

    public ClientLevel(Level level, IntFunction<Entity> entities) {
        this.level = level;
        this.entities = entities;
    }

    // dimension
    public ResourceKey<Level> m_46472_() {
        return level.m_46472_();
    }

    // getGameTime
    public long m_46467_() {
        return gameTime;
    }

    /** Host: one client tick. */
    public void tick() {
        gameTime++;
    }

    // getEntity(id)
    public Entity m_6815_(int id) {
        return entities.apply(id);
    }
}
