// Stand-in for com.mojang.blaze3d.platform.GlStateManager (not served by any registry): only the members the mod calls.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static enum DestFactor { ZERO, ONE, ONE_MINUS_SRC_ALPHA }

    public static enum SourceFactor { ZERO, ONE, SRC_ALPHA }
}
