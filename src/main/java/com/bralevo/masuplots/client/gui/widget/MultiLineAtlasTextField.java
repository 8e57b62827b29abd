/*
 * Holds a multi-line value in a StringBuilder that only changes at its end, and paints it wrapped
 * inside a themed well. Painting, typing checks and line limits all wrap through TextLayout.wrap
 * at innerWidth(), so the lines the limit counts are the lines that get drawn. A click inside the
 * box focuses the field and a click outside unfocuses it; key and character events are ignored
 * unless the field is focused and active. maxLength caps characters, and maxLines, unbounded by
 * default, caps wrapped lines during typing only.
 */
package com.bralevo.masuplots.client.gui.widget;

import com.bralevo.masugui.client.api.ThemePart;
import com.bralevo.masuplots.client.gui.TextLayout;
import com.bralevo.masuplots.client.gui.kit.KitPainter;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.SharedConstants;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * A themed multi-line text field that wraps its text to the box width.
 *
 * Text can only be appended to or removed from the end; while focused the last lines are shown
 * with a caret after them.
 */
public final class MultiLineAtlasTextField extends AbstractWidget {

    /** Vertical distance between text lines. */
    public static final int LINE_HEIGHT = 10;

    private static final int PAD = 4;

    private static final String CARET = "_";

    private final Font font;
    private final StringBuilder text = new StringBuilder();
    private int maxLength = 180;
    private int maxLines = Integer.MAX_VALUE;

    public MultiLineAtlasTextField(Font font, int boxX, int boxY, int boxWidth, int boxHeight, Component narrationLabel) {
        super(boxX, boxY, boxWidth, boxHeight, narrationLabel);
        this.font = font;
    }

    /** How tall the box that shows this many lines needs to be. */
    public static int heightForLines(int lines) {
        // For example, 3 lines give 3 * 10 + 8 - 2 = 36, and the paint code's (36 - 8 + 2) / 10
        // turns that back into 3 visible lines.
        return lines * LINE_HEIGHT + PAD * 2 - 2;
    }

    public void setMaxLength(int maxLength) {
        // A negative length becomes 0, which blocks all typing and makes setValue store nothing.
        this.maxLength = Math.max(0, maxLength);
    }

    public void setMaxLines(int maxLines) {
        // Integer.MAX_VALUE is kept as the "no limit" value that wouldExceedMaxLines checks for.
        this.maxLines = Math.max(1, maxLines);
    }

    public void setValue(String value) {
        // Truncation uses the current maxLength, so set the limit first; the line limit is not
        // checked here, so a set value can wrap past maxLines.
        text.setLength(0);
        if (value != null) {
            text.append(value, 0, Math.min(value.length(), maxLength));
        }

    }

    public String getValue() {
        return text.toString();
    }

    public int getCurrentLength() {
        return text.length();
    }

    /** Gives the field keyboard focus. */
    public void focus() {
        m_93692_(true);
    }

    @Override
    public void m_6303_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        KitPainter.boxPart(pose, ThemePart.WELL, f_93620_, f_93621_, f_93618_, f_93619_);
        if (m_93696_()) {
            KitPainter.focusRing(pose, f_93620_, f_93621_, f_93618_, f_93619_);
        }

        int textLeft = f_93620_ + PAD;
        int textTop = f_93621_ + PAD;
        // The inverse of heightForLines, never below one line.
        int lines = Math.max(1, (f_93619_ - PAD * 2 + 2) / LINE_HEIGHT);

        // While focused the whole text is wrapped without a limit so the tail can be shown;
        // unfocused, the visible line count is passed as the limit.
        List<String> wrapped = m_93696_() ? wrappedLines(text.toString()) : TextLayout.wrap(text.toString(), innerWidth(), lines, font::m_92895_);
        int first = Math.max(0, wrapped.size() - lines);
        int textColour = KitPainter.colors().onWood();

        for (int i = first; i < wrapped.size(); i++) {
            KitPainter.woodText(pose, wrapped.get(i), textLeft, textTop + (i - first) * LINE_HEIGHT, textColour);
        }

        if (m_93696_()) {
            String lastLine = wrapped.isEmpty() ? "" : wrapped.get(wrapped.size() - 1);
            // When the text ends in a space, one space width is added, so the caret moves past it.
            int caretX = textLeft + font.m_92895_(lastLine) + (endsWithSpace() ? font.m_92895_(" ") : 0);
            // The caret sits after the last shown line, clamped so it stays inside the box.
            int caretLimit = textLeft + innerWidth() - font.m_92895_(CARET);
            // The row of the last drawn line; row 0 when nothing is wrapped.
            int caretLine = Math.max(0, Math.min(wrapped.size(), lines) - 1);
            font.m_92750_(pose, CARET, Math.min(caretX, caretLimit), textTop + caretLine * LINE_HEIGHT, textColour);
        }
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_93692_(true);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // An inactive or hidden field returns false without changing focus.
        if (!f_93623_ || !f_93624_) {
            return false;
        }

        boolean over = mouseX >= f_93620_ && mouseX < f_93620_ + f_93618_ && mouseY >= f_93621_ && mouseY < f_93621_ + f_93619_;
        m_93692_(over); // Clicking away un-focuses like any text box does, clicking here focuses.

        return over;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_() || !f_93623_) {
            return false;
        }

        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            // Only the last character can be removed; the key is consumed even when the text is
            // empty.
            if (!text.isEmpty()) {
                text.deleteCharAt(text.length() - 1);
            }

            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // A newline needs room for one more character and must not push the wrap over
            // maxLines; Enter is consumed either way.
            if (text.length() < maxLength && !wouldExceedMaxLines('\n')) {
                text.append('\n');
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        if (!m_93696_() || !f_93623_) {
            return false;
        }

        // Rejected characters return false so other handlers can still see them.
        if (text.length() >= maxLength) {
            return false;
        }

        if (!SharedConstants.m_136188_(character)) {
            return false;
        }

        if (wouldExceedMaxLines(character)) {
            return false;
        }

        text.append(character);
        return true;
    }

    @Override
    public boolean m_5755_(boolean forward) {
        return f_93623_ && f_93624_ && super.m_5755_(forward);
    }

    @Override
    public void m_142291_(NarrationElementOutput narrationOutput) {
        narrationOutput.m_169146_(NarratedElementType.TITLE, m_6035_());
    }

    private boolean wouldExceedMaxLines(char nextCharacter) {
        if (maxLines == Integer.MAX_VALUE) {
            return false;
        }
        
        // Rewraps the whole text plus the candidate; with maxLines 2 and two full lines, a
        // character that spills onto a third is refused.
        return wrappedLines(text.toString() + nextCharacter).size() > maxLines;
    }

    private List<String> wrappedLines(String source) {
        return TextLayout.wrap(source, innerWidth(), Integer.MAX_VALUE, font::m_92895_);
    }

    private int innerWidth() {
        // At least 1, so a box narrower than its padding still gives wrap a positive width.
        return Math.max(1, f_93618_ - PAD * 2);
    }

    private boolean endsWithSpace() {
        return !text.isEmpty() && text.charAt(text.length() - 1) == ' ';
    }
}
