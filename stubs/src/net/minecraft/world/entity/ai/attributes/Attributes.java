// Stand-in for net.minecraft.world.entity.ai.attributes.Attributes (not served by any registry): only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    /** Maximum health. */
    public static final Attribute f_22276_ = new Attribute("generic.max_health", 20.0D);
    /** Movement speed. */
    public static final Attribute f_22279_ = new Attribute("generic.movement_speed", 0.7D);
}
