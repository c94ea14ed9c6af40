/*
 * Game tests that check vanilla tree generation goes through `VanillaTrees`, and that the cell
 * lists from `VanillaTreeShape` keep sound geometry. Most world tests call `plot` to reset an
 * area. They then place a configured feature or grow a sapling, and scan the result with `count`
 * or direct state reads, asserting through the helper. `VanillaTrees.SAPLINGS` is a shared
 * counter. Tests read it before growing and compare the change, never the absolute value, to tell
 * whether the replacement generator handled the tree. The geometry test calls
 * `VanillaTreeShape.create` directly and touches no blocks.
 */
package garden.fudu.flora;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Tests register under the `fudu_flora` namespace, and the template prefix is turned off so
 * `"empty"` names the template as written.
 */
@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class VanillaTreeGameTests {
    // Resets a 25x48x25 test area: solid ground below y=0, empty space above.
    static BlockPos plot(ServerLevel level, int i) {
        // Each index gets its own plot 48 blocks apart along x, wider than the 25-block area, so
        // tests using different indexes (0 to 4) do not overlap; for example i=3 puts the base at
        // x=1168.
        BlockPos base = new BlockPos(1024 + i * 48, 170, 1024);
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                for (int y = -5; y <= 42; y++) {
                    BlockPos p = base.m_7918_(x, y, z);
                    BlockState state = y < 0 ? Blocks.f_50493_.m_49966_() : Blocks.f_50016_.m_49966_();
                    // Only blocks that differ from the wanted state are written, so resetting a
                    // plot that already matches costs reads only.
                    if (!level.m_8055_(p).equals(state)) level.m_7731_(p, state, 2);
                }
            }
        }
        return base;
    }
    private static ConfiguredFeature<?, ?> feature(ServerLevel level, String key) {
        // Looks up a configured feature by path in the `minecraft` namespace; callers pass paths
        // such as `"oak"` or `"fancy_oak"`.
        return level.m_9598_().m_175515_(Registries.f_256911_).m_7745_(new ResourceLocation("minecraft", key));
    }
    private static int count(ServerLevel level, BlockPos base, Predicate<BlockState> predicate) {
        int total = 0;
        // The scan starts at y=-1 so blocks written into the top ground layer, such as roots, are
        // counted as well as everything up to the plot's top at y=42.
        for (int x = -12; x <= 12; x++) for (int z = -12; z <= 12; z++) for (int y = -1; y <= 42; y++)
            if (predicate.test(level.m_8055_(base.m_7918_(x, y, z)))) total++;
        return total;
    }
    @GameTest(m_177046_ = "empty", m_177042_ = 300)
    public static void allRegisteredVanillaTreeVariantsUseNewGenerator(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_(); int total = 0;
        Registry<ConfiguredFeature<?, ?>> registry = level.m_9598_().m_175515_(Registries.f_256911_);
        for (Map.Entry<ResourceKey<ConfiguredFeature<?, ?>>, ConfiguredFeature<?, ?>> entry : registry.m_6579_()) {
            // Keeps only `minecraft` entries of the feature type whose config is cast to
            // `TreeConfiguration` below, and skips `jungle_bush`.
            if (!entry.getKey().m_135782_().m_135827_().equals("minecraft")
                    || entry.getValue().f_65377_() != Feature.f_65760_
                    || entry.getKey().m_135782_().m_135815_().equals("jungle_bush")) continue;
            // `before` is taken once per entry, so failed attempts must leave the counter
            // unchanged and the final success must raise it by exactly one.
            BlockPos base = plot(level, 0); int before = VanillaTrees.SAPLINGS.get(); boolean success = false;
            // Root placers may reject a spot, so those trees get several seeds.
            int attempts = ((TreeConfiguration) entry.getValue().f_65378_()).f_225455_.isPresent() ? 8 : 1;
            for (int attempt = 0; attempt < attempts && !success; attempt++) {
                base = plot(level, 0);
                // The seed mixes the entry key's hash with the attempt number, so each entry and
                // each retry is repeatable but different.
                success = entry.getValue().m_224953_(level, level.m_7726_().m_8481_(),
                        RandomSource.m_216335_(821L + entry.getKey().m_135782_().hashCode() + attempt), base);
                if (!success) helper.m_246336_(VanillaTrees.SAPLINGS.get() == before, "Rejected root placement changed successful tree count");
            }
            helper.m_246336_(success && VanillaTrees.SAPLINGS.get() == before + 1,
                    "Vanilla tree not intercepted: " + entry.getKey().m_135782_());
            // A tree must leave at least 4 blocks in the trunk tag and more than 10 in the canopy
            // tag.
            helper.m_246336_(count(level, base, state -> state.m_204336_(BlockTags.f_13106_)) >= 4
                    && count(level, base, state -> state.m_204336_(BlockTags.f_13035_)) > 10,
                    "Missing trunk or canopy: " + entry.getKey().m_135782_());
            // Fails if any leaves block has the checked boolean property set.
            helper.m_246336_(count(level, base, state -> state.m_60734_() instanceof LeavesBlock
                    && state.m_61143_(LeavesBlock.f_54419_)) == 0, "Artificial persistent foliage");
            // Entries whose path contains `"mangrove"` must still produce at least one of the two
            // root blocks.
            if (entry.getKey().m_135782_().m_135815_().contains("mangrove")) helper.m_246336_(count(level, base, state -> state.m_60713_(Blocks.f_220833_) || state.m_60713_(Blocks.f_220834_)) > 0, "Mangrove lost original roots");
            total++;
        }
        // At least 30 tree configurations must have passed.
        helper.m_246336_(total >= 30, "Missing vanilla tree configurations: " + total);
        // Prints a pass marker with the variant count to standard output.
        System.out.println("FUDU_VANILLA_CONFIGS_PASS variants=" + total);
        helper.m_177412_();
    }
    @GameTest(m_177046_ = "empty", m_177042_ = 200)
    public static void actualSaplingsAndAzaleaUseReplacement(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Nine blocks are grown; `SaplingBlock` instances use their growth method, and the rest
        // are cast to `BonemealableBlock` and fertilised.
        for (Block sapling : new Block[]{Blocks.f_50746_, Blocks.f_50748_, Blocks.f_50747_, Blocks.f_50749_, Blocks.f_50750_, Blocks.f_271334_, Blocks.f_220831_, Blocks.f_152541_, Blocks.f_152542_}) {
            BlockPos base = plot(level, 1); int before = VanillaTrees.SAPLINGS.get(); level.m_7731_(base, sapling.m_49966_(), 2);
            // Up to 24 growth calls with seeds 82 to 105, stopping once the counter moves; the
            // state is reread each round because one call may only advance the sapling's stage.
            for (int i = 0; i < 24 && VanillaTrees.SAPLINGS.get() == before; i++) { BlockState state = level.m_8055_(base);
                if (sapling instanceof SaplingBlock tree) tree.m_222000_(level, base, state, RandomSource.m_216335_(82 + i));
                else ((BonemealableBlock) sapling).m_214148_(level, RandomSource.m_216335_(82 + i), base, state); }
            helper.m_246336_(VanillaTrees.SAPLINGS.get() > before, "Actual sapling missed hook: " + sapling);
        }
        helper.m_177412_();
    }
    @GameTest(m_177046_ = "empty", m_177042_ = 200)
    public static void originalTwoByTwoRequirementsAndFullTrunksRemain(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_(); BlockPos base = plot(level, 2);
        // The stage property is set to 1 so the next growth call tries to grow a tree. A lone
        // sapling of this kind must stay in place and leave the counter unchanged.
        level.m_7731_(base, Blocks.f_50751_.m_49966_().m_61124_(SaplingBlock.f_55973_, 1), 2); int before = VanillaTrees.SAPLINGS.get();
        ((SaplingBlock) Blocks.f_50751_).m_222000_(level, base, level.m_8055_(base), RandomSource.m_216335_(1L));
        helper.m_246336_(level.m_8055_(base).m_60713_(Blocks.f_50751_) && VanillaTrees.SAPLINGS.get() == before, "Single dark oak grew");
        for (Block sapling : new Block[]{Blocks.f_50751_, Blocks.f_50747_, Blocks.f_50749_}) {
            // Fills a 2x2 square at offsets (0..1, 0, 0..1), all at stage 1.
            base = plot(level, 2); for (int x = 0; x < 2; x++) for (int z = 0; z < 2; z++) level.m_7731_(base.m_7918_(x, 0, z), sapling.m_49966_().m_61124_(SaplingBlock.f_55973_, 1), 2);
            // Growth is triggered from a corner other than `base`, so the square has to be
            // detected from that position.
            BlockPos corner = base.m_122029_().m_122019_(); ((SaplingBlock) sapling).m_222000_(level, corner, level.m_8055_(corner), RandomSource.m_216335_(1L));
            // The bottom three layers of all four columns must be in the trunk tag.
            for (int x = 0; x < 2; x++) for (int z = 0; z < 2; z++) for (int y = 0; y < 3; y++)
                helper.m_246336_(level.m_8055_(base.m_7918_(x, y, z)).m_204336_(BlockTags.f_13106_), "Missing 2x2 trunk: " + sapling);
        }
        helper.m_177412_();
    }
    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void buildingsStopBranchesAndNoLeavesAppearBehindWalls(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_(); BlockPos base = plot(level, 3);
        // A full-width wall plane at x=2, heights 0 to 30, blocks the east side of the tree.
        for (int z = -12; z <= 12; z++) for (int y = 0; y <= 30; y++) level.m_7731_(base.m_7918_(2, y, z), Blocks.f_50069_.m_49966_(), 2);
        // A chest holding 7 items sits on the tree side of the wall; its count is checked after
        // growth to show it was not replaced.
        BlockPos chestPos = base.m_7918_(-1, 2, 0); level.m_7731_(chestPos, Blocks.f_50087_.m_49966_(), 2);
        ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(chestPos); chest.m_6836_(0, new ItemStack(Items.f_42415_, 7));
        // Placement must still succeed even though the wall blocks one direction.
        helper.m_246336_(feature(level, "fancy_oak").m_224953_(level, level.m_7726_().m_8481_(), RandomSource.m_216335_(43L), base), "Wall cancelled every direction");
        // No trunk or canopy blocks may appear anywhere from x=3 to x=12.
        for (int x = 3; x <= 12; x++) for (int z = -12; z <= 12; z++) for (int y = 0; y <= 30; y++)
            helper.m_246336_(!level.m_8055_(base.m_7918_(x, y, z)).m_204336_(BlockTags.f_13035_) && !level.m_8055_(base.m_7918_(x, y, z)).m_204336_(BlockTags.f_13106_), "Tree crossed wall");
        helper.m_246336_(chest.m_8020_(0).m_41613_() == 7, "Container changed");
        // A fresh plot gets a full roof at y=5.
        base = plot(level, 3); for (int x = -12; x <= 12; x++) for (int z = -12; z <= 12; z++) level.m_7731_(base.m_7918_(x, 5, z), Blocks.f_50069_.m_49966_(), 2);
        // The placement result is not asserted here; only the space above the roof is checked.
        feature(level, "oak").m_224953_(level, level.m_7726_().m_8481_(), RandomSource.m_216335_(44L), base);
        for (int x = -12; x <= 12; x++) for (int z = -12; z <= 12; z++) for (int y = 6; y <= 16; y++)
            helper.m_246336_(!level.m_8055_(base.m_7918_(x, y, z)).m_204336_(BlockTags.f_13035_) && !level.m_8055_(base.m_7918_(x, y, z)).m_204336_(BlockTags.f_13106_), "Tree crossed roof");
        helper.m_177412_();
    }
    @GameTest(m_177046_ = "empty", m_177042_ = 60)
    public static void unregisteredOtherModConfigurationsFallBack(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_(); TreeConfiguration original = (TreeConfiguration) feature(level, "oak").f_65378_();
        // An equal but unregistered configuration instance must not be taken over.
        TreeConfiguration copy = new TreeConfiguration.TreeConfigurationBuilder(original.f_68185_, original.f_68190_, original.f_161213_, original.f_68189_, original.f_68191_).m_68251_();
        // Builds a place context with no chunk generator and a fixed seed around the copied
        // configuration.
        FeaturePlaceContext<TreeConfiguration> context = new FeaturePlaceContext<>(Optional.empty(), level, level.m_7726_().m_8481_(), RandomSource.m_216335_(3L), new BlockPos(0, 170, 0), copy);
        // `place` returning -1 is taken here to mean the configuration was not handled.
        helper.m_246336_(VanillaTrees.place(context) == -1, "Other mod/configuration was hijacked");
        helper.m_177412_();
    }
    @GameTest(m_177046_ = "empty", m_177042_ = 200)
    public static void beeNestsVinesAndFloweringAzaleaDecoratorsRemain(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_(); boolean bees = false; boolean vines = false; boolean flowers = false;
        // Up to 24 seeds, stopping once bees, vines and flowers have each been seen at least once.
        for (int seed = 0; seed < 24 && !(bees && vines && flowers); seed++) {
            // The plot is reset before each of the three features so that each count sees only one
            // tree.
            BlockPos base = plot(level, 4); feature(level, "fancy_oak_bees").m_224953_(level, level.m_7726_().m_8481_(), RandomSource.m_216335_(seed), base);
            bees |= count(level, base, state -> state.m_60713_(Blocks.f_50717_)) > 0; base = plot(level, 4);
            feature(level, "jungle_tree").m_224953_(level, level.m_7726_().m_8481_(), RandomSource.m_216335_(seed), base);
            vines |= count(level, base, state -> state.m_60713_(Blocks.f_50191_)) > 0; base = plot(level, 4);
            feature(level, "azalea_tree").m_224953_(level, level.m_7726_().m_8481_(), RandomSource.m_216335_(seed), base);
            flowers |= count(level, base, state -> state.m_60713_(Blocks.f_152471_)) > 0;
            // Checked on every seed: the block below the azalea base must be the expected rooted
            // block.
            helper.m_246336_(level.m_8055_(base.m_7495_()).m_60713_(Blocks.f_152549_), "Azalea lost original rooted dirt");
        }
        helper.m_246336_(bees && vines && flowers, "Lost vanilla decorators/provider variation: " + bees + "/" + vines + "/" + flowers);
        helper.m_177412_();
    }
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void vanillaGeometryKeepsConnectedWoodAndSupportedLeaves(GameTestHelper helper) {
        int checked = 0;
        // Eight species times 25 seeds gives 200 samples.
        for (String species : new String[]{"oak", "birch", "spruce", "jungle", "acacia", "dark_oak", "mangrove", "cherry"}) {
            for (int seed = 0; seed < 25; seed++) {
                // `&&` binds tighter than `||`, so dark oak is always giant, while spruce and
                // jungle are giant only on even seeds.
                boolean giant = species.equals("dark_oak") || seed % 2 == 0 && (species.equals("spruce") || species.equals("jungle"));
                List<VanillaTreeShape.Cell> cells = VanillaTreeShape.create(species, giant ? 20 : 7, giant, seed);
                Set<BlockPos> wood = new HashSet<>(); Set<BlockPos> reached = new HashSet<>();
                for (VanillaTreeShape.Cell c : cells) if (c.wood()) wood.add(new BlockPos(c.x(), c.y(), c.z()));
                // Flood fill from the trunk base; every wood cell must be reached.
                ArrayDeque<BlockPos> queue = new ArrayDeque<>(); queue.add(BlockPos.f_121853_); reached.add(BlockPos.f_121853_);
                while (!queue.isEmpty()) { BlockPos p = queue.remove(); for (Direction d : Direction.values()) { BlockPos n = p.m_121945_(d);
                    if (wood.contains(n) && reached.add(n)) queue.add(n); } }
                helper.m_246336_(reached.size() == wood.size(), "Detached branch: " + species);
                // Every leaf cell must sit 1 to 6 face steps from wood.
                for (VanillaTreeShape.Cell c : cells) if (!c.wood()) helper.m_246336_(c.distance() >= 1 && c.distance() <= 6, "Unsupported leaf");
                // Ordinary trees may have wood below y=2 only in the single column x=0, z=0.
                if (!giant) for (BlockPos p : wood) if (p.m_123342_() < 2) helper.m_246336_(p.m_123341_() == 0 && p.m_123343_() == 0, "Thick ordinary trunk");
                checked++;
            }
        }
        System.out.println("FUDU_VANILLA_GEOMETRY_PASS samples=" + checked);
        helper.m_177412_();
    }
}
