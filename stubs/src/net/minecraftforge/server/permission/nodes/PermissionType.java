// Stand-in for net.minecraftforge.server.permission.nodes.PermissionType (not served by any registry): the value type of a node.
package net.minecraftforge.server.permission.nodes;

public final class PermissionType<T> {
    private final Class<T> typeToken;
    private final String typeName;

    public PermissionType(Class<T> typeToken, String typeName) {
        this.typeToken = typeToken;
        this.typeName = typeName;
    }

    public Class<T> typeToken() {
        return typeToken;
    }

    public String typeName() {
        return typeName;
    }
}
