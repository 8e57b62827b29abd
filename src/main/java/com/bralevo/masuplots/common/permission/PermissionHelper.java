/*
 * Declares four boolean permission nodes in the masuplots namespace, each defaulting to whether a
 * present player passes m_20310_ at DEFAULT_OP_LEVEL. onGatherNodes hands all four to the gather
 * event so the permission handler knows them, and hasPermission resolves a node for a player
 * through PermissionAPI.
 */
package com.bralevo.masuplots.common.permission;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.server.permission.PermissionAPI;
import net.minecraftforge.server.permission.events.PermissionGatherEvent;
import net.minecraftforge.server.permission.nodes.PermissionNode;
import net.minecraftforge.server.permission.nodes.PermissionTypes;

public final class PermissionHelper {
    private static final int DEFAULT_OP_LEVEL = 2;

    public static final PermissionNode<Boolean> BYPASS_GAMEMODE = opLevelNode("bypass.gamemode");
    public static final PermissionNode<Boolean> BYPASS_PROTECTION = opLevelNode("bypass.protection");
    public static final PermissionNode<Boolean> PLOT_CAP_BYPASS = opLevelNode("plotcap.bypass");
    public static final PermissionNode<Boolean> ADMIN = opLevelNode("admin");

    private PermissionHelper() {
    }

    /**
     * The default resolver returns false when it gets no player object, so only a present player
     * can pass the level 2 check.
     */
    private static PermissionNode<Boolean> opLevelNode(String nodeName) {
        return new PermissionNode<>("masuplots", nodeName, PermissionTypes.BOOLEAN,
                (player, playerId, context) -> player != null && player.m_20310_(DEFAULT_OP_LEVEL));
    }

    public static void onGatherNodes(PermissionGatherEvent.Nodes event) {
        event.addNodes(BYPASS_GAMEMODE, BYPASS_PROTECTION, PLOT_CAP_BYPASS, ADMIN);
    }

    /**
     * Null and FakePlayer callers get false before PermissionAPI is asked, so a FakePlayer is
     * denied however the node would resolve.
     */
    public static boolean hasPermission(ServerPlayer player, PermissionNode<Boolean> node) {
        if (player == null || player instanceof FakePlayer) {
            return false;
        }
        return PermissionAPI.getPermission(player, node);
    }
}
