package com.bralevo.masuplots.common.upkeep;

import com.bralevo.masuplots.common.economy.CoinArithmetic;
import com.bralevo.masuplots.common.plot.PlotState;

/**
 * Pure state-machine math for the plot lifecycle ledger.
 * <p>
 * AVAILABLE → OWNED → GRACE → FROZEN → REPOSSESSED → AVAILABLE. Every decision is a function over absolute
 * timestamps: {@link #nextStep} names the transition that is due and the {@code after*} functions compute
 * the resulting ledgers.
 *
 * <p>All amounts are bronze; see {@link CoinArithmetic}.
 */
public final class UpkeepTimeline {

    /**
     * 86,400,000 milliseconds.
     */
    public static final long MILLIS_PER_DAY = 24L * 60L * 60L * 1000L;

    private UpkeepTimeline() {
    }

    /**
     * The lifecycle position of one plot. Immutable: callers derive new ledgers instead of mutating them.
     *
     * <ul>
     *   <li>{@code nextUpkeepDueMillis}: the next cycle comes due at this instant (0 when none is scheduled).
     *   <li>{@code graceEndsMillis}: unpaid upkeep freezes the plot at this instant.
     *   <li>{@code frozenEndsMillis}: a frozen plot is repossessed at this instant.
     *   <li>{@code repossessionEndsMillis}: a repossessed plot is released at this instant.
     *   <li>{@code debtBronze}: unpaid upkeep carried across missed cycles.
     *   <li>{@code prePaidCycles}: upkeep cycles already paid in advance.
     *   <li>{@code vacationPausedUntilMillis}: lifecycle steps are paused until this instant
     *       ({@link UpkeepTimeline#afterVacation}).
     * </ul>
     */
    public record Ledger(
            PlotState state,
            long nextUpkeepDueMillis,
            long graceEndsMillis,
            long frozenEndsMillis,
            long repossessionEndsMillis,
            long debtBronze,
            int prePaidCycles,
            long vacationPausedUntilMillis) {

        /** The ledger of an available plot: every field zero. */
        public static Ledger available() {
            // Zero marks every timestamp as unset; the checks below treat 0 as "none scheduled".
            return new Ledger(PlotState.AVAILABLE, 0L, 0L, 0L, 0L, 0L, 0, 0L);
        }

        public Ledger withState(PlotState newState) {
            return new Ledger(newState, nextUpkeepDueMillis, graceEndsMillis, frozenEndsMillis,
                    repossessionEndsMillis, debtBronze, prePaidCycles, vacationPausedUntilMillis);
        }

        public Ledger withNextUpkeepDue(long millis) {
            return new Ledger(state, millis, graceEndsMillis, frozenEndsMillis,
                    repossessionEndsMillis, debtBronze, prePaidCycles, vacationPausedUntilMillis);
        }

        public Ledger withGraceEnds(long millis) {
            return new Ledger(state, nextUpkeepDueMillis, millis, frozenEndsMillis,
                    repossessionEndsMillis, debtBronze, prePaidCycles, vacationPausedUntilMillis);
        }

        public Ledger withFrozenEnds(long millis) {
            return new Ledger(state, nextUpkeepDueMillis, graceEndsMillis, millis,
                    repossessionEndsMillis, debtBronze, prePaidCycles, vacationPausedUntilMillis);
        }

        public Ledger withRepossessionEnds(long millis) {
            return new Ledger(state, nextUpkeepDueMillis, graceEndsMillis, frozenEndsMillis,
                    millis, debtBronze, prePaidCycles, vacationPausedUntilMillis);
        }

        public Ledger withDebt(long bronze) {
            return new Ledger(state, nextUpkeepDueMillis, graceEndsMillis, frozenEndsMillis,
                    repossessionEndsMillis, bronze, prePaidCycles, vacationPausedUntilMillis);
        }

        public Ledger withPrePaidCycles(int cycles) {
            return new Ledger(state, nextUpkeepDueMillis, graceEndsMillis, frozenEndsMillis,
                    repossessionEndsMillis, debtBronze, cycles, vacationPausedUntilMillis);
        }

        public Ledger withVacationPausedUntil(long millis) {
            return new Ledger(state, nextUpkeepDueMillis, graceEndsMillis, frozenEndsMillis,
                    repossessionEndsMillis, debtBronze, prePaidCycles, millis);
        }

        /** Whether the plot is owned, in grace or frozen. */
        public boolean isOwnedLifecycle() {
            return state == PlotState.OWNED
                    || state == PlotState.GRACE
                    || state == PlotState.FROZEN;
        }
    }

