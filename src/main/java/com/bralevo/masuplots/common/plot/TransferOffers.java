package com.bralevo.masuplots.common.plot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * The pending plot sale offers, keyed by recipient.
 */
public final class TransferOffers {

    /**
     * A pending offer.
     */
    public record Offer(
            UUID plotId,
            String plotName,
            UUID senderId,
            String senderName,
            UUID recipientId,
            String recipientName,
            long expiresAtMillis
    ) {
        public boolean isLive(long nowMillis) {
            // Expiry is exclusive: at exactly expiresAtMillis the offer is already dead.
            return nowMillis < expiresAtMillis;
        }

        /**
         * Milliseconds left, never negative.
         */
        public long millisLeft(long nowMillis) {
            return Math.max(0L, expiresAtMillis - nowMillis);
        }

        /**
         * Whole seconds left, rounded up so "expires in 0s" only happens
         * when the offer is genuinely dead.
         */
        public long secondsLeft(long nowMillis) {
            // Rounds up, so 1 ms left shows as 1 s, 1000 ms as 1 s, 1001 ms as 2 s, and only 0 ms
            // gives 0 s.
            return (millisLeft(nowMillis) + 999L) / 1000L;
        }
    }

    /**
     * At most one offer per recipient. Dead offers stay here until swept, taken or replaced by
     * place.
     */
    private final Map<UUID, Offer> offersByRecipient = new HashMap<>();

    /**
     * The pending offer addressed to a recipient, if it is still live.
     */
    public synchronized Optional<Offer> liveOfferFor(UUID recipientId, long nowMillis) {
        Offer offer = offersByRecipient.get(recipientId);
        return offer != null && offer.isLive(nowMillis) ? Optional.of(offer) : Optional.empty();
    }

    /**
     * The pending offer on a plot, if it is still live.
     */
    public synchronized Optional<Offer> liveOfferOnPlot(UUID plotId, long nowMillis) {
        // A linear scan over every offer. place keeps at most one live offer per plot, so the
        // first live match is the only one.
        for (Offer offer : offersByRecipient.values()) {
            if (offer.plotId().equals(plotId) && offer.isLive(nowMillis)) {
                return Optional.of(offer);
            }
        }
        return Optional.empty();
    }

    /**
     * Records a new offer.
     *
     * <p>Rejected if the recipient already holds a live offer, or if
     * the plot is already part of one.</p>
     */
    public synchronized void place(Offer offer, long nowMillis) {
        // Both lookups and the put run under the same monitor, so no other offer can slip in
        // between the check and the insert.
        if (liveOfferFor(offer.recipientId(), nowMillis).isPresent()
                || liveOfferOnPlot(offer.plotId(), nowMillis).isPresent()) {
            throw new IllegalStateException("A live offer already exists for recipient "
                    + offer.recipientId() + " or plot " + offer.plotId());
        }
        // Overwrites any dead offer still held for this recipient.
        offersByRecipient.put(offer.recipientId(), offer);
    }

    /**
     * Removes whatever offer waits for the recipient and returns it.
     */
    public synchronized Optional<Offer> take(UUID recipientId) {
        // Returns the offer even when it has expired, so the caller has to check isLive itself.
        return Optional.ofNullable(offersByRecipient.remove(recipientId));
    }

    /**
     * Cancels a pending offer on a plot.
     *
     * <p>Only the party who made the offer may cancel it.</p>
     *
     * @return the cancelled offer, empty if there was none to cancel or
     *         the caller is not its sender
     */
    public synchronized Optional<Offer> cancel(UUID plotId, UUID senderId, long nowMillis) {
        // A dead offer cannot be cancelled here and stays in the map until sweepExpired or take
        // removes it.
        Optional<Offer> offer = liveOfferOnPlot(plotId, nowMillis);
        if (offer.isEmpty() || !offer.get().senderId().equals(senderId)) {
            return Optional.empty();
        }
        // The map is keyed by recipient, so removal goes through the offer's recipient.
        offersByRecipient.remove(offer.get().recipientId());
        return offer;
    }

    /**
     * Purges dead offers.
     *
     * @return the purged offers
     */
    public synchronized List<Offer> sweepExpired(long nowMillis) {
        List<Offer> expired = new ArrayList<>();
        // Removing through the iterator avoids a ConcurrentModificationException while scanning.
        Iterator<Offer> iterator = offersByRecipient.values().iterator();
        while (iterator.hasNext()) {
            Offer offer = iterator.next();
            if (!offer.isLive(nowMillis)) {
                expired.add(offer);
                iterator.remove();
            }
        }
        return expired;
    }

    /**
     * Drops every pending offer.
     */
    public synchronized void clear() {
        offersByRecipient.clear();
    }
}
