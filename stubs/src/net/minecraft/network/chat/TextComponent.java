// Stand-in for net.minecraft.network.chat.TextComponent (not served by any registry): only the members the mod calls.
package net.minecraft.network.chat;

public class TextComponent extends BaseComponent {
    /** EMPTY: a shared empty text (callers must not append to it). */
    public static final Component f_131282_ = new TextComponent("");

    private final String text;

    public TextComponent(String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    protected String contents() {
        return text;
    }
}
