// Stand-in for net.minecraft.SharedConstants (not served by any registry): only the members the mod calls.
package net.minecraft;

public class SharedConstants {
    /** isAllowedChatCharacter: no section sign, no control characters, no DEL */
    public static boolean m_136188_(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }
}
