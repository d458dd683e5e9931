// Stand-in for the host (NeoForge): config values with defaults and ranges, loaded from a "key = value" file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /**
     * Puts every value back to its default, then takes each "key = value" line of the file, when it
     * exists, whose value parses and lies in range. Comments (#) and [section] lines are skipped.
     */
    public void load(Path file) {
        values.forEach(ConfigValue::reset);
        // A missing file keeps the defaults and is not created, whereas NeoForge writes a new file
        // holding them.
        if (!Files.exists(file)) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file)) {
                String content = line.replaceFirst("#.*", "").trim();
                int equals = content.indexOf('=');
                if (content.startsWith("[") || equals < 0) {
                    continue;
                }
                String key = unquote(content.substring(0, equals));
                String raw = unquote(content.substring(equals + 1));
                // A value matches by its bare key under any section, whereas NeoForge looks each
                // value up by its full dotted path.
                values.stream().filter(value -> value.key.equals(key)).forEach(value -> value.load(raw));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static String unquote(String text) {
        return text.trim().replaceAll("^\"|\"$", "");
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * The comment is dropped, whereas NeoForge writes it above the value in the file.
         */
        public Builder comment(String comment) {
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(key, defaultValue));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(key, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(key, defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final String key;
        private final T defaultValue;
        private T value;

        ConfigValue(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /**
         * Gives the default until a load, whereas NeoForge throws IllegalStateException when a
         * value is read before its config has loaded.
         */
        @Override
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        void reset() {
            value = defaultValue;
        }

        /**
         * The parsed value, or null when the text does not parse or lies out of range.
         */
        abstract T parse(String raw);

        void load(String raw) {
            T parsed = parse(raw);
            if (parsed != null) {
                value = parsed;
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String key, boolean defaultValue) {
            super(key, defaultValue);
        }

        @Override
        Boolean parse(String raw) {
            return raw.equals("true") || raw.equals("false") ? Boolean.valueOf(raw) : null;
        }
    }

    public static class IntValue extends RangedValue<Integer> {
        IntValue(String key, int defaultValue, int min, int max) {
            super(key, defaultValue, min, max, Integer::valueOf);
        }
    }

    public static class DoubleValue extends RangedValue<Double> {
        DoubleValue(String key, double defaultValue, double min, double max) {
            super(key, defaultValue, min, max, Double::valueOf);
        }
    }

    abstract static class RangedValue<T extends Comparable<T>> extends ConfigValue<T> {
        private final T min;
        private final T max;
        private final Function<String, T> parser;

        RangedValue(String key, T defaultValue, T min, T max, Function<String, T> parser) {
            super(key, defaultValue);
            this.min = min;
            this.max = max;
            this.parser = parser;
        }

        @Override
        T parse(String raw) {
            try {
                T parsed = parser.apply(raw);
                return parsed.compareTo(min) < 0 || parsed.compareTo(max) > 0 ? null : parsed;
            } catch (NumberFormatException exception) {
                return null;
            }
        }
    }
}
