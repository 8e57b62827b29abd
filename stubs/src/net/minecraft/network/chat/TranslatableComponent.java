// Stand-in for net.minecraft.network.chat.TranslatableComponent (not served by any registry): only the members the mod calls.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** A translation key with arguments; getString() resolves it from assets/masuplots/lang/en_us.json. */
public class TranslatableComponent extends BaseComponent {
    private final String key;
    private final Object[] args;

    public TranslatableComponent(String key) {
        this(key, new Object[0]);
    }

    public TranslatableComponent(String key, Object... args) {
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    @Override
    protected String contents() {
        // Patterns come only from this mod's en_us.json, unlike the game's class, which uses the
        // active language from all resource packs; an unknown key shows the key in both.
        String pattern = Lang.get(key);
        return pattern == null ? key : format(pattern, args);
    }

    /** Fills %s, %d, %N$s / %N$d and %% in a lang pattern. */
    static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                i++;
                continue;
            }
            if (pattern.charAt(i + 1) == '%') {
                out.append('%');
                i += 2;
                continue;
            }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            int index;
            if (j > i + 1 && j < pattern.length() && pattern.charAt(j) == '$') {
                index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                j++;
            } else {
                j = i + 1;
                index = -1;
            }
            // This stub also fills %d and leaves an out-of-range placeholder as written, unlike
            // the game's class, which accepts only %s and %% and treats either case as a format
            // error.
            if (j < pattern.length() && (pattern.charAt(j) == 's' || pattern.charAt(j) == 'd')) {
                if (index < 0) index = next++;
                out.append(index < args.length ? argText(args[index]) : pattern.substring(i, j + 1));
                i = j + 1;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private static String argText(Object arg) {
        if (arg instanceof Component component) return component.getString();
        return String.valueOf(arg);
    }

    /** The lang table, read once from the classpath; empty when the file is absent. */
    private static final class Lang {
        private static final String PATH = "assets/masuplots/lang/en_us.json";
        private static volatile Map<String, String> table;

        static String get(String key) {
            Map<String, String> t = table;
            if (t == null) {
                synchronized (Lang.class) {
                    if (table == null) table = load();
                    t = table;
                }
            }
            return t.get(key);
        }

        private static Map<String, String> load() {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = TranslatableComponent.class.getClassLoader();
            try (InputStream in = loader.getResourceAsStream(PATH)) {
                if (in == null) return Map.of();
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    Map<String, String> map = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
                    return map == null ? Map.of() : new HashMap<>(map);
                }
            } catch (Exception e) {
                System.err.println("[lang] cannot read " + PATH + ": " + e);
                return Map.of();
            }
        }
    }
}
