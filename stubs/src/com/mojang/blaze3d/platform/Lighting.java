// Stand-in for com.mojang.blaze3d.platform.Lighting (not served by any registry): lighting setup, nothing to do here.
package com.mojang.blaze3d.platform;

public class Lighting {
    // setupForFlatItems
    public static void m_84930_() {
    }

    // setupFor3DItems
    public static void m_84931_() {
    }
}
