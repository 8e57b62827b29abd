package com.bralevo.masuplots.common.economy;

/**
 * A non-negative amount of money denominated in bronze, the smallest currency
 * unit.
 */
public final class MoneyAmount {

    /** Zero, the identity element of this currency (no allocation per call site). */
    public static final MoneyAmount ZERO = new MoneyAmount(0);

    /**
     * Final and never reassigned, so instances are immutable and ZERO can be shared.
     */
    private final long bronzeUnits;

    /** @throws IllegalArgumentException for negative amounts */
    public MoneyAmount(long bronzeUnits) {
        // This is the only constructor, so every instance, ZERO included, is non-negative.
        if (bronzeUnits < 0) {
            throw new IllegalArgumentException("MoneyAmount may not be negative: " + bronzeUnits);
        }
        this.bronzeUnits = bronzeUnits;
    }

    /** Factory for explicit "bronze" naming. */
    public static MoneyAmount ofBronze(long bronze) {
        return new MoneyAmount(bronze);
    }

    /** @return the amount in bronze */
    public long getBronzeUnits() {
        return bronzeUnits;
    }

    /**
     * SATURATING addition: overflow clamps to {@link Long#MAX_VALUE} instead of
     * wrapping into a negative amount.
     */
    public MoneyAmount add(MoneyAmount other) {
        long sum;
        try {
            // Both operands are non-negative, so overflow can only go upward, and clamping to MAX
            // keeps the invariant.
            sum = Math.addExact(this.bronzeUnits, other.bronzeUnits);
        } catch (ArithmeticException overflow) {
            sum = Long.MAX_VALUE;
        }
        return new MoneyAmount(sum);
    }

    /** @return true for the zero amount */
    public boolean isZero() {
        return bronzeUnits == 0L;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode use only the amount, so separate instances of equal value compare
        // equal.
        if (this == o) return true;
        if (!(o instanceof MoneyAmount)) return false;
        return ((MoneyAmount) o).bronzeUnits == this.bronzeUnits;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(bronzeUnits);
    }

    @Override
    public String toString() {
        return bronzeUnits + " bronze";
    }
}
