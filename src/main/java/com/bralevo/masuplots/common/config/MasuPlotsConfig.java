/*
 * Declares the server-side Forge config spec for plot rules. One builder pass in the static
 * initializer defines every value, grouping them into named sections with push and pop, and the
 * finished spec is stored in SPEC. Each value field is final and assigned inside that block, and
 * its get call reads what the loaded config holds. getResolvedPaymentOrder turns the payment_order
 * strings into PaymentSource values. It drops unknown keys and repeats, and it falls back to every
 * source when none is left.
 */
package com.bralevo.masuplots.common.config;

import com.bralevo.masuplots.common.economy.PaymentSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class MasuPlotsConfig {
    /**
     * Holds only static state, so it is never instantiated.
     */
    private MasuPlotsConfig() {}

    /**
     * Assigned last, from b.build(), once every value below has been defined on the same builder.
     */
    public static final ForgeConfigSpec SPEC;

    // ---- Master switch ----
    public static final ForgeConfigSpec.BooleanValue ENABLED;

    // ---- Hub world ----
    public static final ForgeConfigSpec.ConfigValue<String> HUB_DIMENSION_KEY;
    public static final ForgeConfigSpec.BooleanValue IS_TRADE_HUB;
    public static final ForgeConfigSpec.ConfigValue<String> HUB_SERVER_NAME;

    // ---- Plot vertical bounds ----
    public static final ForgeConfigSpec.IntValue DIG_DEPTH;
    public static final ForgeConfigSpec.IntValue BUILD_HEIGHT;
    public static final ForgeConfigSpec.IntValue MAX_PIECES_PER_PLOT;
    public static final ForgeConfigSpec.IntValue MAX_PIECE_HEIGHT;

    // ---- Ownership ----
    public static final ForgeConfigSpec.IntValue PLOT_CAP;
    public static final ForgeConfigSpec.IntValue TRUSTED_CAP;

    // ---- Upkeep ----
    public static final ForgeConfigSpec.BooleanValue UPKEEP_ENABLED;
    public static final ForgeConfigSpec.IntValue UPKEEP_CYCLE_DAYS;
    public static final ForgeConfigSpec.IntValue GRACE_PERIOD_DAYS;
    public static final ForgeConfigSpec.IntValue FROZEN_PERIOD_DAYS;
    public static final ForgeConfigSpec.IntValue REPOSSESSION_WINDOW_DAYS;
    public static final ForgeConfigSpec.DoubleValue DEFAULT_UPKEEP_FRACTION;
    public static final ForgeConfigSpec.IntValue WARNING_HOURS_BEFORE_DUE;

    // ---- Vacation ----
    public static final ForgeConfigSpec.IntValue VACATION_TOKEN_MAX_DAYS;

    // ---- Economy: payment source fallback order ----
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> PAYMENT_ORDER;

    // ---- Plot signage / hologram integration ----
    public static final ForgeConfigSpec.BooleanValue USE_MASU_HOLOGRAMS;
    public static final ForgeConfigSpec.IntValue HOLOGRAM_HEIGHT_OFFSET;

    // ---- Interaction whitelists (regex matched against block registry names) ----
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> VISITOR_INTERACTABLE_BLOCKS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> PUBLIC_INTERACTABLE_BLOCKS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> VISITOR_DENIED_BLOCKS;

    // ---- Plot teleports ----
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> TELEPORT_FROM_DIMENSIONS;

    // ---- /stores shop list ----
    public static final ForgeConfigSpec.IntValue FAVORITES_CAP;

    // ---- Browser preview camera ----
    public static final ForgeConfigSpec.IntValue PREVIEW_CAMERA_HEIGHT_BLOCKS;
    public static final ForgeConfigSpec.IntValue PREVIEW_DOLLY_MILLIS;

    // ---- Damage rules ----
    public static final ForgeConfigSpec.BooleanValue DAMAGE_DISABLE_OUTSIDE_PLOTS;

    // ---- Per-plot physical flags (PvP, mob spawning) ----
    public static final ForgeConfigSpec.BooleanValue ALLOW_PER_PLOT_PVP_FLAG;
    public static final ForgeConfigSpec.BooleanValue ALLOW_PER_PLOT_MOBS_FLAG;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Defined before any push, so its path is the top-level key enabled. Its default of false
        // leaves the mod off until a server turns it on.
        ENABLED = b.comment("Master switch. Set to false to disable the entire mod on this server.")
                .define("enabled", false);

        // Each push nests the following keys under its name, for example hub.hub_dim here. Each
        // push in this block has a matching pop before the next section opens, so no section leaks
        // into the next.
        b.comment("Hub world configuration").push("hub");

        HUB_DIMENSION_KEY = b
            .comment("Dimension holding the plots on the trade hub (is_trade_hub = true). Ignored on",
                     "every other backend. Format: namespace:path")
            .define("hub_dim", "minecraft:overworld");

        IS_TRADE_HUB = b.comment(
                "True on the single backend that hosts the player-plot world. Only that",
                "backend applies plot protection, gamemodes and hub damage rules in hub_dim,",
                "and publishes plot + wares snapshots to the cross-proxy Redis mirror.",
                "Every other backend leaves this false: hub_dim is ignored there and /stores",
                "reads the mirror via STORES_REQUEST. Exactly one server in the network may",
                "set this true; the proxy plugin rejects snapshots from any other backend.")
            .define("is_trade_hub", false);

        HUB_SERVER_NAME = b.comment(
                "Velocity backend name of the trade-hub server, used by /masuplots",
                "visit on non-hub backends to bounce the player to the right server",
                "via /npctravel. Must match the proxy's serverOwnership entry.")
            .define("hub_server_name", "hub");

        b.pop();

        b.comment("Plot vertical bounds").push("plot_bounds");
        // Range 0 to 256, so a piece may own no blocks below its surface. build_height, by
        // contrast, must be at least 1.
        DIG_DEPTH = b.comment(
                "Blocks below the surface of a ground piece (finalize_piece without a height) that owners own.",
                "Fixed per piece when it is finalized; changing it later does not move existing plots.")
            .defineInRange("dig_depth", 5, 0, 256);
        BUILD_HEIGHT = b.comment(
                "Blocks above the surface of a ground piece. Fixed per piece when it is finalized.")
            .defineInRange("build_height", 40, 1, 320);
        MAX_PIECES_PER_PLOT = b.comment(
                "Most pieces (ground pieces and floors) one plot may have; commit and floor add refuse more.")
            .defineInRange("max_pieces_per_plot", 8, 1, 64);
        // Bounds run from 1 to 384. Those bounds are separate from build_height's 1 to 320.
        MAX_PIECE_HEIGHT = b.comment(
                "Highest floor (finalize_piece <height>, floor height) in blocks, its floor layer included.")
            .defineInRange("max_piece_height", 40, 1, 384);
        b.pop();

        b.comment("Ownership rules").push("ownership");
        // Each player needs at least 1 plot. trusted_cap may be 0.
        PLOT_CAP = b.defineInRange("plot_cap", 3, 1, 1000);
        TRUSTED_CAP = b.defineInRange("trusted_cap", 5, 0, 1000);
        b.pop();

        b.comment("Upkeep cycle settings").push("upkeep");
        // The key name repeats the top-level master switch. The upkeep push scopes it to
        // upkeep.enabled, so the two are separate values.
        UPKEEP_ENABLED = b.define("enabled", true);
        // cycle_days must be at least 1. The grace, frozen and repossession periods below accept
        // 0.
        UPKEEP_CYCLE_DAYS = b.defineInRange("cycle_days", 7, 1, 365);
        GRACE_PERIOD_DAYS = b.defineInRange("grace_period_days", 3, 0, 365);
        FROZEN_PERIOD_DAYS = b.defineInRange("frozen_period_days", 7, 0, 365);
        REPOSSESSION_WINDOW_DAYS = b.defineInRange("repossession_window_days", 30, 0, 365);
        // Bounded to 0.0 through 1.0, so the default upkeep is never negative and never more than
        // the price.
        DEFAULT_UPKEEP_FRACTION = b.comment("default upkeep = fraction of price (e.g. 0.05 = 5%)")
            .defineInRange("default_upkeep_fraction", 0.05, 0.0, 1.0);
        WARNING_HOURS_BEFORE_DUE = b.comment(
                "Hours before a plot bills that its online owner gets a chat line and a toast,",
                "and the window in which the login summary lists a plot as due soon. 0 = no reminders.")
            .defineInRange("warning_hours_before_due", 24, 0, 720);
        b.pop();

        b.comment("Vacation token settings").push("vacation");
        VACATION_TOKEN_MAX_DAYS = b.defineInRange("token_max_days", 14, 1, 365);
        b.pop();

        b.comment("Economy / payment sources").push("economy");
        // Arrays.asList returns a fixed-size list, which serves only as the default value. Its
        // order is the default order in which sources are tried.
        List<String> defaultPaymentOrder = Arrays.asList(
            "lightmans_wallet",
            "vh_coin_pouch",
            "inventory_coins"
        );
        // The validator accepts an element only if it is a String whose fromConfigKey lookup is
        // non-null, so a misspelled key fails validation. The instanceof pattern binds s, so no
        // cast is needed.
        PAYMENT_ORDER = b.comment("Order in which payment sources are tried. Allowed: lightmans_wallet, vh_coin_pouch, inventory_coins")
            .defineList("payment_order", defaultPaymentOrder,
                e -> e instanceof String s && PaymentSource.fromConfigKey(s) != null);
        b.pop();

        b.comment("Plot signage / hologram integration").push("plot_signage");
        USE_MASU_HOLOGRAMS = b.define("use_masuholograms", true);
        // Unlike most ranges here, this one allows negatives, down to -64.
        HOLOGRAM_HEIGHT_OFFSET = b.defineInRange("hologram_height_offset", 1, -64, 256);
        b.pop();

        b.comment("Interaction whitelists -- regex patterns matched against block registry names").push("interactions");

        // The validators in this section check only that each entry is a String. The text is meant
        // as a regex over block registry names.
        VISITOR_INTERACTABLE_BLOCKS = b.comment(
                "Blocks non-owner visitors can right-click INSIDE OWNED/GRACE plots (e.g. shop vending machines).")
            .defineList("visitor_interactable_blocks",
                Collections.singletonList("lightmanscurrency:.*"),
                e -> e instanceof String);
        PUBLIC_INTERACTABLE_BLOCKS = b.comment(
                "Blocks anyone can right-click OUTSIDE plots in the hub commons (e.g. loot crates, public traders).")
            .defineList("public_interactable_blocks",
                Collections.singletonList("the_vault:.*"),
                e -> e instanceof String);
        // The pattern "lightmanscurrency:coinjar_.*" covers every block id that begins with
        // lightmanscurrency:coinjar_, so one entry matches all jar variants.
        VISITOR_DENIED_BLOCKS = b.comment(
                "Blocks visitors may never right-click, even when a whitelist above matches them.",
                "Covers Lightman's blocks that hold or mint money without an access check.")
            .defineList("visitor_denied_blocks",
                Arrays.asList(
                    "lightmanscurrency:coin_chest",
                    "lightmanscurrency:coinmint",
                    "lightmanscurrency:coinjar_.*",
                    "lightmanscurrency:piggy_bank",
                    "lightmanscurrency:sus_jar",
                    "lightmanscurrency:tax_block",
                    "lightmanscurrency:item_trader_interface"),
                e -> e instanceof String);
        b.pop();

        b.comment("Plot teleports").push("teleports");
        // Same String-only validator as the interaction lists; the default is empty.
        TELEPORT_FROM_DIMENSIONS = b.comment(
                "Plot home and shop teleports start only in hub_dim. Add regex patterns of",
                "other dimensions on this server that may also use them (never vault dimensions).")
            .defineList("allowed_source_dimensions", Collections.emptyList(),
                e -> e instanceof String);
        b.pop();

        b.comment("/stores shop list").push("stores");
        // Range 1 to 1024, with a default of 64.
        FAVORITES_CAP = b.comment("Most shops one player can favourite.")
            .defineInRange("favorites_cap", 64, 1, 1024);
        b.pop();

        b.comment("Browser preview camera").push("preview");
        // Range 10 to 320 blocks above referenceY.
        PREVIEW_CAMERA_HEIGHT_BLOCKS = b.comment(
                "How many blocks above the plot's referenceY the preview camera sits.")
            .defineInRange("camera_height_blocks", 60, 10, 320);
        // Range 0 to 10000 milliseconds.
        PREVIEW_DOLLY_MILLIS = b.comment(
                "Camera-tween duration in milliseconds. 0 = snap instantly.")
            .defineInRange("dolly_millis", 600, 0, 10000);
        b.pop();

        b.comment("Damage rules").push("damage");
        // Default is true.
        DAMAGE_DISABLE_OUTSIDE_PLOTS = b.comment("no fall/hunger/drowning damage outside owned plots in hub")
            .define("disable_outside_plots", true);
        b.pop();

        b.comment("Whether plot owners may enable PvP and mob spawning on their own plot").push("mobs_pvp");
        // Both per-plot flags default to true, so owners may toggle PvP and mob spawning unless a
        // server turns these off.
        ALLOW_PER_PLOT_PVP_FLAG = b.define("allow_per_plot_pvp_flag", true);
        ALLOW_PER_PLOT_MOBS_FLAG = b.define("allow_per_plot_mobs_flag", true);
        b.pop();

        // Every section above has been popped by this point, so the spec is built from the root
        // level.
        SPEC = b.build();
    }

    /**
     * Resolves the configured key strings into PaymentSource values in list order. It re-reads
     * PAYMENT_ORDER on each call, so a reloaded config takes effect on the next call.
     */
    public static List<PaymentSource> getResolvedPaymentOrder() {
        List<PaymentSource> result = new ArrayList<>();
        for (String key : PAYMENT_ORDER.get()) {
            PaymentSource src = PaymentSource.fromConfigKey(key);
            // The null check drops keys that fromConfigKey does not know. The contains check keeps
            // only the first occurrence, so ["inventory_coins", "lightmans_wallet",
            // "inventory_coins"] resolves to the inventory_coins source followed by the
            // lightmans_wallet source.
            if (src != null && !result.contains(src)) result.add(src);
        }
        // Reached when the list is empty or none of its keys is known. Callers then still get
        // every source rather than an empty order.
        if (result.isEmpty()) {
            // Falls back to every PaymentSource in declaration order, wrapped so callers cannot
            // change it.
            return Collections.unmodifiableList(Arrays.asList(PaymentSource.values()));
        }
        // On this path each call returns a freshly built ArrayList, unlike the unmodifiable
        // fallback list.
        return result;
    }
}
