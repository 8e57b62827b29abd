// Stand-in for net.minecraft.world.level.GameRules (not served by any registry): only the members the mod calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    /** doEntityDrops */
    public static final Key<BooleanValue> f_46137_ = new Key<>("doEntityDrops", true);

    private final Map<Key<BooleanValue>, Boolean> booleans = new HashMap<>();

    /** getBoolean */
    public boolean m_46207_(Key<BooleanValue> key) {
        // Nothing fills this map, so rules keep their defaults; the game's can be changed.
        return booleans.getOrDefault(key, key.defaultValue);
    }

    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        Key(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() { return id; }
    }

    public static final class BooleanValue {
        private BooleanValue() {}
    }
}
