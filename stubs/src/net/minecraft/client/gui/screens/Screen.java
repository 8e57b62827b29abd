// Stand-in for net.minecraft.client.gui.screens.Screen (not served by any registry): widgets, focus and input dispatch; draws nothing.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.Widget;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the children that get input and the renderables drawn in order, and handles Escape and Tab
 * before the focused child.
 */
public class Screen extends AbstractContainerEventHandler implements Widget {
    /** Host: whether shift counts as held (read by hasShiftDown). */
    public static boolean shiftHeld;

    // title
    protected final Component f_96539_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Widget> renderables = new ArrayList<>();
    // minecraft, font, width, height
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    // getTitle
    public Component m_96636_() {
        return f_96539_;
    }

    // init(minecraft, width, height): called when the screen is opened
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7522_(null);
        m_7856_();
    }

    // init
    protected void m_7856_() {
    }

    // removed
    public void m_7861_() {
    }

    // tick
    public void m_96624_() {
    }

    // onClose
    public void m_7379_() {
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
        }
    }

    // shouldCloseOnEsc
    public boolean m_6913_() {
        return true;
    }

    // isPauseScreen
    public boolean m_7043_() {
        return true;
    }

    // hasShiftDown
    public static boolean m_96638_() {
        // Reads the host's flag, where the game checks the window's shift keys.
        return shiftHeld;
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    /** The widgets that render, in order. */
    public List<Widget> renderables() {
        return renderables;
    }

    // addWidget
    protected <T extends GuiEventListener & NarratableEntry> T m_7787_(T widget) {
        children.add(widget);
        return widget;
    }

    // clearWidgets
    protected void m_169413_() {
        renderables.clear();
        children.clear();
    }

    @Override
    public void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        for (Widget widget : List.copyOf(renderables)) {
            widget.m_6305_(pose, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && m_6913_()) {
            m_7379_();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            // The shift bit in modifiers sets the direction, where the game asks hasShiftDown; a
            // failed first pass has cleared focus, so the second starts again from the first or
            // last child.
            boolean forward = (modifiers & GLFW.GLFW_MOD_SHIFT) == 0;
            if (!m_5755_(forward)) {
                m_5755_(forward);
            }
            return false;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    // renderComponentTooltip: the lines are recorded like any drawn text
    public void m_96597_(PoseStack pose, List<Component> lines, int mouseX, int mouseY) {
        Font font = f_96547_ != null ? f_96547_ : Minecraft.m_91087_().f_91062_;
        // No background box and no clamping to the screen edges, unlike the game's tooltip.
        int y = mouseY - 12;
        for (Component line : lines) {
            font.m_92750_(pose, line.getString(), mouseX + 12, y, 0xFFFFFF);
            y += 10;
        }
    }
}
