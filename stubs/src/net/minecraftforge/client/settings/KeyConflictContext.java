// Stand-in for net.minecraftforge.client.settings.KeyConflictContext (not served by any registry): only the members the mod calls.
package net.minecraftforge.client.settings;

public enum KeyConflictContext {
    UNIVERSAL,
    GUI,
    IN_GAME
}
