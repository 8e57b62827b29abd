// Stand-in for net.minecraftforge.network.NetworkDirection (not served by any registry): only the members the mod calls.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER, PLAY_TO_CLIENT;

}
