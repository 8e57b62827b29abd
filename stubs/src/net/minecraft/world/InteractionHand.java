// Stand-in for net.minecraft.world.InteractionHand (not served by any registry): only the members the mod calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
