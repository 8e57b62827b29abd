// Stand-in for net.minecraftforge.fml.loading.FMLEnvironment (not served by any registry): only the members the mod calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    // The host plays an integrated (client + server) game; a host may set these before loading the mod.
    public static Dist dist = Dist.CLIENT;
    public static boolean production = true;

    private FMLEnvironment() {
    }
}
