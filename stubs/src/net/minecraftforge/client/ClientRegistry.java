// Stand-in for net.minecraftforge.client.ClientRegistry (not served by any registry): key mapping registration.
package net.minecraftforge.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public class ClientRegistry {
    // Adds the mapping to the client options, where the host finds it.
    public static void registerKeyBinding(KeyMapping key) {
        Minecraft.m_91087_().f_91066_.keyMappings.add(key);
    }
}