    /** Lifecycle durations; the cycle must be positive, the other periods non-negative. */
    public record Periods(long cycleMillis, long graceMillis, long frozenMillis, long repossessionMillis) {

        public Periods {
            // A zero cycle would make afterCycle schedule the next due at now, so CHARGE_CYCLE
            // would fire again at once.
            if (cycleMillis <= 0) {
                throw new IllegalArgumentException("Upkeep cycle must be positive, got " + cycleMillis);
            }
            if (graceMillis < 0 || frozenMillis < 0 || repossessionMillis < 0) {
                throw new IllegalArgumentException("Lifecycle periods may not be negative");
            }
        }
    }

    /** The lifecycle step that is due. */
    public enum Step {
        NONE,
        /** The next cycle is due: attempt to collect it. */
        CHARGE_CYCLE,
        /** Grace lapsed: freeze the plot. */
        FREEZE,
        /** The freeze lapsed: repossess the plot. */
        REPOSSESS,
        /** Repossession lapsed: release the plot. */
        RELEASE
    }

    /** How one due cycle is collected. */
    public enum Collection {
        /** Charge the owner immediately. */
        CHARGE_NOW,
        /** Hold the charge until the owner logs in; see {@link UpkeepTimeline#loginChargeFor}. */
        HOLD_FOR_LOGIN,
        /** Record the cycle as missed. */
        RECORD_MISS
    }

    /** What to charge when an owner logs in. */
    public enum LoginCharge {
        /** Nothing to charge. */
        NONE,
        /** Charge the cycle that is due. */
        CHARGE_DUE_CYCLE,
        /** Settle the accrued debt. */
        SETTLE_DEBT
    }

    public static long daysToMillis(int days) {
        if (days < 0) {
            throw new IllegalArgumentException("Day count may not be negative: " + days);
        }
        // Done in long: 30 days is 2,592,000,000 ms, beyond Integer.MAX_VALUE.
        return days * MILLIS_PER_DAY;
    }

    /**
     * The cycle length for one plot: its own positive interval wins, otherwise the configured one. A
     * non-positive result is rejected.
     */
    public static long cycleMillis(int plotIntervalDays, int configuredCycleDays) {
        // A plot interval of 0 with a configured 7 gives 7 days; both non-positive throws.
        int days = plotIntervalDays > 0 ? plotIntervalDays : configuredCycleDays;
        if (days <= 0) {
            throw new IllegalArgumentException("Upkeep cycle days must be positive, got " + days);
        }
        return daysToMillis(days);
    }

    /** Whether the next cycle is covered by a prepaid cycle. */
    public static boolean cycleUsesPrePaid(Ledger ledger) {
        return ledger.prePaidCycles() > 0;
    }

    /** Whether the next cycle charges nothing. */
    public static boolean cycleIsFree(Ledger ledger, long upkeepBronze) {
        return cycleChargeBronze(ledger, upkeepBronze) == 0L;
    }

    /** The bronze a cycle charges: the upkeep plus the current debt, saturating. */
    public static long cycleChargeBronze(Ledger ledger, long upkeepBronze) {
        // Debt is included, so a cycle is free only with zero upkeep and no debt.
        return CoinArithmetic.saturatingAdd(upkeepBronze, ledger.debtBronze());
    }

    /**
     * The lifecycle step due at {@code nowMillis}. Owned and grace plots do nothing while a vacation pause
     * stands; a lapsed grace freezes before a due cycle is charged, and a lapsed freeze repossesses before
     * a due cycle is charged.
     */
    public static Step nextStep(Ledger ledger, long nowMillis) {
        return switch (ledger.state()) {
            case OWNED, GRACE -> {
                // The pause wins over every deadline; a pause ending exactly at now no longer
                // blocks.
                if (ledger.vacationPausedUntilMillis() > nowMillis) {
                    yield Step.NONE;
                }
                // A lapsed grace freezes before a due cycle is charged, even when both have
                // passed.
                if (graceLapsed(ledger, nowMillis)) {
                    yield Step.FREEZE;
                }
                yield ledger.nextUpkeepDueMillis() != 0L && nowMillis >= ledger.nextUpkeepDueMillis()
                        ? Step.CHARGE_CYCLE
                        : Step.NONE;
            }
            case FROZEN -> {
                // Frozen plots ignore the vacation pause; a zero freeze deadline never
                // repossesses.
                if (ledger.frozenEndsMillis() != 0L && nowMillis >= ledger.frozenEndsMillis()) {
                    yield Step.REPOSSESS;
                }
                yield ledger.nextUpkeepDueMillis() != 0L && nowMillis >= ledger.nextUpkeepDueMillis()
                        ? Step.CHARGE_CYCLE
                        : Step.NONE;
            }
            // A zero release deadline keeps the plot repossessed.
            case REPOSSESSED -> ledger.repossessionEndsMillis() != 0L && nowMillis >= ledger.repossessionEndsMillis()
                    ? Step.RELEASE
                    : Step.NONE;
            case AVAILABLE -> Step.NONE;
        };
    }

