package com.bralevo.masuplots.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * Width-aware string helpers for a font measure: clipping, wrapping and carrying styling codes
 * across lines.
 */
public final class TextLayout {

    public static final String ELLIPSIS = "...";

    private static final char SECTION_SIGN = '\u00a7';
    private static final String COLOUR_CODES = "0123456789abcdef";
    private static final String STYLE_CODES = "klmno";
    private static final char RESET_CODE = 'r';

    private TextLayout() {
    }

    /**
     * Returns {@code text} clipped so {@code widthOf} measures it within
     * {@code maxWidth}. The ellipsis is part of the budget, never added on after,
     * so a fitted string is guaranteed to fit and a string that already fits is
     * returned untouched.
     *
     * @param widthOf the font's width measure
     * @param maxWidth the widest the string may be, in GUI units
     * @param text one line, with no line breaks
     * @return the string, unchanged if it fits and clipped with an ellipsis otherwise
     */
    public static String fit(final String text, final int maxWidth, final ToIntFunction<String> widthOf) {
        // Null is treated as an empty string.
        final String source = text == null ? "" : text;
        if (widthOf.applyAsInt(source) <= maxWidth) {
            return source;
        }
        return withEllipsis(source, maxWidth, widthOf);
    }

    /**
     * Whether {@code text} already fits within {@code maxWidth}.
     *
     * @param widthOf the font's width measure
     * @param maxWidth the widest the string may be, in GUI units
     * @param text one line, with no line breaks
     * @return {@code true} when the string needs no ellipsis
     */
    public static boolean fits(final String text, final int maxWidth, final ToIntFunction<String> widthOf) {
        return widthOf.applyAsInt(text == null ? "" : text) <= maxWidth;
    }

    /**
     * Breaks {@code text} on its real line breaks first, then wraps each paragraph
     * at spaces, and clips to {@code maxLines} with an ellipsis. A single word
     * wider than {@code maxWidth} is split mid-word rather than overflowing the
     * box.
     *
     * @param widthOf the font's width measure
     * @param text the string to wrap; its line breaks are kept
     * @param maxWidth the widest a line may be, in GUI units
     * @param maxLines the most lines returned; the last kept line ends in an ellipsis when more would follow
     * @return the wrapped lines, in order
     */
    public static List<String> wrap(final String text, final int maxWidth, final int maxLines,
                                    final ToIntFunction<String> widthOf) {
        if (maxLines < 1) {
            throw new IllegalArgumentException("maxLines must be at least 1, got " + maxLines);
        }
        if (maxWidth < 1) {
            throw new IllegalArgumentException("maxWidth must be at least 1, got " + maxWidth);
        }
        final List<String> allLines = new ArrayList<>();
        final String source = text == null ? "" : text;
        // A limit of -1 keeps trailing empty strings, so "a\n" gives two lines, the second empty.
        for (final String paragraph : source.split("\n", -1)) {
            wrapParagraph(paragraph, maxWidth, widthOf, allLines);
        }
        if (allLines.size() <= maxLines) {
            return allLines;
        }
        final List<String> kept = new ArrayList<>(allLines.subList(0, maxLines));
        final int lastIndex = maxLines - 1;
        // Only the last kept line is re-clipped, so the cut text still fits with the ellipsis.
        kept.set(lastIndex, withEllipsis(kept.get(lastIndex), maxWidth, widthOf));
        return kept;
    }

    /**
     * Turns a player's {@code &-codes} into the section-sign codes the renderer
     * reads.
     *
     * @param text the text, its {@code &}-codes intact
     * @return the text, ready for the renderer
     */
    public static String withSectionCodes(final String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        final char[] characters = text.toCharArray();
        // Stops one before the end because a code needs a following character; a trailing "&" is
        // left as it is.
        for (int index = 0; index < characters.length - 1; index++) {
            // Only "&" before a valid code changes, in either case. "&&a" becomes "&" then the
            // section-sign code.
            if (characters[index] == '&' && isFormattingCode(characters[index + 1])) {
                characters[index] = SECTION_SIGN;
            }
        }
        return new String(characters);
    }

