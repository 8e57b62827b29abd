// Stand-in for net.minecraft.world.level.block.Blocks (not served by any registry): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.Fluids;

/** The vanilla blocks a host can place (all registered by id, see Block.byId). */
public class Blocks {
    /** AIR */
    public static final Block f_50016_ = new Block(id("air"), false);
    public static final Block CAVE_AIR = new Block(id("cave_air"), false);
    /**
     * Water and lava carry no LEVEL property here, unlike the game's LiquidBlock.
     */
    public static final Block WATER = new Block(id("water"), false).withFluid(Fluids.f_76193_);
    public static final Block LAVA = new Block(id("lava"), false).withFluid(Fluids.f_76195_);
    public static final Block STONE = new Block(id("stone"));
    public static final Block DIRT = new Block(id("dirt"));
    public static final Block GRASS_BLOCK = new Block(id("grass_block"));
    /**
     * Logs, wheat and farmland lack the game's axis, age and moisture properties.
     */
    public static final Block FARMLAND = new Block(id("farmland"));
    public static final Block SAND = new Block(id("sand"));
    public static final Block GRAVEL = new Block(id("gravel"));
    public static final Block OAK_PLANKS = new Block(id("oak_planks"));
    public static final Block OAK_LOG = new Block(id("oak_log"));
    public static final Block OAK_LEAVES = new Block(id("oak_leaves"));
    public static final Block OAK_SAPLING = new Block(id("oak_sapling"), false);
    public static final Block WHEAT = new Block(id("wheat"), false);
    public static final Block TORCH = new Block(id("torch"), false);
    /**
     * The door lacks the game's OPEN, HINGE and POWERED, and the bed its OCCUPIED.
     */
    public static final Block OAK_DOOR = new Block(id("oak_door"), BlockStateProperties.f_61401_, BlockStateProperties.HORIZONTAL_FACING);
    public static final Block RED_BED = new Block(id("red_bed"), BlockStateProperties.f_61391_, BlockStateProperties.HORIZONTAL_FACING);
    public static final Block TALL_GRASS = new Block(id("tall_grass"), false, BlockStateProperties.f_61401_);
    /**
     * Pistons carry only FACING here, without the game's EXTENDED.
     */
    public static final Block PISTON = new Block(id("piston"), BlockStateProperties.FACING);
    /** STICKY_PISTON */
    public static final Block f_50032_ = new Block(id("sticky_piston"), BlockStateProperties.FACING);
    public static final Block CHEST = new ChestBlock(id("chest")).withBlockEntity(ChestBlockEntity::new);
    public static final Block HOPPER = new HopperBlock(id("hopper")).withBlockEntity(HopperBlockEntity::new);
    public static final Block DISPENSER = new DispenserBlock(id("dispenser"));
    public static final Block JUKEBOX = new JukeboxBlock(id("jukebox")).withBlockEntity(JukeboxBlockEntity::new);
    public static final Block LECTERN = new LecternBlock(id("lectern")).withBlockEntity(LecternBlockEntity::new);
    /**
     * The campfire lacks the game's LIT, SIGNAL_FIRE and WATERLOGGED.
     */
    public static final Block CAMPFIRE = new Block(id("campfire"), BlockStateProperties.HORIZONTAL_FACING).withBlockEntity(CampfireBlockEntity::new);
    public static final Block VINE = new VineBlock(id("vine"));
    public static final Block BAMBOO = new BambooBlock(id("bamboo"));
    public static final Block MELON_STEM = new StemBlock(id("melon_stem"));
    public static final Block BAMBOO_SAPLING = new BambooSaplingBlock(id("bamboo_sapling"));
    public static final Block KELP = new GrowingPlantHeadBlock(id("kelp"));

    static {
        RED_BED.withDefaultState(RED_BED.m_49966_().m_61124_(BlockStateProperties.f_61391_, BedPart.FOOT));
        OAK_DOOR.withDefaultState(OAK_DOOR.m_49966_().m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.LOWER));
        TALL_GRASS.withDefaultState(TALL_GRASS.m_49966_().m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.LOWER));
        CHEST.withDefaultState(CHEST.m_49966_().m_61124_(ChestBlock.FACING, Direction.NORTH));
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("minecraft", path);
    }
}