    /**
     * Whether the grace deadline has passed. A GRACE plot lapses at its deadline; an OWNED plot only lapses
     * if it carries a non-zero grace deadline (a cycle held for login).
     */
    private static boolean graceLapsed(Ledger ledger, long nowMillis) {
        // GRACE skips the zero check, so a GRACE ledger needs a set deadline; afterCycle and
        // afterFailedLoginCharge always leave one.
        return ledger.state() == PlotState.GRACE
                ? nowMillis >= ledger.graceEndsMillis()
                : ledger.graceEndsMillis() != 0L && nowMillis >= ledger.graceEndsMillis();
    }

    /**
     * How a due cycle is collected: without auto-pay it is recorded as missed, an online owner is charged now,
     * and an offline owner of an OWNED plot has the charge held for login.
     */
    public static Collection collectionFor(Ledger ledger, boolean autoPay, boolean ownerOnline) {
        if (!autoPay) {
            return Collection.RECORD_MISS;
        }
        // Online owners are charged now in every state, not only OWNED.
        if (ownerOnline) {
            return Collection.CHARGE_NOW;
        }
        // Only OWNED plots hold a cycle for login; all other states record the miss.
        return ledger.state() == PlotState.OWNED
                ? Collection.HOLD_FOR_LOGIN
                : Collection.RECORD_MISS;
    }

    /** Whether an OWNED plot has a cycle held for login payment. */
    public static boolean awaitsLoginPayment(Ledger ledger) {
        // A held cycle leaves the plot OWNED with a grace deadline set.
        return ledger.state() == PlotState.OWNED && ledger.graceEndsMillis() != 0L;
    }

    /**
     * The ledger after a cycle was held for login: the upkeep is added to the debt, the next cycle is scheduled,
     * and a grace deadline is set unless one already stands.
     */
    public static Ledger afterHeldCycle(Ledger ledger, long upkeepBronze, long nowMillis, Periods periods) {
        if (ledger.state() != PlotState.OWNED) {
            throw new IllegalStateException("Only an OWNED plot holds a cycle, not " + ledger.state());
        }
        // Successive held cycles add debt, but grace keeps counting from the first held cycle.
        long graceEnds = ledger.graceEndsMillis() != 0L
                ? ledger.graceEndsMillis()
                : nowMillis + periods.graceMillis();
        // The next due counts from now, not from the old due: due 100 processed at 150 with cycle
        // 100 gives 250.
        return ledger.withDebt(CoinArithmetic.saturatingAdd(ledger.debtBronze(), upkeepBronze))
                .withNextUpkeepDue(nowMillis + periods.cycleMillis())
                .withGraceEnds(graceEnds);
    }

    /**
     * What to charge when the owner logs in: nothing without auto-pay, the due cycle if one is due, nothing if
     * repossession is due, otherwise the debt for owed, grace or frozen plots.
     */
    public static LoginCharge loginChargeFor(Ledger ledger, boolean autoPay, long nowMillis) {
        if (!autoPay) {
            return LoginCharge.NONE;
        }
        Step step = nextStep(ledger, nowMillis);
        // A due cycle takes precedence over settling debt.
        if (step == Step.CHARGE_CYCLE) {
            return LoginCharge.CHARGE_DUE_CYCLE;
        }
        // A plot whose freeze has lapsed gets no login charge, so login cannot stop its
        // repossession.
        if (step == Step.REPOSSESS) {
            return LoginCharge.NONE;
        }
        return switch (ledger.state()) {
            case OWNED -> ledger.debtBronze() > 0 ? LoginCharge.SETTLE_DEBT : LoginCharge.NONE;
            // GRACE and FROZEN ask to settle debt even when it is zero.
            case GRACE, FROZEN -> LoginCharge.SETTLE_DEBT;
            case REPOSSESSED, AVAILABLE -> LoginCharge.NONE;
        };
    }