    /**
     * Re-opens, at the start of each later line, whatever styling is still active
     * by that point, so a line the renderer starts fresh keeps its colour and
     * styles.
     *
     * @param lines the wrapped lines, in order, styling codes intact
     * @return the same lines, each prefixed with the styling it inherits
     */
    public static List<String> carryFormatting(final List<String> lines) {
        // Each line gets the styling active at the end of the previous line plus its prefix, so
        // styling carries across many lines. ["§ca b", "c §ld", "e"] gives "§ca b", "§cc §ld",
        // "§c§le".
        final List<String> carried = new ArrayList<>(lines.size());
        String active = "";
        for (final String line : lines) {
            carried.add(active + line);
            active = activeFormattingAfter(active + line);
        }
        return carried;
    }

    /**
     * Returns the colour code followed by the style codes active at the end of text, or "" when
     * none.
     */
    private static String activeFormattingAfter(final String text) {
        String colour = "";
        final StringBuilder styles = new StringBuilder();
        for (int index = 0; index < text.length() - 1; index++) {
            if (text.charAt(index) != SECTION_SIGN) {
                continue;
            }
            final char code = Character.toLowerCase(text.charAt(index + 1));
            if (COLOUR_CODES.indexOf(code) >= 0) {
                colour = SECTION_SIGN + String.valueOf(code);
                // A colour code clears any styles before it, so styles are kept only after the
                // last colour.
                styles.setLength(0);
            } else if (STYLE_CODES.indexOf(code) >= 0) {
                styles.append(SECTION_SIGN).append(code);
            } else if (code == RESET_CODE) {
                colour = "";
                styles.setLength(0);
            }
        }
        return colour + styles;
    }

    private static boolean isFormattingCode(final char code) {
        final char lower = Character.toLowerCase(code);
        return COLOUR_CODES.indexOf(lower) >= 0 || STYLE_CODES.indexOf(lower) >= 0 || lower == RESET_CODE;
    }

    private static void wrapParagraph(final String paragraph, final int maxWidth,
                                      final ToIntFunction<String> widthOf, final List<String> output) {
        // Runs of spaces collapse to one, and leading or trailing spaces are dropped.
        final String[] words = paragraph.trim().split(" +");
        StringBuilder currentLine = new StringBuilder();
        for (final String word : words) {
            // An empty or blank paragraph gives an empty word list here and then one empty line
            // below, so blank lines keep their place.
            if (word.isEmpty()) {
                continue;
            }
            final String candidate = currentLine.length() == 0 ? word : currentLine + " " + word;
            if (widthOf.applyAsInt(candidate) <= maxWidth) {
                currentLine.setLength(0);
                currentLine.append(candidate);
                continue;
            }
            if (currentLine.length() > 0) {
                output.add(currentLine.toString());
                currentLine.setLength(0);
            }
            String remainder = word;
            // Splits a too-wide word into pieces that each fit. With room for three characters,
            // "abcdefg" gives "abc", "def", and "g" starts the next line.
            while (widthOf.applyAsInt(remainder) > maxWidth) {
                final int cut = longestPrefixThatFits(remainder, maxWidth, widthOf);
                output.add(remainder.substring(0, cut));
                remainder = remainder.substring(cut);
            }
            // The last piece of the word becomes the start of the new current line.
            currentLine.append(remainder);
        }
        output.add(currentLine.toString());
    }

    private static String withEllipsis(final String text, final int maxWidth, final ToIntFunction<String> widthOf) {
        // Too narrow even for the ellipsis alone, so the result is empty.
        if (widthOf.applyAsInt(ELLIPSIS) > maxWidth) {
            return "";
        }
        int end = text.length();
        // Trailing spaces are stripped before the ellipsis so it follows the last visible
        // character. At end 0 the result is the ellipsis alone.
        while (end > 0 && widthOf.applyAsInt(text.substring(0, end).stripTrailing() + ELLIPSIS) > maxWidth) {
            end--;
        }
        return text.substring(0, end).stripTrailing() + ELLIPSIS;
    }

    private static int longestPrefixThatFits(final String text, final int maxWidth, final ToIntFunction<String> widthOf) {
        int end = text.length();
        // Never goes below one character, so splitting always moves forward even when a single
        // character is wider than maxWidth.
        while (end > 1 && widthOf.applyAsInt(text.substring(0, end)) > maxWidth) {
            end--;
        }
        return end;
    }
}
