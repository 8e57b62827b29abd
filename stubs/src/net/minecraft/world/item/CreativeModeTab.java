// Stand-in for net.minecraft.world.item.CreativeModeTab (not served by any registry): only the members the mod calls.
package net.minecraft.world.item;

public class CreativeModeTab {
    public static final CreativeModeTab f_40753_ = new CreativeModeTab("misc");
    public static final CreativeModeTab f_40756_ = new CreativeModeTab("tools");

    private final String label;

    public CreativeModeTab(String label) {
        this.label = label;
    }

}
