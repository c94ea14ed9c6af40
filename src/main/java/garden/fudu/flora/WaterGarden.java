/*
 * Registers the pond plants, stepping stones and their items, and registers plant items as
 * compostables once the blocks exist. Provides the helpers that decide where pond plants may
 * appear: a seeded 3 by 3 grid, a spacing check and a placement routine. These helpers are shared
 * by natural spreading and by the cut-flower lookup for bloomed plants.
 */
package garden.fudu.flora;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraftforge.registries.RegistryObject;

public final class WaterGarden {
    /**
     * Names that get a PondPlantItem and a cut-flower item. The two lotus names are listed here
     * but still become LotusFlowerBlock, because the suffix test runs first.
     */
    public static final List<String> FLOATING = List.of("pink_lotus", "white_lotus", "pink_water_lily", "white_water_lily");
    public static final List<String> PLANTS = List.of("pink_lotus", "white_lotus", "pink_water_lily", "white_water_lily", "cattail", "reed", "lotus_leaf");
    public static final Map<String, RegistryObject<Block>> BLOCKS = new LinkedHashMap<>();
    public static final RegistryObject<LotusRootBlock> LOTUS_ROOT = FuduFlora.BLOCKS.register("lotus_root", LotusRootBlock::new);
    public static final RegistryObject<WaterGardenFeature> FEATURE = BambooContent.FEATURES.register("water_garden", WaterGardenFeature::new);

    public static void register() {
        for (String name : PLANTS) {
            // The order of the tests matters: lotus_leaf, then names ending in lotus, then the
            // remaining floating names (the water lilies). Cattail and reed fall through to
            // WatersidePlantBlock.
            RegistryObject<Block> block = FuduFlora.BLOCKS.register(name, () -> name.equals("lotus_leaf") ? new LotusLeafBlock()
                    : name.endsWith("lotus") ? new LotusFlowerBlock(name)
                    : FLOATING.contains(name) ? new PondFlowerBlock(name) : new WatersidePlantBlock(name));
            BLOCKS.put(name, block);
            FuduFlora.ITEMS.register(name, () -> FLOATING.contains(name) || name.equals("lotus_leaf") ? new PondPlantItem(block.get())
                    : new BlockItem(block.get(), new Item.Properties()));
            // The cut flower is registered as the plant name plus _flower and stored in
            // CUT_FLOWERS, where flower later looks it up by species.
            if (FLOATING.contains(name)) FuduFlora.CUT_FLOWERS.put(name,
                    FuduFlora.ITEMS.register(name + "_flower", () -> new Item(new Item.Properties())));
        }
        for (String name : List.of("pond_stepping_stone", "pond_edging")) {
            RegistryObject<Block> block = FuduFlora.BLOCKS.register(name, () -> name.endsWith("edging") ? new PondStoneBlock(true)
                    : new MossySteppingStoneBlock());
            BLOCKS.put(name, block);
            FuduFlora.ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        }
        for (String size : List.of("medium", "large")) {
            String name = size + "_stepping_stone";
            // Large stones are 3 wide and medium stones are 2.
            RegistryObject<Block> block = FuduFlora.BLOCKS.register(name, () -> new WideSteppingStoneBlock(size, size.equals("large") ? 3 : 2));
            BLOCKS.put(name, block);
            FuduFlora.ITEMS.register(name, () -> new WideSteppingStoneItem((WideSteppingStoneBlock) block.get()));
        }
    }
    /**
     * BLOCKS is filled only by register, so setup must run after it. Each plant's item gets a 0.65
     * compost chance.
     */
    public static void setup() { for (String name : PLANTS) ComposterBlock.f_51914_.put(BLOCKS.get(name).get().m_5456_(), 0.65F); }

    static boolean source(BlockState s) { return s.m_60713_(Blocks.f_49990_) && s.m_60819_().m_76170_(); }
    /**
     * Soil that the plants accept: two block tags and three specific blocks.
     */
    static boolean ground(BlockState s) { return s.m_204336_(BlockTags.f_144274_) || s.m_204336_(BlockTags.f_13029_) || s.m_60713_(Blocks.f_50129_) || s.m_60713_(Blocks.f_49994_) || s.m_60713_(Blocks.f_220864_); }

    /** Deterministic grid: at most one eligible position per 3x3 cell, in about three of four cells. */
    public static boolean eligible(long seed, BlockPos p) {
        // floorDiv and floorMod keep negative coordinates consistent. For example, x = -1 falls in
        // cell -1 at offset 2.
        int cx = Math.floorDiv(p.m_123341_(), 3), cz = Math.floorDiv(p.m_123343_(), 3);
        // Mixes the seed with both cell coordinates, so each cell gets its own hash.
        long n = mix(seed ^ cx * 341873128712L ^ cz * 132897987541L ^ 0x504f4e44L);
        // A hash divisible by 4 rules out the cell, which leaves about three of four cells. Two
        // separate groups of hash bits pick the single x and z offset that qualifies inside the
        // cell.
        return Math.floorMod(n, 4) != 0 && Math.floorMod(p.m_123341_(), 3) == Math.floorMod(n >>> 8, 3) && Math.floorMod(p.m_123343_(), 3) == Math.floorMod(n >>> 20, 3);
    }
    /**
     * Alternating xor-shifts and multiplications spread each input bit across the result, so
     * neighbouring cells do not share a pattern.
     */
    private static long mix(long n) { n = (n ^ n >>> 30) * -4658895280553007687L; n = (n ^ n >>> 27) * -7723592293110705685L; return n ^ n >>> 31; }

