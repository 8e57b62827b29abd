// Stand-in for net.minecraft.client.gui.components.EditBox (not served by any registry): a working single-line text field.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

import javax.annotation.Nullable;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * A one-line field that puts typed chars in at the cursor within maxLength and the filter and
 * passes each new value to the responder; unlike the game's field, this stub keeps no selection,
 * scroll offset or blinking cursor.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private boolean canLoseFocus = true;
    private boolean isEditable = true;
    private int textColor = 0xE0E0E0;
    @Nullable
    private String suggestion;
    @Nullable
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    // setResponder
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    // setFilter
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    // setValue
    public void m_94144_(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            cursorPos = value.length();
            onValueChange();
        }
    }

    // getValue
    public String m_94155_() {
        return value;
    }

    // setMaxLength
    public void m_94199_(int length) {
        this.maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursorPos = Math.min(cursorPos, value.length());
            onValueChange();
        }
    }

    // setBordered
    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    // setTextColor
    public void m_94202_(int colour) {
        this.textColor = colour;
    }

    // isVisible
    public boolean m_94213_() {
        return f_93624_;
    }

    // setFocus
    public void m_94178_(boolean focused) {
        m_93692_(focused);
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    private boolean canConsumeInput() {
        return f_93624_ && m_93696_() && isEditable;
    }

    /** Inserts text at the cursor, as far as the max length allows and the filter accepts. */
    private void insertText(String text) {
        int room = maxLength - value.length();
        if (room <= 0) {
            return;
        }
        String insert = text.length() > room ? text.substring(0, room) : text;
        String next = value.substring(0, cursorPos) + insert + value.substring(cursorPos);
        if (filter.test(next)) {
            value = next;
            cursorPos += insert.length();
            onValueChange();
        }
    }

    private void deleteChars(int count) {
        int from = Math.max(0, Math.min(cursorPos, cursorPos + count));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        if (from == to) {
            return;
        }
        String next = value.substring(0, from) + value.substring(to);
        if (filter.test(next)) {
            value = next;
            cursorPos = from;
            onValueChange();
        }
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (character >= ' ' && character != 127 && character != '\u00a7') {
            insertText(Character.toString(character));
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only deletion and cursor keys are handled; unlike the game's field, there is no shift
        // selection, Ctrl+A, copy, cut, paste or Ctrl word jumps.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> deleteChars(-1);
            case GLFW.GLFW_KEY_DELETE -> deleteChars(1);
            case GLFW.GLFW_KEY_LEFT -> cursorPos = Math.max(0, cursorPos - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursorPos = Math.min(value.length(), cursorPos + 1);
            case GLFW.GLFW_KEY_HOME -> cursorPos = 0;
            case GLFW.GLFW_KEY_END -> cursorPos = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93624_) {
            return false;
        }
        boolean inside = mouseX >= f_93620_ && mouseX < f_93620_ + f_93618_
                && mouseY >= f_93621_ && mouseY < f_93621_ + f_93619_;
        if (canLoseFocus) {
            m_93692_(inside);
        }
        if (m_93696_() && inside && button == 0) {
            // The cursor is placed by measuring from the start of the value, since this stub has
            // no scroll offset to add to it.
            int offset = (int) mouseX - f_93620_ - (bordered ? 4 : 0);
            cursorPos = font.m_92834_(value, Math.max(0, offset)).length();
            return true;
        }
        return false;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93624_ && mouseX >= f_93620_ && mouseX < f_93620_ + f_93618_
                && mouseY >= f_93621_ && mouseY < f_93621_ + f_93619_;
    }

    @Override
    public boolean m_5755_(boolean forward) {
        return f_93624_ && isEditable && super.m_5755_(forward);
    }

    @Override
    public void m_6303_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        if (!m_94213_()) {
            return;
        }
        // Draws only the prefix that fits the inner width, with no border fill and no cursor,
        // unlike the game's field.
        int x = bordered ? f_93620_ + 4 : f_93620_;
        int y = bordered ? f_93621_ + (f_93619_ - 8) / 2 : f_93621_;
        String shown = font.m_92834_(value, bordered ? f_93618_ - 8 : f_93618_);
        int end = x;
        if (!shown.isEmpty()) {
            end = font.m_92750_(pose, shown, x, y, textColor);
        }
        if (suggestion != null && !suggestion.isEmpty() && cursorPos == value.length()) {
            font.m_92750_(pose, suggestion, end, y, 0x808080);
        }
    }
}
