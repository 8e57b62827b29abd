/*
 * Builds the client-side Forge config spec in a static initializer: a render section with the
 * boundary draw distance, stripe thickness and per-state hex colours, and a debug section with one
 * flag. parseColorHex turns those colour strings into RGB ints for the boundary renderer.
 */
package com.bralevo.masuplots.common.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class MasuPlotsClientConfig {
    private MasuPlotsClientConfig() {}

    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.IntValue BOUNDARY_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue GROUND_STRIPE_THICKNESS;
    public static final ForgeConfigSpec.ConfigValue<String> COLOR_AVAILABLE;
    public static final ForgeConfigSpec.ConfigValue<String> COLOR_OWNED;
    public static final ForgeConfigSpec.ConfigValue<String> COLOR_GRACE;
    public static final ForgeConfigSpec.ConfigValue<String> COLOR_FROZEN;
    public static final ForgeConfigSpec.ConfigValue<String> COLOR_REPOSSESSED;

    public static final ForgeConfigSpec.BooleanValue GUI_DEBUG;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment("Boundary rendering").push("render");
        // Added to a plot's larger AABB side to give the distance the renderer uses to cull whole
        // plots around the camera.
        BOUNDARY_DISTANCE = b.defineInRange("boundary_distance", 24, 1, 256);
        // Full stripe width in blocks; the renderer halves it and offsets each side of an edge by
        // that half.
        GROUND_STRIPE_THICKNESS = b.defineInRange("ground_stripe_thickness", 0.06, 0.001, 1.0);
        COLOR_AVAILABLE = b.define("color_available", "D5A850");
        COLOR_OWNED = b.define("color_owned", "FFD97A");
        COLOR_GRACE = b.define("color_grace", "F0B446");
        COLOR_FROZEN = b.define("color_frozen", "B86840");
        COLOR_REPOSSESSED = b.define("color_repossessed", "B84040");
        b.pop();

        // GUI developer tools.
        b.comment("GUI developer tools").push("debug");
        GUI_DEBUG = b.comment("Enables the /masuplotskit preview command and the on-screen layout checks (labels at least 3 px",
                                "from borders and hairlines, no overlapping labels, nothing off screen). Always on in a dev environment.")
                .define("gui_debug", false);
        b.pop();

        SPEC = b.build();
    }

    public static int parseColorHex(String hex) {
        try {
            // A '#' is stripped first, so "#D5A850" and "D5A850" both give 0xD5A850, which the
            // renderer splits into r 213, g 168, b 80.
            return Integer.parseInt(hex.replace("#", ""), 16);
        } catch (NumberFormatException e) {
            // Text that is not hex, or hex too large for an int such as "FFFFFFFF", falls back to
            // white.
            return 0xFFFFFF;
        }
    }
}
