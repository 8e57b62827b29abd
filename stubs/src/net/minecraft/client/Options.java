// Stand-in for net.minecraft.client.Options (not served by any registry): the options the mod reads plus key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    // advancedItemTooltips
    public boolean f_92125_;

    /** Key mappings registered through ClientRegistry. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}