    static boolean spaced(LevelReader l, BlockPos p) {
        // Checks the 3 by 3 by 3 cube including p itself. Any pond plant in it blocks growth.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) for (int y = -1; y <= 1; y++) {
            Block b = l.m_8055_(p.m_7918_(x, y, z)).m_60734_();
            if (b instanceof PondFlowerBlock || b instanceof LotusFlowerBlock || b instanceof LotusLeafBlock || b instanceof WatersidePlantBlock) return false;
        }
        return true;
    }

    static boolean growAt(LevelAccessor l, BlockPos p, Block b, boolean flower) {
        BlockState before = l.m_8055_(p), s = b.m_49966_();
        boolean tall = b instanceof DoublePlantBlock;
        if (b instanceof WatersidePlantBlock) {
            // Waterside plants go into air or a water source and need free space above.
            if (!(before.m_60795_() || source(before)) || !l.m_8055_(p.m_7494_()).m_60795_() || l.m_151570_(p.m_7494_())) return false;
            s = s.m_61124_(WatersidePlantBlock.WATERLOGGED, source(before));
        } else if (!before.m_60795_()) return false;
        if (b instanceof LotusFlowerBlock) {
            if (!l.m_8055_(p.m_7494_()).m_60795_() || l.m_151570_(p.m_7494_())) return false;
            // A lotus flower also needs room above. It is always marked tall, and BLOOM follows
            // the flower argument.
            s = s.m_61124_(LotusFlowerBlock.TALL, true).m_61124_(LotusFlowerBlock.BLOOM, flower);
        }
        // Seeded by position so the same spot always gets the same facing and form.
        long seed = l instanceof WorldGenLevel world ? world.m_7328_() : 0L;
        RandomSource r = RandomSource.m_216335_(seed ^ p.m_121878_());
        // Facing is one of four values drawn from the position-seeded random, so regrowing in the
        // same spot gives the same result.
        if (s.m_61138_(PondFlowerBlock.FACING)) s = s.m_61124_(PondFlowerBlock.FACING, Direction.m_122407_(r.m_188503_(4)));
        if (b instanceof LotusLeafBlock) s = s.m_61124_(LotusLeafBlock.FORM, r.m_188503_(4));
        // The survival check is made before BLOOM is set on pond flowers. A failed check or a
        // failed write returns false before the upper half or any tick.
        if (!s.m_60710_(l, p)) return false;
        if (b instanceof PondFlowerBlock) s = s.m_61124_(PondFlowerBlock.BLOOM, flower);
        if (!l.m_7731_(p, s, 18)) return false;
        if (tall) {
            BlockState upper = s.m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER);
            // The upper half copies the lower state. For waterside plants it is never waterlogged,
            // even when the base is.
            if (b instanceof WatersidePlantBlock) upper = upper.m_61124_(WatersidePlantBlock.WATERLOGGED, false);
            l.m_7731_(p.m_7494_(), upper, 18);
        }
        if (b instanceof LotusFlowerBlock || b instanceof LotusLeafBlock) LotusRootBlock.attach(l, p, s);
        // Both halves get a tick scheduled one tick later.
        l.m_186460_(p, b, 1);
        if (tall) l.m_186460_(p.m_7494_(), b, 1);
        return true;
    }

    static boolean spread(ServerLevel l, BlockPos p, Block b, RandomSource r) {
        for (int i = 0; i < 12; i++) {
            // Up to 12 random tries in a 7 by 3 by 7 box: x and z in -3..3 and y in -1..1. It
            // stops at the first try that passes every check and grows a bloomed plant.
            BlockPos q = p.m_7918_(r.m_188503_(7) - 3, r.m_188503_(3) - 1, r.m_188503_(7) - 3);
            if (l.m_46805_(q) && eligible(l.m_7328_(), q) && spaced(l, q) && growAt(l, q, b, true)) return true;
        }
        return false;
    }

    public static ItemStack flower(BlockState s) {
        // Only states that have BLOOM and have it set qualify. PondFlowerBlock.BLOOM is used to
        // read both pond flowers and lotuses, and any other state gives the empty stack.
        if (s.m_61138_(PondFlowerBlock.BLOOM) && s.m_61143_(PondFlowerBlock.BLOOM)) {
            String name = s.m_60734_() instanceof PondFlowerBlock b ? b.species : s.m_60734_() instanceof LotusFlowerBlock lotus ? lotus.species : null;
            if (name != null) return new ItemStack(FuduFlora.CUT_FLOWERS.get(name).get());
        }
        return ItemStack.f_41583_;
    }
}
