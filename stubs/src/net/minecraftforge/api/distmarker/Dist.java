// Stand-in for net.minecraftforge.api.distmarker.Dist (not served by any registry): only the members the mod calls.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }

}
