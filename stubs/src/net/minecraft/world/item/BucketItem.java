// Stand-in for net.minecraft.world.item.BucketItem (not served by any registry): only the members the mod calls.
package net.minecraft.world.item;

public class BucketItem extends Item {
    private final Object fluid;

    /** fluid: the fluid this bucket holds (Fluids.f_76191_ for an empty bucket). */
    public BucketItem(Object fluid, Item.Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    /** The fluid held (Forge accessor). */
    public Object getFluid() { return fluid; }
}
