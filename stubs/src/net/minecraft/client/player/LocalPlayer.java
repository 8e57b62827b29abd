// Stand-in for net.minecraft.client.player.LocalPlayer (not served by any registry): the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.level.Level;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    public LocalPlayer(Level level, GameProfile profile) {
        super(level, profile);
    }
}
