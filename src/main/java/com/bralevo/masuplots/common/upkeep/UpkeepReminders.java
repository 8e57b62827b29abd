package com.bralevo.masuplots.common.upkeep;

import com.bralevo.masuplots.common.plot.PlotState;

import java.util.Comparator;
import java.util.Optional;

/**
 * Pure upkeep-reminder policy: whether an upcoming billing instant wants a reminder and which standing the
 * login status line reports. A billing instant already reminded about is not reminded about again.
 */
public final class UpkeepReminders {

    public static final long MILLIS_PER_HOUR = 3_600_000L;

    private UpkeepReminders() {
    }

    /** Which deadline a reminder is about. */
    public enum Status {
        /**
         * MOST_URGENT_FIRST sorts by ordinal, so reordering these constants changes which reminder
         * counts as most urgent.
         */
        FROZEN,
        GRACE,
        DUE_SOON
    }

    /** A deadline with its status and the bronze amount involved. */
    public record Reminder(Status status, long deadlineMillis, long amountBronze) {

        public long remainingMillis(long nowMillis) {
            // Clamped at 0, so a deadline already passed never shows negative time left.
            return Math.max(0L, deadlineMillis - nowMillis);
        }
    }

    /** Ordered by status (frozen, grace, due soon), then by earliest deadline. */
    public static final Comparator<Reminder> MOST_URGENT_FIRST =
            Comparator.<Reminder>comparingInt(r -> r.status().ordinal())
                    .thenComparingLong(Reminder::deadlineMillis);

    /** The warning window for the configured hours; negative hours are rejected. */
    public static long warningMillis(int hours) {
        if (hours < 0) {
            throw new IllegalArgumentException("Warning hours may not be negative: " + hours);
        }
        // Multiplied as long, since MILLIS_PER_HOUR is long; 24 hours gives 86,400,000.
        return hours * MILLIS_PER_HOUR;
    }

    /** When the next cycle is billed: the due date, or the end of a vacation pause if that is later; 0 if none. */
    public static long billingMillis(UpkeepTimeline.Ledger ledger) {
        if (ledger.nextUpkeepDueMillis() == 0L) {
            return 0L;
        }
        // A due date of 1,000 with a pause until 5,000 bills at 5,000.
        return Math.max(ledger.nextUpkeepDueMillis(), ledger.vacationPausedUntilMillis());
    }

    /**
     * Whether an owned plot's next cycle bills inside the warning window. Prepaid and free cycles never do.
     */
    public static boolean billsWithin(
            UpkeepTimeline.Ledger ledger, long upkeepBronze, long nowMillis, long warningMillis) {
        if (warningMillis <= 0L || ledger.state() != PlotState.OWNED) {
            return false;
        }
        long billing = billingMillis(ledger);
        // Only billing instants strictly after now and at most warningMillis away qualify; a
        // warning of 3,600,000 ignores billing 5,000,000 ahead.
        if (billing == 0L || nowMillis >= billing || billing - nowMillis > warningMillis) {
            return false;
        }
        // Prepaid is checked first; a cycle is free only when upkeep plus debt is zero.
        if (UpkeepTimeline.cycleUsesPrePaid(ledger)) {
            return false;
        }
        return !UpkeepTimeline.cycleIsFree(ledger, upkeepBronze);
    }

    /** Remind inside the window, once per billing instant. */
    public static boolean shouldRemind(
            UpkeepTimeline.Ledger ledger, long upkeepBronze, long nowMillis, long warningMillis,
            long remindedForMillis) {
        // A vacation that moves the billing instant makes it differ from remindedForMillis, so a
        // fresh reminder follows.
        return billsWithin(ledger, upkeepBronze, nowMillis, warningMillis)
                && remindedForMillis != billingMillis(ledger);
    }

    /** The reminder for an upcoming cycle, naming the amount that cycle will bill. */
    public static Reminder dueSoon(UpkeepTimeline.Ledger ledger, long upkeepBronze) {
        return new Reminder(Status.DUE_SOON, billingMillis(ledger),
                UpkeepTimeline.cycleChargeBronze(ledger, upkeepBronze));
    }

    /** The login status line's standing for a plot, if any. */
    public static Optional<Reminder> loginStatus(
            UpkeepTimeline.Ledger ledger, long upkeepBronze, long nowMillis, long warningMillis) {
        return switch (ledger.state()) {
            case FROZEN -> Optional.of(
                    new Reminder(Status.FROZEN, ledger.frozenEndsMillis(), ledger.debtBronze()));
            case GRACE -> Optional.of(
                    new Reminder(Status.GRACE, ledger.graceEndsMillis(), ledger.debtBronze()));
            case OWNED -> billsWithin(ledger, upkeepBronze, nowMillis, warningMillis)
                    ? Optional.of(dueSoon(ledger, upkeepBronze))
                    : Optional.empty();
            case AVAILABLE, REPOSSESSED -> Optional.empty();
        };
    }
}
