// Stand-in for net.minecraftforge.common.util.FakePlayer (not served by any registry): only the members the mod calls.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;

/** A server player with no client behind it, used by machines that act as a player. */
public class FakePlayer extends net.minecraft.server.level.ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.m_142572_(), level, profile);
    }
}
