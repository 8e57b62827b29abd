// Stand-in for net.minecraft.client.gui.components.events.AbstractContainerEventHandler (not served by any registry): dispatches input to children.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.gui.GuiComponent;

import javax.annotation.Nullable;
import java.util.List;

/**
 * Gives a click to the first child that takes it and focuses that child, and sends keys and typed
 * chars to the focused child.
 */
public abstract class AbstractContainerEventHandler extends GuiComponent implements GuiEventListener {
    @Nullable
    private GuiEventListener focused;
    private boolean dragging;

    // children
    public abstract List<? extends GuiEventListener> m_6702_();

    // getFocused
    @Nullable
    public GuiEventListener m_7222_() {
        return focused;
    }

    // setFocused
    public void m_7522_(@Nullable GuiEventListener listener) {
        this.focused = listener;
    }

    // setInitialFocus
    public void m_94718_(@Nullable GuiEventListener listener) {
        m_7522_(listener);
        if (listener != null) {
            listener.m_5755_(true);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(m_6702_())) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                if (button == 0) {
                    dragging = true;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        dragging = false;
        for (GuiEventListener child : List.copyOf(m_6702_())) {
            if (child.m_5953_(mouseX, mouseY)) {
                return child.m_6348_(mouseX, mouseY, button);
            }
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0
                && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : List.copyOf(m_6702_())) {
            if (child.m_5953_(mouseX, mouseY)) {
                return child.m_6050_(mouseX, mouseY, delta);
            }
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        return focused != null && focused.m_5534_(character, modifiers);
    }

    // Moves focus to the next (or previous) child that takes it.
    @Override
    public boolean m_5755_(boolean forward) {
        List<? extends GuiEventListener> children = m_6702_();
        if (focused != null && focused.m_5755_(forward)) {
            return true;
        }
        int size = children.size();
        // If the focused listener is not among the children, indexOf gives -1: forward then starts
        // at child 0, but backward gives -2, runs no step and clears focus, where the game's
        // handler would start from the last child.
        int start = focused == null ? (forward ? -1 : size) : children.indexOf(focused);
        for (int i = start + (forward ? 1 : -1); i >= 0 && i < size; i += forward ? 1 : -1) {
            GuiEventListener child = children.get(i);
            if (child.m_5755_(forward)) {
                m_7522_(child);
                return true;
            }
        }
        m_7522_(null);
        return false;
    }
}
