// Stand-in for net.minecraft.world.entity.EntityType (not served by any registry): only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Builds entity types, and m_20615_ creates an entity by calling the stored factory directly.
 * Unlike Minecraft, the category, save, summon and tracking-range settings are stored but nothing
 * here reads them. m_20712_ also skips the data-fixer type lookup that Minecraft runs for saved
 * types.
 */
public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final boolean serialize, summonable, fireImmune;
    private final int trackingRange;
    private final String name;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, boolean serialize,
                      boolean summonable, boolean fireImmune, int trackingRange, String name) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.serialize = serialize;
        this.summonable = summonable;
        this.fireImmune = fireImmune;
        this.trackingRange = trackingRange;
        this.name = name;
    }

    /** Creates a new entity of this type in the level (not yet added to it). */
    public T m_20615_(Level level) {
        return factory.m_20721_(this, level);
    }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    public boolean fireImmune() { return fireImmune; }

    public String getName() { return name; }

    @Override
    public String toString() { return "EntityType[" + name + "]"; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;
        private boolean serialize = true, summonable = true, fireImmune;
        private int trackingRange = 5;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** Bounding box width and height. */
        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** Not saved with the world. */
        public Builder<T> m_20698_() {
            this.serialize = false;
            return this;
        }

        /** Cannot be summoned by command. */
        public Builder<T> m_20716_() {
            this.summonable = false;
            return this;
        }

        /** Immune to fire. */
        public Builder<T> m_20719_() {
            this.fireImmune = true;
            return this;
        }

        /** Client tracking range in chunks. */
        public Builder<T> m_20702_(int range) {
            this.trackingRange = range;
            return this;
        }

        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(factory, category, width, height, serialize, summonable, fireImmune, trackingRange, name);
        }
    }
}
