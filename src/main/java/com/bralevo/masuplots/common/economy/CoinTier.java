package com.bralevo.masuplots.common.economy;

/**
 * One kind of coin: its item id and how much one is worth in bronze.
 */
public record CoinTier(String itemId, long bronzeValue) {

    public CoinTier {
        // Both checks guard CoinArithmetic, which divides by bronzeValue when planning and
        // splitting.
        if (itemId == null || itemId.isEmpty()) {
            throw new IllegalArgumentException("CoinTier needs an item id");
        }
        if (bronzeValue <= 0) {
            throw new IllegalArgumentException("CoinTier " + itemId + " needs a positive value, got " + bronzeValue);
        }
    }
}
