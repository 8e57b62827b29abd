// Stand-in for net.minecraft.world.item.TooltipFlag (not served by any registry): only the members the mod calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    /** True for advanced (F3+H) tooltips. */
    boolean m_7050_();

    public static enum Default implements TooltipFlag {
        NORMAL,
        ADVANCED;

        @Override
        public boolean m_7050_() {
            return this == ADVANCED;
        }
    }
}
