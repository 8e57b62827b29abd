// Stand-in for net.minecraft.network.chat.MutableComponent (not served by any registry): only the members the mod calls.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public interface MutableComponent extends Component {
    /** setStyle */
    MutableComponent m_6270_(Style style);

    /** append */
    MutableComponent m_7220_(Component sibling);

    /** append(String) */
    default MutableComponent m_130946_(String text) {
        return m_7220_(new TextComponent(text));
    }

    /** withStyle(UnaryOperator) */
    default MutableComponent m_130938_(UnaryOperator<Style> op) {
        return m_6270_(op.apply(m_7383_()));
    }

    /** withStyle(ChatFormatting) */
    default MutableComponent m_130940_(ChatFormatting format) {
        return m_6270_(m_7383_().m_131140_(format));
    }
}
