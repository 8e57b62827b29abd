// Stand-in for net.minecraft.server.players.GameProfileCache (not served by any registry): profiles of every player seen.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Keeps profiles in memory only, never in a file as Minecraft does.
 */
public class GameProfileCache {
    private final Map<UUID, GameProfile> byId = new LinkedHashMap<>();

    public void add(GameProfile profile) {
        byId.put(profile.getId(), profile);
    }

    public Optional<GameProfile> m_11002_(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Optional<GameProfile> get(String name) {
        return byId.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst();
    }
}
