// Stand-in for com.mojang.blaze3d.platform.InputConstants (not served by any registry): only the members the mod calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    // UNKNOWN: the unbound key
    public static final Key f_84822_ = new Key(Type.KEYSYM, -1);

    public static enum Type { KEYSYM, SCANCODE, MOUSE }

    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        // getValue
        public int m_84873_() {
            return value;
        }
    }
}
