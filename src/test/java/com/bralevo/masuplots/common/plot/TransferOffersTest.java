package com.bralevo.masuplots.common.plot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Transfer offers expire 60 s after they are made (wall clock; the host cannot move it, so the rule is tested here). */
class TransferOffersTest {
    private final UUID plot = UUID.randomUUID();
    private final UUID bob = UUID.randomUUID();
    private final UUID carol = UUID.randomUUID();
    private final TransferOffers.Offer offer = new TransferOffers.Offer(plot, "PlotA", bob, "Bob", carol, "Carol", 61_000L);

    @Test
    void anOfferLivesUntilItsExpiryThenIsSweptOnce() {
        TransferOffers offers = new TransferOffers();
        offers.place(offer, 1_000L);
        assertEquals(Optional.of(offer), offers.liveOfferFor(carol, 60_999L));
        assertEquals(1L, offer.secondsLeft(60_999L));
        // A second offer to the same recipient or on the same plot is refused while the first lives.
        TransferOffers.Offer other = new TransferOffers.Offer(plot, "PlotA", bob, "Bob", UUID.randomUUID(), "Dave", 70_000L);
        assertThrows(IllegalStateException.class, () -> offers.place(other, 2_000L));
        assertTrue(offers.liveOfferOnPlot(plot, 61_000L).isEmpty());
        assertEquals(List.of(), offers.sweepExpired(60_999L));
        assertEquals(List.of(offer), offers.sweepExpired(61_000L));
        assertEquals(List.of(), offers.sweepExpired(61_000L));
        // Once dead, the plot takes a new offer.
        offers.place(other, 61_000L);
        assertEquals(Optional.empty(), offers.cancel(plot, carol, 61_000L));
        assertEquals(Optional.of(other), offers.cancel(plot, bob, 61_000L));
    }
}
