// Stand-in for net.minecraft.network.chat.Component (not served by any registry): only the members the mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

public interface Component {
    /** The plain text: own contents (translated) followed by the siblings' text. */
    String getString();

    /** getStyle */
    Style m_7383_();

    /** getSiblings */
    List<Component> m_7360_();

    /** nullToEmpty */
    static Component m_130674_(@Nullable String text) {
        return text != null ? new TextComponent(text) : TextComponent.f_131282_;
    }

    /** JSON form of a component, for packets: text or translate+with, colour, format flags, click event, extra. */
    class Serializer {
        private Serializer() {
        }

        /** toJson */
        public static String m_130703_(Component component) {
            return toTree(component).toString();
        }

        /** fromJson */
        public static MutableComponent m_130701_(String json) {
            return fromTree(JsonParser.parseString(json));
        }

        private static JsonElement toTree(Component c) {
            JsonObject o = new JsonObject();
            if (c instanceof TranslatableComponent t) {
                o.addProperty("translate", t.m_131328_());
                JsonArray with = new JsonArray();
                for (Object arg : t.m_131329_()) {
                    if (arg instanceof Component ac) with.add(toTree(ac));
                    else with.add(String.valueOf(arg));
                }
                if (with.size() > 0) o.add("with", with);
            } else if (c instanceof TextComponent t) {
                o.addProperty("text", t.m_131292_());
            } else {
                o.addProperty("text", c.getString());
                return o;
            }
            Style s = c.m_7383_();
            if (s.getColorFormatting() != null) o.addProperty("color", s.getColorFormatting().name().toLowerCase());
            if (s.isBold()) o.addProperty("bold", true);
            if (s.isItalic()) o.addProperty("italic", true);
            if (s.isUnderlined()) o.addProperty("underlined", true);
            if (s.isStrikethrough()) o.addProperty("strikethrough", true);
            if (s.isObfuscated()) o.addProperty("obfuscated", true);
            ClickEvent click = s.m_131182_();
            if (click != null) {
                JsonObject ce = new JsonObject();
                ce.addProperty("action", click.m_130622_().name().toLowerCase());
                ce.addProperty("value", click.m_130623_());
                o.add("clickEvent", ce);
            }
            if (!c.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : c.m_7360_()) extra.add(toTree(sibling));
                o.add("extra", extra);
            }
            return o;
        }

        private static MutableComponent fromTree(JsonElement e) {
            if (!e.isJsonObject()) return new TextComponent(e.getAsString());
            JsonObject o = e.getAsJsonObject();
            BaseComponent c;
            if (o.has("translate")) {
                Object[] args = new Object[0];
                if (o.has("with")) {
                    JsonArray with = o.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) {
                        JsonElement a = with.get(i);
                        args[i] = a.isJsonObject() ? fromTree(a) : a.getAsString();
                    }
                }
                c = new TranslatableComponent(o.get("translate").getAsString(), args);
            } else {
                c = new TextComponent(o.has("text") ? o.get("text").getAsString() : "");
            }
            Style s = Style.f_131099_;
            if (o.has("color")) {
                ChatFormatting f = ChatFormatting.valueOf(o.get("color").getAsString().toUpperCase());
                s = s.m_131140_(f);
            }
            if (flag(o, "bold")) s = s.m_131140_(ChatFormatting.BOLD);
            if (flag(o, "italic")) s = s.m_131140_(ChatFormatting.ITALIC);
            if (flag(o, "underlined")) s = s.m_131140_(ChatFormatting.UNDERLINE);
            if (flag(o, "strikethrough")) s = s.m_131140_(ChatFormatting.STRIKETHROUGH);
            if (flag(o, "obfuscated")) s = s.m_131140_(ChatFormatting.OBFUSCATED);
            if (o.has("clickEvent")) {
                JsonObject ce = o.getAsJsonObject("clickEvent");
                s = s.m_131142_(new ClickEvent(ClickEvent.Action.valueOf(ce.get("action").getAsString().toUpperCase()),
                        ce.get("value").getAsString()));
            }
            c.m_6270_(s);
            if (o.has("extra")) {
                for (JsonElement x : o.getAsJsonArray("extra")) c.m_7220_(fromTree(x));
            }
            return c;
        }

        private static boolean flag(JsonObject o, String name) {
            return o.has(name) && o.get(name).getAsBoolean();
        }
    }
}