    /** Whether the plot can change hands: owned, without debt and without a pending grace deadline. */
    public static boolean isTransferable(Ledger ledger) {
        return ledger.state() == PlotState.OWNED
                && ledger.debtBronze() == 0L
                && ledger.graceEndsMillis() == 0L;
    }

    /** The ledger after a login charge failed: a plot awaiting login payment enters GRACE. */
    public static Ledger afterFailedLoginCharge(Ledger ledger) {
        // Ledgers not awaiting login payment come back unchanged.
        return awaitsLoginPayment(ledger) ? ledger.withState(PlotState.GRACE) : ledger;
    }

    /**
     * The ledger after one cycle elapses. A prepaid cycle is consumed; a paid cycle clears debt and deadlines
     * and returns the plot to OWNED; an unpaid cycle adds the upkeep to the debt, and an OWNED plot enters
     * GRACE, keeping an already set grace deadline if it was awaiting login payment.
     */
    public static Ledger afterCycle(Ledger ledger, long upkeepBronze, boolean paid, long nowMillis, Periods periods) {
        long nextDue = nowMillis + periods.cycleMillis();
        // A prepaid cycle is used whatever paid says; state, debt and deadlines stay as they are.
        if (cycleUsesPrePaid(ledger)) {
            return ledger.withPrePaidCycles(ledger.prePaidCycles() - 1).withNextUpkeepDue(nextDue);
        }
        if (paid) {
            // Payment also lifts a freeze: GRACE and FROZEN both return to OWNED.
            return ledger.withState(PlotState.OWNED)
                    .withDebt(0L)
                    .withGraceEnds(0L)
                    .withFrozenEnds(0L)
                    .withNextUpkeepDue(nextDue);
        }
        Ledger missed = ledger.withDebt(CoinArithmetic.saturatingAdd(ledger.debtBronze(), upkeepBronze))
                .withNextUpkeepDue(nextDue);
        // GRACE and FROZEN plots keep their state and deadlines; only debt grows and the due date
        // moves.
        if (ledger.state() == PlotState.OWNED) {
            // A held cycle's deadline is kept, so a failed charge does not grant a second grace
            // period.
            long graceEnds = awaitsLoginPayment(ledger)
                    ? ledger.graceEndsMillis()
                    : nowMillis + periods.graceMillis();
            return missed.withState(PlotState.GRACE).withGraceEnds(graceEnds);
        }
        return missed;
    }

    /** The ledger when grace lapses: frozen, grace deadline cleared, freeze deadline set. */
    public static Ledger afterFreeze(Ledger ledger, long nowMillis, Periods periods) {
        // The freeze counts from now, not from when grace ended.
        return ledger.withState(PlotState.FROZEN)
                .withGraceEnds(0L)
                .withFrozenEnds(nowMillis + periods.frozenMillis());
    }

    /** The ledger when the freeze lapses: repossessed, with the release deadline set. */
    public static Ledger afterRepossession(Ledger ledger, long nowMillis, Periods periods) {
        // Prepaid cycles and any vacation pause are cleared on repossession.
        return ledger.withState(PlotState.REPOSSESSED)
                .withGraceEnds(0L)
                .withFrozenEnds(0L)
                .withPrePaidCycles(0)
                .withVacationPausedUntil(0L)
                .withRepossessionEnds(nowMillis + periods.repossessionMillis());
    }

    /** The ledger at purchase: owned, with the first cycle due one cycle from now. */
    public static Ledger afterPurchase(long nowMillis, Periods periods) {
        // Built from available(), so debt, prepaid cycles, pause and other deadlines start at
        // zero.
        return Ledger.available()
                .withState(PlotState.OWNED)
                .withNextUpkeepDue(nowMillis + periods.cycleMillis());
    }

