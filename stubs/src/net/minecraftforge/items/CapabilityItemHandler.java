// Stand-in for net.minecraftforge.items.CapabilityItemHandler (not served by any registry): only the members the mod calls.
package net.minecraftforge.items;

import net.minecraftforge.common.capabilities.Capability;

public class CapabilityItemHandler {
    public static final Capability<IItemHandler> ITEM_HANDLER_CAPABILITY = new Capability<>("IItemHandler");

    private CapabilityItemHandler() {
    }
}
