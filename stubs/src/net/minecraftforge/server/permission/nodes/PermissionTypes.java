// Stand-in for net.minecraftforge.server.permission.nodes.PermissionTypes (not served by any registry): only the members the mod calls.
package net.minecraftforge.server.permission.nodes;

public class PermissionTypes {
    public static final PermissionType<Boolean> BOOLEAN = new PermissionType<>(Boolean.class, "boolean");

    private PermissionTypes() {
    }
}
