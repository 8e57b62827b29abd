// Stand-in for net.minecraft.server.level.ServerPlayerGameMode (not served by any registry): a player's game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType m_9290_() { return gameMode; }

    public void setGameModeForPlayer(GameType mode) { this.gameMode = mode; }

    public ServerPlayer getPlayer() { return player; }
}
