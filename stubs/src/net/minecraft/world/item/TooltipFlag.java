// Stand-in for net.minecraft.world.item.TooltipFlag (not served by any registry): only the members the mod calls.
package net.minecraft.world.item;

public interface TooltipFlag {

    public static enum Default implements TooltipFlag {
        NORMAL,
        ADVANCED;

    }
}
