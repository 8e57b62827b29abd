// Stand-in for net.minecraft.world.entity.ai.attributes.Attribute (not served by any registry): a named attribute with a default.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String id;
    private final double defaultValue;

    public Attribute(String id, double defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public String getId() { return id; }

    @Override
    public String toString() { return id; }
}
