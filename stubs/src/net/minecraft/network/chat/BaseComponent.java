// Stand-in for net.minecraft.network.chat.BaseComponent (not served by any registry): only the members the mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseComponent implements MutableComponent {
    protected final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    /** The component's own text, without siblings. */
    protected abstract String contents();

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(contents());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public MutableComponent m_6270_(Style style) {
        // A null style becomes the empty style here; the game stores whatever it is given.
        this.style = style == null ? Style.f_131099_ : style;
        return this;
    }

    @Override
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String toString() {
        return getString();
    }
}
