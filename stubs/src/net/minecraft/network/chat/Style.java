// Stand-in for net.minecraft.network.chat.Style (not served by any registry): only the members the mod calls.
package net.minecraft.network.chat;

import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

/** Immutable text style: a colour, the format flags and a click event. */
public class Style {
    public static final Style f_131099_ = new Style(null, false, false, false, false, false, null);

    @Nullable private final ChatFormatting color;
    private final boolean bold;
    private final boolean italic;
    private final boolean underlined;
    private final boolean strikethrough;
    private final boolean obfuscated;
    @Nullable private final ClickEvent clickEvent;

    private Style(@Nullable ChatFormatting color, boolean bold, boolean italic, boolean underlined,
                  boolean strikethrough, boolean obfuscated, @Nullable ClickEvent clickEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
    }

    /** applyFormat: a colour replaces the colour, a format turns its flag on, RESET clears all. */
    public Style m_131140_(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return f_131099_;
        if (f.isColor()) return new Style(f, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
        return new Style(color,
                bold || f == ChatFormatting.BOLD,
                italic || f == ChatFormatting.ITALIC,
                underlined || f == ChatFormatting.UNDERLINE,
                strikethrough || f == ChatFormatting.STRIKETHROUGH,
                obfuscated || f == ChatFormatting.OBFUSCATED,
                clickEvent);
    }

    /** withUnderlined */
    public Style m_131162_(@Nullable Boolean value) {
        return new Style(color, bold, italic, Boolean.TRUE.equals(value), strikethrough, obfuscated, clickEvent);
    }

    /** withClickEvent */
    public Style m_131142_(@Nullable ClickEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, event);
    }
}
