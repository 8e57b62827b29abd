/*
 * Tests when UpkeepReminders warns an owner before a bill and how login reminders are ranked, with
 * times in whole hours. OWNED is a plot billed at hour 100 with nothing prepaid or paused.
 */
package com.bralevo.masuplots.common.upkeep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevo.masuplots.common.plot.PlotState;
import com.bralevo.masuplots.common.upkeep.UpkeepReminders.Status;
import com.bralevo.masuplots.common.upkeep.UpkeepTimeline.Ledger;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class UpkeepRemindersTest {
    private static final long HOUR = UpkeepReminders.MILLIS_PER_HOUR;
    private static final Ledger OWNED = new Ledger(PlotState.OWNED, 100 * HOUR, 0L, 0L, 0L, 0L, 0, 0L);

    @Test
    void remindsOnceInsideTheWarningWindowForBillsThatCostSomething() {
        // A 24-hour window opens at hour 76: 75 is 25 hours early and is not reminded, 76 is.
        long window = UpkeepReminders.warningMillis(24);
        assertFalse(UpkeepReminders.shouldRemind(OWNED, 10L, 75 * HOUR, window, 0L));
        assertTrue(UpkeepReminders.shouldRemind(OWNED, 10L, 76 * HOUR, window, 0L));
        // No reminder when the last one was recorded at hour 100, the billing instant itself, when
        // the bill costs 0, when a cycle is prepaid, or at the due hour.
        assertFalse(UpkeepReminders.shouldRemind(OWNED, 10L, 76 * HOUR, window, 100 * HOUR));
        assertFalse(UpkeepReminders.shouldRemind(OWNED, 0L, 76 * HOUR, window, 0L));
        assertFalse(UpkeepReminders.shouldRemind(OWNED.withPrePaidCycles(1), 10L, 76 * HOUR, window, 0L));
        assertFalse(UpkeepReminders.shouldRemind(OWNED, 10L, 100 * HOUR, window, 0L));
        // A vacation moves the billing instant, so the new one is reminded again.
        Ledger paused = OWNED.withVacationPausedUntil(120 * HOUR);
        assertEquals(120 * HOUR, UpkeepReminders.billingMillis(paused));
        assertTrue(UpkeepReminders.shouldRemind(paused, 10L, 110 * HOUR, window, 100 * HOUR));
    }

    @Test
    void loginStatusesSortMostUrgentFirst() {
        long window = UpkeepReminders.warningMillis(24);
        List<UpkeepReminders.Reminder> reminders = new ArrayList<>();
        // At hour 90 the three plots report due soon, grace and frozen; a repossessed plot reports
        // nothing.
        UpkeepReminders.loginStatus(OWNED, 10L, 90 * HOUR, window).ifPresent(reminders::add);
        UpkeepReminders.loginStatus(OWNED.withState(PlotState.GRACE).withGraceEnds(95 * HOUR).withDebt(10L), 10L, 90 * HOUR, window)
                .ifPresent(reminders::add);
        UpkeepReminders.loginStatus(OWNED.withState(PlotState.FROZEN).withFrozenEnds(99 * HOUR), 10L, 90 * HOUR, window)
                .ifPresent(reminders::add);
        assertTrue(UpkeepReminders.loginStatus(OWNED.withState(PlotState.REPOSSESSED), 10L, 90 * HOUR, window).isEmpty());
        reminders.sort(UpkeepReminders.MOST_URGENT_FIRST);
        assertEquals(List.of(Status.FROZEN, Status.GRACE, Status.DUE_SOON), reminders.stream().map(UpkeepReminders.Reminder::status).toList());
        // The due-soon reminder has 100 − 90 = 10 hours left, and past the due hour it reports 0
        // rather than a negative.
        assertEquals(10 * HOUR, reminders.get(2).remainingMillis(90 * HOUR));
        assertEquals(0L, reminders.get(2).remainingMillis(200 * HOUR));
    }
}
