// Stand-in for Forge's registration phase event (RegistryEvent.Register): the host posts one on the mod bus.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/** Posted once on the mod event bus after mod construction; every DeferredRegister fills its registry then. */
public class RegisterEvent extends Event {
    @Override
    public boolean isCancelable() {
        return false;
    }
}
