// Stand-in for net.minecraftforge.server.permission.events.PermissionGatherEvent (not served by any registry): only the members the mod calls.
package net.minecraftforge.server.permission.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.server.permission.nodes.PermissionNode;

public class PermissionGatherEvent extends Event {
    @Override
    public boolean isCancelable() {
        return false;
    }

    /** Posted on the game bus so mods hand in the permission nodes they use. */
    public static class Nodes extends PermissionGatherEvent {
        private final List<PermissionNode<?>> nodes = new ArrayList<>();

        public void addNodes(PermissionNode<?>... toAdd) {
            for (PermissionNode<?> node : toAdd) {
                for (PermissionNode<?> known : nodes) {
                    if (known.getNodeName().equals(node.getNodeName())) {
                        throw new IllegalArgumentException("Permission node registered twice: " + node);
                    }
                }
                nodes.add(node);
            }
        }

        public List<PermissionNode<?>> getNodes() {
            return Collections.unmodifiableList(nodes);
        }
    }
}
