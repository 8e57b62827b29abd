// Stand-in for net.minecraft.world.InteractionResult (not served by any registry): only the members the mod calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL;

}
