// Stand-in for net.minecraft.network.chat.Component (not served by any registry): only the members the mod calls.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

public interface Component {
    /** The plain text: own contents (translated) followed by the siblings' text. */
    String getString();

    /** getStyle */
    Style m_7383_();

    /** nullToEmpty */
    static Component m_130674_(@Nullable String text) {
        return text != null ? new TextComponent(text) : TextComponent.f_131282_;
    }
}
