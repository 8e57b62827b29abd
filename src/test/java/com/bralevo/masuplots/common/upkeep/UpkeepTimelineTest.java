/*
 * Walks UpkeepTimeline's ledger through purchase, missed cycles, grace, freeze, repossession and
 * release, plus held charges for offline owners, vacations and manual payments. Each after* call
 * takes a Ledger and returns the ledger that follows, and nextStep says which call is due at a
 * given time. Times are counted in days.
 */
package com.bralevo.masuplots.common.upkeep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.bralevo.masuplots.common.plot.PlotState;
import com.bralevo.masuplots.common.upkeep.UpkeepTimeline.Collection;
import com.bralevo.masuplots.common.upkeep.UpkeepTimeline.Ledger;
import com.bralevo.masuplots.common.upkeep.UpkeepTimeline.LoginCharge;
import com.bralevo.masuplots.common.upkeep.UpkeepTimeline.Periods;
import com.bralevo.masuplots.common.upkeep.UpkeepTimeline.Step;

import org.junit.jupiter.api.Test;

class UpkeepTimelineTest {
    private static final long DAY = UpkeepTimeline.MILLIS_PER_DAY;
    /**
     * Periods in order: a 7-day cycle, 3 days of grace, 7 days frozen and 30 days repossessed, as
     * the traces below show.
     */
    private static final Periods PERIODS = new Periods(7 * DAY, 3 * DAY, 7 * DAY, 30 * DAY);

    @Test
    void anUnpaidPlotGoesThroughGraceFreezeRepossessionAndRelease() {
        Ledger owned = UpkeepTimeline.afterPurchase(0L, PERIODS);
        assertEquals(Step.NONE, UpkeepTimeline.nextStep(owned, 7 * DAY - 1));
        assertEquals(Step.CHARGE_CYCLE, UpkeepTimeline.nextStep(owned, 7 * DAY));

        Ledger grace = UpkeepTimeline.afterCycle(owned, 10L, false, 7 * DAY, PERIODS);
        // Missing the day-7 cycle gives state GRACE, next due 7 + 7 = 14, grace ending at 7 + 3 =
        // 10 and debt 10.
        assertEquals(new Ledger(PlotState.GRACE, 14 * DAY, 10 * DAY, 0L, 0L, 10L, 0, 0L), grace);
        assertEquals(Step.FREEZE, UpkeepTimeline.nextStep(grace, 10 * DAY));

        Ledger frozen = UpkeepTimeline.afterFreeze(grace, 10 * DAY, PERIODS);
        assertEquals(PlotState.FROZEN, frozen.state());
        // Frozen plots keep charging cycles until the freeze lapses; the lapse wins.
        assertEquals(Step.CHARGE_CYCLE, UpkeepTimeline.nextStep(frozen, 14 * DAY));
        // At day 17 the cycle due on day 14 is also pending, but the freeze begun on day 10 has
        // run its 7 days, so REPOSSESS is returned.
        assertEquals(Step.REPOSSESS, UpkeepTimeline.nextStep(frozen, 17 * DAY));

        Ledger repossessed = UpkeepTimeline.afterRepossession(frozen, 17 * DAY, PERIODS);
        // 17 + 30 = 47 days.
        assertEquals(47 * DAY, repossessed.repossessionEndsMillis());
        assertEquals(Step.NONE, UpkeepTimeline.nextStep(repossessed, 46 * DAY));
        assertEquals(Step.RELEASE, UpkeepTimeline.nextStep(repossessed, 47 * DAY));

        // Paying a cycle lifts grace and freeze and clears the debt; a prepaid cycle is used instead of money.
        assertEquals(new Ledger(PlotState.OWNED, 21 * DAY, 0L, 0L, 0L, 0L, 0, 0L),
                UpkeepTimeline.afterCycle(frozen, 10L, true, 14 * DAY, PERIODS));
        Ledger prepaid = owned.withPrePaidCycles(2);
        // Two prepaid cycles drop to one, and the due date moves to day 14 with no charge.
        assertEquals(owned.withPrePaidCycles(1).withNextUpkeepDue(14 * DAY),
                UpkeepTimeline.afterCycle(prepaid, 10L, false, 7 * DAY, PERIODS));
    }

