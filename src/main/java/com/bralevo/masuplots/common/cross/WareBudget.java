package com.bralevo.masuplots.common.cross;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * Pure size and frame-budget helpers for ware payloads.
 */
public final class WareBudget {

    private WareBudget() {}

    /** Byte budget for one proxy-bound frame. */
    public static final int PROXY_FRAME_BUDGET_BYTES = 1_500_000;

    /** Byte budget for the wares sent in one client-bound packet. */
    public static final int CLIENT_PACKET_WARES_BUDGET_BYTES = 786_432;

    /** Conservative per-element JSON array separator allowance. */
    private static final int ARRAY_ELEMENT_OVERHEAD_BYTES = 1;

    /** Conservative fixed JSON array envelope allowance. */
    private static final int ARRAY_ENVELOPE_BYTES = 2;

    /**
     * Maximum size (in characters) of a single ware's Base64-encoded NBT.
     */
    public static final int MAX_ITEM_NBT_BASE64_CHARS = 8192;

    /**
     * Drops an NBT blob that exceeds {@link #MAX_ITEM_NBT_BASE64_CHARS}.
     * An over-budget blob is discarded outright rather than truncated.
     *
     * @param itemNbtBase64 the ware's serialised NBT, or {@code null}
     * @return the original string, or {@code null} when it is absent or
     *         exceeds the cap
     */
    public static String keepNbtWithinBudget(String itemNbtBase64) {
        if (itemNbtBase64 == null) return null;
        // A blob of exactly 8192 characters is kept; one of 8193 is dropped.
        return itemNbtBase64.length() <= MAX_ITEM_NBT_BASE64_CHARS ? itemNbtBase64 : null;
    }

    /**
     * Splits {@code items} into an ordered list of frames such that each
     * frame's estimated JSON-array size is no greater than
     * {@code frameBudgetBytes}. Order within {@code items} is preserved across
     * frames; an item that alone exceeds the budget occupies its own frame.
     *
     * <p>An empty input yields a single empty frame.
     */
    public static <T> List<List<T>> splitIntoFrames(List<T> items,
                                                    ToIntFunction<T> encodedSizeBytes,
                                                    int frameBudgetBytes) {
        List<List<T>> frames = new ArrayList<>();
        List<T> currentFrame = new ArrayList<>();
        // Every frame starts at the 2-byte envelope, and each item adds its size plus 1. Example
        // with budget 10 and items of size 3: two items reach 2+4+4=10 and fit, a third would make
        // 14, so the frames are [a, b], [c].
        long currentFrameBytes = ARRAY_ENVELOPE_BYTES;
        for (T item : items) {
            long itemBytes = encodedSizeBytes.applyAsInt(item) + ARRAY_ELEMENT_OVERHEAD_BYTES;
            // The non-empty check places an oversized item alone instead of emitting an empty
            // frame.
            if (!currentFrame.isEmpty()
                    && currentFrameBytes + itemBytes > frameBudgetBytes) {
                frames.add(currentFrame);
                currentFrame = new ArrayList<>();
                currentFrameBytes = ARRAY_ENVELOPE_BYTES;
            }
            currentFrame.add(item);
            currentFrameBytes += itemBytes;
        }
        // The last frame is always appended, so empty input gives one empty frame.
        frames.add(currentFrame);
        return frames;
    }

    /**
     * Returns the longest prefix of {@code items} whose
     * estimated JSON-array size is no greater than {@code budgetBytes}.
     * Order is preserved.
     */
    public static <T> List<T> keepWithinBudget(List<T> items,
                                               ToIntFunction<T> encodedSizeBytes,
                                               int budgetBytes) {
        List<T> kept = new ArrayList<>();
        long usedBytes = ARRAY_ENVELOPE_BYTES;
        for (T item : items) {
            long itemBytes = encodedSizeBytes.applyAsInt(item) + ARRAY_ELEMENT_OVERHEAD_BYTES;
            // This stops at the first item that does not fit, and later smaller items are never
            // tried. With non-negative sizes, a budget below 3 keeps nothing.
            if (usedBytes + itemBytes > budgetBytes) break;
            kept.add(item);
            usedBytes += itemBytes;
        }
        return kept;
    }
}
