// Stand-in for net.minecraft.world.level.block.JukeboxBlock (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class JukeboxBlock extends Block {
    /** HAS_RECORD */
    public static final BooleanProperty f_54254_ = BlockStateProperties.HAS_RECORD;

    public JukeboxBlock(ResourceLocation id) {
        super(id, f_54254_);
    }
}
