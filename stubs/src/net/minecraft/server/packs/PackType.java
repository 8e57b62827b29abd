// Stand-in for net.minecraft.server.packs.PackType (not served by any registry): only the members the mod calls.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES,
    SERVER_DATA
}
