// Stand-in for net.minecraftforge.server.permission.PermissionAPI (not served by any registry): only the members the mod calls.
package net.minecraftforge.server.permission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.server.permission.events.PermissionGatherEvent;
import net.minecraftforge.server.permission.nodes.PermissionNode;

/** Answers node queries with each node's default resolver (e.g. op level checks). */
public final class PermissionAPI {
    private static List<PermissionNode<?>> nodes;

    private PermissionAPI() {
    }

    /** Posts PermissionGatherEvent.Nodes on the game bus and keeps the nodes; the host calls it at server start. */
    public static void initializePermissionAPI() {
        PermissionGatherEvent.Nodes event = new PermissionGatherEvent.Nodes();
        MinecraftForge.EVENT_BUS.post(event);
        nodes = new ArrayList<>(event.getNodes());
    }

    public static List<PermissionNode<?>> getRegisteredNodes() {
        if (nodes == null) initializePermissionAPI();
        return Collections.unmodifiableList(nodes);
    }

    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, Object... context) {
        if (!getRegisteredNodes().contains(node)) {
            throw new IllegalStateException("Permission node " + node + " was not registered in PermissionGatherEvent.Nodes");
        }
        return node.getDefaultResolver().resolve(player, player.m_142081_(), context);
    }
}
