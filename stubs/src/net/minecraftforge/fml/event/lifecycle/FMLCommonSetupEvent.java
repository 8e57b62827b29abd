// Stand-in for net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent (not served by any registry): only the members the mod calls.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
