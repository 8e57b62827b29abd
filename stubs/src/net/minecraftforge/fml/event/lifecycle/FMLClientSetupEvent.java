// Stand-in for net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent (not served by any registry): only the members the mod calls.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
