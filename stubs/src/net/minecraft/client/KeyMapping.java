// Stand-in for net.minecraft.client.KeyMapping (not served by any registry): a key binding whose presses a host drives.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final String name;
    private final String category;
    private final KeyConflictContext context;
    private final InputConstants.Key key;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.context = context;
        this.key = new InputConstants.Key(type, keyCode);
        this.category = category;
    }

    // consumeClick
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    // getName
    public String m_90860_() {
        return name;
    }

    public int getKeyCode() {
        return key.m_84873_();
    }

    /** Host: one press of the key (queues a click and marks it down). */
    public void press() {
        clickCount++;
        down = true;
    }

    /** Host: the key goes up. */
    public void release() {
        down = false;
    }
}
