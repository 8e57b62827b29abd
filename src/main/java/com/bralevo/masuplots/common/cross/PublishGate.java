package com.bralevo.masuplots.common.cross;

/**
 * Pure decision for whether to publish, and whether a full sync stays
 * armed afterwards.
 */
public final class PublishGate {

    private PublishGate() {}

    /**
     * Outcome of one publish attempt: whether to send, and the
     * {@code fullSyncArmed} value to store afterwards.
     */
    public record Decision(boolean send, boolean fullSyncArmedAfter) {}

    /**
     * Evaluate one publish opportunity.
     *
     * @param linkEstablished whether the link is established. When
     *     {@code false} the publish is skipped.
     * @param fullSyncArmed whether a full sync was armed at the time
     *     of this call.
     * @return a {@link Decision} describing whether to send and the new
     *     {@code fullSyncArmed} value.
     */
    public static Decision decide(boolean linkEstablished,
                                     boolean fullSyncArmed) {
        // A skipped publish returns armed even when the input was not armed.
        if (!linkEstablished) {
            // Stay armed so a later attempt re-publishes a full sync.
            return new Decision(false, true);
        }
        // With the link up the result always sends and disarms, whatever fullSyncArmed was.
        return new Decision(true, false);
    }
}
