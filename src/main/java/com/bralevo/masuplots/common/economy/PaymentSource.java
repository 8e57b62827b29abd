package com.bralevo.masuplots.common.economy;

/**
 * Where a player's payment can be pulled from. The configured payment order
 * is a list over these constants.
 *
 * <ul>
 *   <li>{@link #LIGHTMANS_WALLET} -- the player's Lightman's Currency wallet.</li>
 *   <li>{@link #VH_COIN_POUCH} -- a Vault Hunters coin pouch.</li>
 *   <li>{@link #INVENTORY_COINS} -- loose Vault Hunters coin stacks in the
 *       player's inventory.</li>
 * </ul>
 *
 * <p>{@link #fromConfigKey(String)} matches the config keys
 * ({@code "lightmans_wallet"}, {@code "vh_coin_pouch"},
 * {@code "inventory_coins"}).
 */
public enum PaymentSource {
    /**
     * These strings must match the config entries, and renaming one stops old configs resolving to
     * it.
     */
    LIGHTMANS_WALLET("lightmans_wallet"),
    VH_COIN_POUCH("vh_coin_pouch"),
    INVENTORY_COINS("inventory_coins");

    private final String configKey;

    PaymentSource(String configKey) {
        this.configKey = configKey;
    }

    /**
     * Look up a {@link PaymentSource} by its config-key string (case-insensitive
     * match against the snake_case keys above). Returns {@code null} when the
     * key isn't known.
     *
     * @param key the config-key string (case-insensitive); may be {@code null}
     */
    public static PaymentSource fromConfigKey(String key) {
        // Null and unknown keys both give null, so callers must check for it before use.
        if (key == null) {
            return null;
        }
        for (PaymentSource source : values()) {
            // Case-insensitive, so "VH_COIN_POUCH" also resolves.
            if (source.configKey.equalsIgnoreCase(key)) {
                return source;
            }
        }
        return null;
    }
}
