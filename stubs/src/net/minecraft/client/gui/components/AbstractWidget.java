// Stand-in for net.minecraft.client.gui.components.AbstractWidget (not served by any registry): a positioned widget with real focus and clicks.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * A positioned widget; while active and visible, a left click inside its bounds plays the click
 * sound and then calls onClick.
 */
public abstract class AbstractWidget extends GuiComponent implements Widget, GuiEventListener, NarratableEntry {
    // width, height, x, y
    protected int f_93618_;
    protected int f_93619_;
    public int f_93620_;
    public int f_93621_;
    // isHovered
    protected boolean f_93622_;
    // active, visible
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    private Component message;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.f_93620_ = x;
        this.f_93621_ = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    // render
    @Override
    public void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        if (f_93624_) {
            f_93622_ = isInside(mouseX, mouseY);
            m_6303_(pose, mouseX, mouseY, partialTick);
        }
    }

    // renderButton: the message, centred
    public void m_6303_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        // Only the message is drawn, with no button texture and no alpha bits in the colour, where
        // the game's widget also blits its button background and adds its alpha.
        var font = Minecraft.m_91087_().f_91062_;
        String text = message.getString();
        font.m_92750_(pose, text, f_93620_ + (f_93618_ - font.m_92895_(text)) / 2.0F,
                f_93621_ + (f_93619_ - 8) / 2.0F, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    // onClick
    public void m_5716_(double mouseX, double mouseY) {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (f_93623_ && f_93624_ && button == 0 && isInside(mouseX, mouseY)) {
            m_7435_(Minecraft.m_91087_().m_91106_());
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return button == 0;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return button == 0;
    }

    // isMouseOver
    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && isInside(mouseX, mouseY);
    }

    private boolean isInside(double mouseX, double mouseY) {
        return mouseX >= f_93620_ && mouseY >= f_93621_
                && mouseX < f_93620_ + f_93618_ && mouseY < f_93621_ + f_93619_;
    }

    // changeFocus: toggles this widget's focus when it can take it
    @Override
    public boolean m_5755_(boolean forward) {
        if (f_93623_ && f_93624_) {
            focused = !focused;
            return focused;
        }
        return false;
    }

    // isFocused
    public boolean m_93696_() {
        return focused;
    }

    // setFocused
    protected void m_93692_(boolean focused) {
        this.focused = focused;
    }

    // isHoveredOrFocused
    public boolean m_198029_() {
        return f_93622_ || focused;
    }

    // getMessage
    public Component m_6035_() {
        return message;
    }

    // setMessage
    public void m_93666_(Component message) {
        this.message = message;
    }

    // createNarrationMessage
    protected Component m_5646_() {
        // Returns the bare message, where the game wraps it in its button narration text.
        return message;
    }

    // getWidth, getHeight, setWidth
    public int m_5711_() {
        return f_93618_;
    }

    public int m_93694_() {
        return f_93619_;
    }

    public void m_93674_(int width) {
        this.f_93618_ = width;
    }

    // playDownSound
    public void m_7435_(SoundManager sounds) {
        sounds.m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12490_, 1.0F));
    }

    @Override
    public void m_142291_(NarrationElementOutput output) {
        output.m_169146_(NarratedElementType.TITLE, m_5646_());
    }
}