    @Test
    void offlineOwnersAreChargedAtLogin() {
        Ledger owned = UpkeepTimeline.afterPurchase(0L, PERIODS);
        // collectionFor chooses by its two flags: first true and second false holds the charge for
        // login, both true charges now, first false records a miss.
        assertEquals(Collection.HOLD_FOR_LOGIN, UpkeepTimeline.collectionFor(owned, true, false));
        assertEquals(Collection.CHARGE_NOW, UpkeepTimeline.collectionFor(owned, true, true));
        assertEquals(Collection.RECORD_MISS, UpkeepTimeline.collectionFor(owned, false, true));

        // A held cycle leaves the plot OWNED but records debt 10 and a grace end of day 10; the
        // second, on day 14, moves the due date to 21.
        Ledger held = UpkeepTimeline.afterHeldCycle(owned, 10L, 7 * DAY, PERIODS);
        Ledger heldTwice = UpkeepTimeline.afterHeldCycle(held, 10L, 14 * DAY, PERIODS);
        // Grace counts from the first held cycle; debt adds up.
        assertEquals(new Ledger(PlotState.OWNED, 21 * DAY, 10 * DAY, 0L, 0L, 20L, 0, 0L), heldTwice);
        assertEquals(LoginCharge.SETTLE_DEBT, UpkeepTimeline.loginChargeFor(held, true, 8 * DAY));
        assertEquals(LoginCharge.CHARGE_DUE_CYCLE, UpkeepTimeline.loginChargeFor(owned, true, 7 * DAY));
        // Once grace has lapsed the freeze comes first, and the login only settles the debt.
        assertEquals(LoginCharge.SETTLE_DEBT, UpkeepTimeline.loginChargeFor(held, true, 14 * DAY));
        // With the second argument false, no login charge is made.
        assertEquals(LoginCharge.NONE, UpkeepTimeline.loginChargeFor(held, false, 8 * DAY));
        assertEquals(PlotState.GRACE, UpkeepTimeline.afterFailedLoginCharge(held).state());
        // A failed charge after a held cycle keeps the first grace deadline.
        assertEquals(10 * DAY, UpkeepTimeline.afterCycle(held, 10L, false, 9 * DAY, PERIODS).graceEndsMillis());
        assertEquals(false, UpkeepTimeline.isTransferable(held));
    }

    @Test
    void vacationPausesAndPushesDeadlinesOnlyOnOwnedOrGracePlots() {
        Ledger grace = UpkeepTimeline.afterCycle(UpkeepTimeline.afterPurchase(0L, PERIODS), 10L, false, 7 * DAY, PERIODS);
        // A 5-token vacation from day 8 pauses until 13 and pushes the due date from 14 to 19 and
        // the grace end from 10 to 15.
        Ledger paused = UpkeepTimeline.afterVacation(grace, 5, 8 * DAY);
        assertEquals(new Ledger(PlotState.GRACE, 19 * DAY, 15 * DAY, 0L, 0L, 10L, 0, 13 * DAY), paused);
        // While paused, nothing is due on day 12 even with grace set to end on day 9.
        assertEquals(Step.NONE, UpkeepTimeline.nextStep(paused.withGraceEnds(9 * DAY), 12 * DAY));
        // A second token stacks on the pause that is still running.
        assertEquals(15 * DAY, UpkeepTimeline.afterVacation(paused, 2, 9 * DAY).vacationPausedUntilMillis());
        Ledger frozen = UpkeepTimeline.afterFreeze(grace, 10 * DAY, PERIODS);
        assertThrows(IllegalStateException.class, () -> UpkeepTimeline.afterVacation(frozen, 5, 10 * DAY));
        assertThrows(IllegalArgumentException.class, () -> new Periods(0L, 0L, 0L, 0L));
    }

    @Test
    void manualPaymentSettlesDebtAndBuysCyclesAhead() {
        Ledger grace = UpkeepTimeline.afterCycle(UpkeepTimeline.afterPurchase(0L, PERIODS), 20L, false, 7 * DAY, PERIODS)
                .withDebt(50L);
        // Debt 50 plus three cycles of 20 is 110; a total that overflows a long is reported as −1.
        assertEquals(110L, UpkeepTimeline.manualPaymentBronze(grace, 20L, 3));
        assertEquals(-1L, UpkeepTimeline.manualPaymentBronze(grace, Long.MAX_VALUE, 2));
        // 115 − 50 = 65 covers three cycles of 20 with 5 over; 49 cannot clear the debt of 50,
        // giving −1.
        assertEquals(3L, UpkeepTimeline.cyclesCoveredBy(grace, 20L, 115L));
        assertEquals(-1L, UpkeepTimeline.cyclesCoveredBy(grace, 20L, 49L));
        // The future due date is kept; the plot is owned again with its cycles prepaid.
        assertEquals(new Ledger(PlotState.OWNED, 14 * DAY, 0L, 0L, 0L, 0L, 3, 0L),
                UpkeepTimeline.afterManualPayment(grace, 3, 8 * DAY, PERIODS));
        Ledger repossessed = UpkeepTimeline.afterRepossession(grace, 8 * DAY, PERIODS);
        // A repossessed plot cannot be paid manually.
        assertThrows(IllegalStateException.class, () -> UpkeepTimeline.afterManualPayment(repossessed, 0, 8 * DAY, PERIODS));
    }
}
