// Stand-in for net.minecraftforge.common.ForgeConfigSpec (not served by any registry): only the members the mod calls.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

/** A list of typed, commented, validated entries, loaded from and saved to a TOML file. */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final List<Section> sections;

    private ForgeConfigSpec(List<ConfigValue<?>> values, List<Section> sections) {
        this.values = values;
        this.sections = sections;
    }

    private record Section(List<String> path, String comment) {
    }

    /** Reads the file (if present), takes each valid value, and rewrites it when a value was missing or invalid. */
    public void load(Path file) {
        CommentedConfig config;
        boolean dirty = false;
        try {
            // Insertion-ordered, so a written file lists the entries in definition order.
            config = TomlFormat.newConfig(LinkedHashMap::new);
            if (Files.exists(file)) {
                try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    TomlFormat.instance().createParser().parse(r, config, ParsingMode.REPLACE);
                }
            } else {
                dirty = true;
            }
            for (ConfigValue<?> value : values) {
                Object raw = config.get(value.path);
                Object accepted = raw == null ? null : value.accept(raw);
                if (accepted == null) {
                    config.set(value.path, value.defaultValue);
                    value.setLoaded(value.defaultValue);
                    dirty = true;
                } else {
                    value.setLoaded(accepted);
                }
                if (value.comment != null) config.setComment(value.path, value.comment);
            }
            for (Section s : sections) {
                if (config.get(s.path) != null) config.setComment(s.path, s.comment);
            }
            if (dirty) {
                if (file.getParent() != null) Files.createDirectories(file.getParent());
                try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                    TomlFormat.instance().createWriter().write(config, w);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot load config " + file, e);
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<Section> sections = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /** Opens a section; a pending comment describes the section. */
        public Builder push(String name) {
            // The name is kept as a single path element even when it holds dots, while Forge's
            // push splits it at dots as define does.
            path.add(name);
            if (comment != null) sections.add(new Section(List.copyOf(path), comment));
            comment = null;
            return this;
        }

        public Builder pop() {
            // Popping with no open section throws IndexOutOfBoundsException here, while Forge
            // throws IllegalArgumentException.
            path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        private List<String> pathOf(String name) {
            List<String> p = new ArrayList<>(path);
            p.addAll(Arrays.asList(name.split("\\.")));
            return p;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(pathOf(name), defaultValue, comment, type::isInstance));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(pathOf(name), defaultValue, comment));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(name), defaultValue, comment, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathOf(name), defaultValue, comment, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue,
                                                              Predicate<Object> elementValidator) {
            Predicate<Object> valid = o -> o instanceof List<?> l && l.stream().allMatch(elementValidator);
            return add(new ConfigValue<>(pathOf(name), defaultValue, comment, valid));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values), List.copyOf(sections));
        }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        private final Predicate<Object> validator;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String comment, Predicate<Object> validator) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
        }

        /** The loaded value, or the default before the config file was loaded. */
        public T get() {
            return value != null ? value : defaultValue;
        }

        /** The value converted to T, or null when the raw TOML value is not acceptable. */
        Object accept(Object raw) {
            return validator.test(raw) ? raw : null;
        }

        @SuppressWarnings("unchecked")
        void setLoaded(Object loaded) {
            value = (T) loaded;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, o -> o instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment, o -> o instanceof Number);
            this.min = min;
            this.max = max;
        }

        @Override
        Object accept(Object raw) {
            if (!(raw instanceof Number n) || n instanceof Double || n instanceof Float) return null;
            long v = n.longValue();
            // A whole number outside the range, such as 20 with max 10, is rejected, so load falls
            // back to the default, while Forge clamps it to 10.
            return v >= min && v <= max ? (Object) (int) v : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment, o -> o instanceof Number);
            this.min = min;
            this.max = max;
        }

        @Override
        Object accept(Object raw) {
            if (!(raw instanceof Number n)) return null;
            double v = n.doubleValue();
            // An out-of-range number here also falls back to the default, while Forge clamps it to
            // min or max.
            return v >= min && v <= max ? (Object) v : null;
        }
    }
}
