// Stand-in for net.minecraft.client.resources.model.BakedModel (not served by any registry): only the members the mod calls.
package net.minecraft.client.resources.model;

public interface BakedModel {
    // usesBlockLight
    boolean m_7547_();
}