    /** The bronze for paying the debt plus {@code additionalCycles} in advance; {@code -1} when it saturates. */
    public static long manualPaymentBronze(Ledger ledger, long upkeepBronze, long additionalCycles) {
        if (additionalCycles < 0) {
            throw new IllegalArgumentException("Cycles may not be negative: " + additionalCycles);
        }
        long extra = CoinArithmetic.saturatingMultiply(upkeepBronze, additionalCycles);
        long total = CoinArithmetic.saturatingAdd(ledger.debtBronze(), extra);
        // A real total of exactly Long.MAX_VALUE also returns -1. Example: debt 50, upkeep 20, 3
        // cycles gives 110.
        return total == Long.MAX_VALUE ? -1L : total;
    }

    /**
     * How many cycles {@code offeredBronze} buys once the debt is settled: {@code -1} when it does not cover
     * the debt, {@code 0} when the upkeep is not positive.
     */
    public static long cyclesCoveredBy(Ledger ledger, long upkeepBronze, long offeredBronze) {
        return cyclesCoveredBy(ledger.debtBronze(), upkeepBronze, offeredBronze);
    }

    /** {@link #cyclesCoveredBy(Ledger, long, long)} with the debt given explicitly. */
    public static long cyclesCoveredBy(long debtBronze, long upkeepBronze, long offeredBronze) {
        // Offered 100 with debt 30 and upkeep 20 buys 3 cycles, 10 left over; less than the debt
        // gives -1.
        if (offeredBronze < debtBronze) {
            return -1L;
        }
        // A non-positive upkeep returns 0, which also avoids dividing by zero.
        return upkeepBronze <= 0 ? 0L : (offeredBronze - debtBronze) / upkeepBronze;
    }

    /** Whether upkeep can be paid manually: owned, grace or frozen. */
    public static boolean acceptsManualPayment(Ledger ledger) {
        return ledger.isOwnedLifecycle();
    }

    /**
     * The ledger after a manual payment: debt and deadlines clear, the plot returns to OWNED and
     * {@code additionalCycles} are added to the prepaid cycles (capped at {@link Integer#MAX_VALUE}). A due date
     * that is not in the future is moved one cycle from now.
     */
    public static Ledger afterManualPayment(Ledger ledger, long additionalCycles, long nowMillis, Periods periods) {
        if (!acceptsManualPayment(ledger)) {
            throw new IllegalStateException(
                    "Upkeep cannot be paid in state " + ledger.state());
        }
        // Summed in long, then capped: 2,147,483,600 prepaid plus 100 stays at Integer.MAX_VALUE.
        long prePaid = CoinArithmetic.saturatingAdd(ledger.prePaidCycles(), additionalCycles);
        // A future due date is kept, so paying early does not shift the schedule.
        long nextDue = ledger.nextUpkeepDueMillis() > nowMillis
                ? ledger.nextUpkeepDueMillis()
                : nowMillis + periods.cycleMillis();
        return ledger.withState(PlotState.OWNED)
                .withDebt(0L)
                .withPrePaidCycles((int) Math.min(Integer.MAX_VALUE, prePaid))
                .withGraceEnds(0L)
                .withFrozenEnds(0L)
                .withNextUpkeepDue(nextDue);
    }

    /** Whether a vacation can be applied: owned or in grace. */
    public static boolean acceptsVacation(Ledger ledger) {
        return ledger.state() == PlotState.OWNED || ledger.state() == PlotState.GRACE;
    }

    /**
     * The ledger after a vacation of {@code days}: the pause is extended from the later of now and the current
     * pause end, and the set due and grace deadlines are pushed back by the same duration.
     */
    public static Ledger afterVacation(Ledger ledger, int days, long nowMillis) {
        if (!acceptsVacation(ledger)) {
            throw new IllegalStateException("Vacation cannot be applied in state " + ledger.state());
        }
        // Negative days throw inside daysToMillis.
        long addedMillis = daysToMillis(days);
        // Pauses stack: ten days left plus a 5-day vacation ends 15 days from now, not 5.
        long pauseStart = Math.max(ledger.vacationPausedUntilMillis(), nowMillis);
        Ledger paused = ledger.withVacationPausedUntil(pauseStart + addedMillis);
        // Zero deadlines stay zero, so an unset deadline never becomes a real instant.
        if (ledger.nextUpkeepDueMillis() != 0L) {
            paused = paused.withNextUpkeepDue(ledger.nextUpkeepDueMillis() + addedMillis);
        }
        return ledger.graceEndsMillis() != 0L
                ? paused.withGraceEnds(ledger.graceEndsMillis() + addedMillis)
                : paused;
    }
}
