// Stand-in for net.minecraft.world.entity.animal.horse.AbstractChestedHorse (not served by any registry): only the members the mod calls.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.CapabilityItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;

/** A donkey, mule or llama, which can carry a chest. Slot 0 saddle, 1 armour, 2.. chest. */
public abstract class AbstractChestedHorse extends Mob {
    private final SimpleContainer inventory = new SimpleContainer(2 + 15);
    private boolean chest;

    protected AbstractChestedHorse(EntityType<? extends AbstractChestedHorse> type, Level level) {
        super(type, level);
    }

    /** True when a chest is attached. */
    public boolean m_30502_() { return chest; }

    @Override
    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        if (cap == CapabilityItemHandler.ITEM_HANDLER_CAPABILITY) {
            return (LazyOptional<T>) LazyOptional.of(() -> new InvWrapper(inventory));
        }
        return super.getCapability(cap);
    }
}
