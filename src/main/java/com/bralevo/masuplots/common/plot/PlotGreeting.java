package com.bralevo.masuplots.common.plot;

import java.util.Optional;

/**
 * Rules for a plot's arrival greeting: cleaning and length limits for stored text, when a
 * greeting is shown, and how often it may repeat.
 */
public final class PlotGreeting {
    private PlotGreeting() {
    }

    public static boolean isSet(String greetingTitle, String greetingSubtitle) {
        // Either line alone counts as a greeting. Both arguments must be non-null, as the stored
        // fields always are.
        return !greetingTitle.isEmpty() || !greetingSubtitle.isEmpty();
    }

    /** Whether arriving players are greeted: only OWNED or GRACE plots with a greeting set. */
    public static boolean greets(PlotState state, String greetingTitle, String greetingSubtitle) {
        return (state == PlotState.OWNED || state == PlotState.GRACE)
                && isSet(greetingTitle, greetingSubtitle);
    }

    public static String titleLine(String greetingTitle, String fallbackPlotName) {
        // An empty title falls back to the plot name, so a subtitle-only greeting still gets a
        // first line.
        return greetingTitle.isEmpty() ? fallbackPlotName : greetingTitle;
    }

    public static final int TITLE_MAX_LENGTH = 16;

    public static final int SUBTITLE_MAX_LENGTH = 34;

    private static final char SECTION_SIGN = '\u00A7';

    /** Whether a greeting may be shown again: never greeted before, or at least
     * {@link #REPEAT_AFTER_MILLIS} since the last one. */
    public static boolean repeatAllowed(long lastGreetedMillis, long nowMillis) {
        // 0 means never greeted. Example: last greeting at 10,000, now 70,000 gives a 60,000 ms
        // gap, so a repeat is allowed.
        return lastGreetedMillis == 0L || nowMillis - lastGreetedMillis >= REPEAT_AFTER_MILLIS;
    }

    /** Strips formatting codes (the section sign plus the following character) and turns runs of
     * whitespace and control characters into a single space, dropping leading and trailing ones. */
    public static String clean(String raw) {
        if (raw == null) {
            return "";
        }
        StringBuilder cleaned = new StringBuilder(raw.length());
        // Leading whitespace is dropped because a space is only queued once something has been
        // kept. Trailing whitespace is dropped because the queued space is written only before a
        // following kept character. Example: "  a \n b " becomes "a b".
        boolean pendingSpace = false;
        for (int index = 0; index < raw.length(); index++) {
            char character = raw.charAt(index);
            if (character == SECTION_SIGN) {
                // A section sign at the very end just ends the loop; the skip runs past the last
                // index.
                index++; // skip the code's payload character too
                continue;
            }
            if (Character.isWhitespace(character) || Character.isISOControl(character)) {
                // Only a run between kept characters becomes a space.
                pendingSpace = cleaned.length() > 0;
                continue;
            }
            if (pendingSpace) {
                cleaned.append(' ');
                pendingSpace = false;
            }
            cleaned.append(character);
        }
        return cleaned.toString();
    }

    /** Why cleaned greeting text would be refused. */
    public enum Problem { TITLE_TOO_LONG, SUBTITLE_TOO_LONG }

    public static Optional<Problem> validate(String cleanedTitle, String cleanedSubtitle) {
        // The title is checked first, so when both are too long only TITLE_TOO_LONG is reported.
        if (cleanedTitle.length() > TITLE_MAX_LENGTH) {
            return Optional.of(Problem.TITLE_TOO_LONG);
        }
        if (cleanedSubtitle.length() > SUBTITLE_MAX_LENGTH) {
            return Optional.of(Problem.SUBTITLE_TOO_LONG);
        }
        return Optional.empty();
    }

    /** What actually reaches storage: cleaned, then truncated to the length limits. */
    public static String storedTitle(String raw) {
        // Unlike validate, this never refuses input; over-long text is truncated.
        return cut(clean(raw), TITLE_MAX_LENGTH);
    }

    public static String storedSubtitle(String raw) {
        return cut(clean(raw), SUBTITLE_MAX_LENGTH);
    }

    private static String cut(String text, int maxLength) {
        // Spaces left at the cut are stripped, so the result can be shorter than the limit:
        // "abcdefghijklmno pq" cut to 16 gives the 15-character "abcdefghijklmno".
        return text.length() <= maxLength ? text : text.substring(0, maxLength).stripTrailing();
    }

    /** Minimum gap between repeated greetings. */
    public static final long REPEAT_AFTER_MILLIS = 60_000L;
}
