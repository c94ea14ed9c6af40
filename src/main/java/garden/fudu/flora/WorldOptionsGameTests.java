/*
 * Game tests that check the leaf fall speed, withering and vanilla-tree rules, and the landscape
 * light fixtures, inside a live server level. Each test that changes a rule first saves that
 * rule's current value, then changes it and checks the effects. It restores the saved value in a
 * finally block, so later tests on the shared level start from the same rules. Rules are driven
 * through the command dispatcher, the rule value setters and an NBT save and reload. Trees and
 * leaves are driven by placing blocks and calling tick methods directly, and the lights by a timed
 * sequence.
 */
package garden.fudu.flora;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Dynamic;

import java.util.ArrayList;
import java.util.Arrays;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.RegistryObject;

@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class WorldOptionsGameTests {
  /**
   * Checks the defaults (trees on, both speeds 80), that the command accepts 0, 1, 80 and 100 and
   * rejects -1 and 101, and that the rule's own parser refuses out-of-range and non-numeric text.
   */
  @GameTest(m_177046_ = "empty", m_177043_ = "world-options", m_177042_ = 100)
  public static void boundedCommandsCopySaveAndWorldDefaults(GameTestHelper h) {
    ServerLevel l = h.m_177100_();
    GameRules rules = l.m_46469_();
    MinecraftServer server = l.m_7654_();
    // Read before the try so the finally block can restore them even when an assertion throws.
    int old = rules.m_46215_(GardenRules.LEAVES);
    boolean trees = rules.m_46207_(GardenRules.TREES);
    try {
      GameRules defaults = new GameRules();
      h.m_246336_(defaults.m_46207_(GardenRules.TREES) && defaults.m_46215_(GardenRules.LEAVES) == 80
          && defaults.m_46215_(GardenRules.WITHER) == 80, "Wrong defaults");
      // Permission level 4 lets the gamerule command pass its permission check.
      CommandSourceStack source = server.m_129893_().m_81325_(4).m_81324_();
      CommandDispatcher<CommandSourceStack> dispatcher = server.m_129892_().m_82094_();
      for (int value : new int[]{0, 1, 80, 100}) {
        dispatcher.execute("gamerule fuduLeafFallSpeed " + value, source);
        h.m_246336_(rules.m_46215_(GardenRules.LEAVES) == value, "Command did not apply");
      }
      // An out-of-range value must throw CommandSyntaxException; if it were accepted quietly,
      // rejected stays false and the assertion fails.
      for (int value : new int[]{-1, 101}) {
        boolean rejected = false;
        try {
          dispatcher.execute("gamerule fuduLeafFallSpeed " + value, source);
        } catch (CommandSyntaxException e) {
          rejected = true;
        }
        h.m_246336_(rejected, "Invalid speed accepted");
      }
      GameRules.IntegerValue rule = (GameRules.IntegerValue) rules.m_46170_(GardenRules.LEAVES);
      h.m_246336_(!rule.m_46314_("101") && !rule.m_46314_("-1") && !rule.m_46314_("abc"),
          "World editor accepted invalid speed");
      // LEAVES still holds 100 from the last loop pass, so the saved rules are expected to read
      // false and 100.
      dispatcher.execute("gamerule fuduModifyVanillaTrees false", source);
      GameRules copied = rules.m_46202_();
      // Round trip: the rules are written to an NBT tag and read back into a fresh GameRules,
      // proving both values persist.
      GameRules saved = new GameRules(new Dynamic<>(NbtOps.f_128958_, rules.m_46163_()));
      h.m_246336_(!saved.m_46207_(GardenRules.TREES) && saved.m_46215_(GardenRules.LEAVES) == 100,
          "Saved rules lost");
      h.m_246336_(!((GameRules.IntegerValue) copied.m_46170_(GardenRules.LEAVES)).m_46314_("101"),
          "World-editor copy lost bounded validation");
    } catch (CommandSyntaxException e) {
      throw new RuntimeException(e);
    } finally {
      ((GameRules.IntegerValue) rules.m_46170_(GardenRules.LEAVES)).m_151489_(old, server);
      ((GameRules.BooleanValue) rules.m_46170_(GardenRules.TREES)).m_46246_(trees, server);
    }
    h.m_177412_();
  }

  @GameTest(m_177046_ = "empty", m_177043_ = "world-options", m_177042_ = 120)
  public static void disabledTreesUseVanillaAndDefaultStillReshapes(GameTestHelper h) {
    ServerLevel l = h.m_177100_();
    boolean old = l.m_46469_().m_46207_(GardenRules.TREES);
    // A 21 by 21 column is cleared around base, with a dirt floor at y-1 and air up to y+27, so
    // the oak has room and ground to grow.
    BlockPos base = new BlockPos(3520, 180, 3520);
    try {
      l.m_46469_().m_46170_(GardenRules.TREES).m_46246_(false, l.m_7654_());
      for (int x = -10; x <= 10; x++) for (int z = -10; z <= 10; z++) for (int y = -1; y < 28; y++) {
        l.m_7731_(base.m_7918_(x, y, z), (y < 0 ? Blocks.f_50493_ : Blocks.f_50016_).m_49966_(), 2);
      }
      ConfiguredFeature<?, ? extends Feature<?>> f = l.m_9598_().m_175515_(Registries.f_256911_)
          .m_7745_(new ResourceLocation("minecraft", "oak"));
      // SAPLINGS is the marker for replacement: it must not change while the rule is off, and it
      // must rise by exactly one after the second placement.
      int before = VanillaTrees.SAPLINGS.get();
      // Both placements use seed 32, so they draw the same random sequence and differ only in the
      // rule.
      h.m_246336_(f.m_224953_(l, l.m_7726_().m_8481_(), RandomSource.m_216335_(32), base), "Original tree failed");
      h.m_246336_(VanillaTrees.SAPLINGS.get() == before, "Disabled tree was replaced");
      l.m_46469_().m_46170_(GardenRules.TREES).m_46246_(true, l.m_7654_());
      // Starts at y=0 so the dirt floor stays and only the first tree is removed.
      for (int x = -10; x <= 10; x++) for (int z = -10; z <= 10; z++) for (int y = 0; y < 28; y++) {
        l.m_7731_(base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 2);
      }
      h.m_246336_(f.m_224953_(l, l.m_7726_().m_8481_(), RandomSource.m_216335_(32), base)
          && VanillaTrees.SAPLINGS.get() == before + 1, "Enabled replacement failed");
    } finally {
      l.m_46469_().m_46170_(GardenRules.TREES).m_46246_(old, l.m_7654_());
    }
    h.m_177412_();
  }

  @GameTest(m_177046_ = "empty", m_177043_ = "world-options", m_177042_ = 100)
  public static void zeroStopsDepositsAndWitheringWithoutRemovingExistingLeaves(GameTestHelper h) {
    ServerLevel l = h.m_177100_();
    GameRules rules = l.m_46469_();
    int fall = rules.m_46215_(GardenRules.LEAVES);
    int wither = rules.m_46215_(GardenRules.WITHER);
    BlockPos p = h.m_177449_(new BlockPos(2, 220, 2));
    try {
      l.m_7731_(p, Blocks.f_50069_.m_49966_(), 2);
      l.m_7731_(p.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
      BlockState leaf = Blocks.f_50050_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
      l.m_7731_(p.m_6630_(4), leaf, 2);
      ((GameRules.IntegerValue) rules.m_46170_(GardenRules.LEAVES)).m_151489_(0, l.m_7654_());
      // At speed 0, 500 ticks must leave the block above p as air, and a direct deposit attempt
      // must return false.
      for (int i = 0; i < 500; i++) FallenLeaves.tick(leaf, l, p.m_6630_(4), l.f_46441_);
      h.m_246336_(!FallenLeaves.deposit(l, p.m_6630_(4), l.f_46441_) && l.m_8055_(p.m_7494_()).m_60795_(),
          "Zero fall speed generated litter");
      // Fresh oak litter is then ticked 500 times with withering at 0; it and the leaf block above
      // must come out unchanged.
      BlockState fresh = LeafLitterContent.TYPES.get("oak").fresh().get().m_49966_();
      l.m_7731_(p.m_7494_(), fresh, 2);
      ((GameRules.IntegerValue) rules.m_46170_(GardenRules.WITHER)).m_151489_(0, l.m_7654_());
      for (int i = 0; i < 500; i++) fresh.m_222972_(l, p.m_7494_(), l.f_46441_);
      h.m_246336_(l.m_8055_(p.m_7494_()).equals(fresh) && l.m_8055_(p.m_6630_(4)).equals(leaf),
          "Zero rule changed existing leaves");
    } finally {
      ((GameRules.IntegerValue) rules.m_46170_(GardenRules.LEAVES)).m_151489_(fall, l.m_7654_());
      ((GameRules.IntegerValue) rules.m_46170_(GardenRules.WITHER)).m_151489_(wither, l.m_7654_());
    }
    h.m_177412_();
  }

  @GameTest(m_177046_ = "empty", m_177043_ = "world-options", m_177042_ = 100)
  public static void linearSpeedAndExactlyTwentyPercentRainBoost(GameTestHelper h) {
    ServerLevel l = h.m_177100_();
    int old = l.m_46469_().m_46215_(GardenRules.LEAVES);
    try {
      // counts[0..3] hold the hits for speeds 0, 40, 80 and 100; counts[4] holds speed 80 with the
      // boost flag passed.
      int[] speeds = {0, 40, 80, 100};
      final int samples = 240_000;
      int[] counts = new int[5];
      for (int n = 0; n < 5; n++) {
        int speed = speeds[Math.min(n, 3)];
        // The fifth run repeats speed 80 with the rain boost enabled
        if (n == 4) speed = 80;
        ((GameRules.IntegerValue) l.m_46469_().m_46170_(GardenRules.LEAVES)).m_151489_(speed, l.m_7654_());
        // Each run reseeds with 1942, so every run sees the same random sequence and the ratios
        // reflect only speed and boost.
        RandomSource r = RandomSource.m_216335_(1942);
        for (int i = 0; i < samples; i++) if (GardenRules.chance(l, GardenRules.LEAVES, r, 16, n == 4)) counts[n]++;
      }
      h.m_246336_(counts[0] == 0, "Zero speed advanced");
      // Expected ratios are 40/80 = 0.5, 100/80 = 1.25 and boost 1.2. For example, if counts[2]
      // were 10000, counts[1] must fall strictly between 4750 and 5250.
      h.m_246336_(Math.abs((double) counts[1] / counts[2] - 0.5) < 0.025, "Speed scaling is nonlinear");
      h.m_246336_(Math.abs((double) counts[3] / counts[2] - 1.25) < 0.04, "Speed 100 is incorrect");
      h.m_246336_(Math.abs((double) counts[4] / counts[2] - 1.2) < 0.04, "Rain boost is incorrect");
      System.out.println("FUDU_019_SPEED_COUNTS " + Arrays.toString(counts));
    } finally {
      ((GameRules.IntegerValue) l.m_46469_().m_46170_(GardenRules.LEAVES)).m_151489_(old, l.m_7654_());
    }
    h.m_177412_();
  }

  @GameTest(m_177046_ = "empty", m_177043_ = "world-options", m_177042_ = 350)
  public static void eightFixturesEmitRealLightAndTurnOff(GameTestHelper h) {
    ServerLevel l = h.m_177100_();
    ArrayList<BlockPos> positions = new ArrayList<>();
    int n = 0;
    // One fixture is placed per LIGHTS entry in a row starting three blocks below base's x. Each
    // must emit 15 when lit, appear in the Lighting tab and be the output of some recipe.
    BlockPos base = StreetlightGameTests.site(l, 501);
    for (RegistryObject<Block> entry : LandscapeLights.LIGHTS.values()) {
      BlockPos p = base.m_7918_(-3 + n++, 0, 0);
      positions.add(p);
      h.m_246336_(entry.get().m_49966_().m_61124_(BlockStateProperties.f_61443_, true).getLightEmission(l, p) == 15,
          "Fixture emission property is incorrect");
      h.m_246336_(GardenCreativeTabs.layout().groups().get(GardenCreativeTabs.Category.LIGHTING).contains(entry.get().m_5456_()),
          "Fixture is missing from Lighting");
      h.m_246336_(l.m_7465_().m_44051_().stream()
          .anyMatch(r -> r.m_8043_(l.m_9598_()).m_150930_(entry.get().m_5456_())), "Fixture has no survival recipe");
      l.m_7731_(p, entry.get().m_49966_().m_61124_(LandscapeLights.MODE, LandscapeLights.Mode.ALWAYS_ON)
          .m_61124_(BlockStateProperties.f_61443_, true), 3);
    }
    // The sequence waits until block light above each fixture reaches at least 14, switches each
    // fixture OFF through its mode method, then waits for the light to reach 0. The 350-tick limit
    // bounds both waits.
    h.m_177425_().m_177552_(() -> {
      for (BlockPos p : positions) {
        h.m_246336_(l.m_45517_(LightLayer.BLOCK, p.m_7494_()) >= 14,
            "Fixture does not illuminate surroundings: " + l.m_45517_(LightLayer.BLOCK, p.m_7494_()));
      }
    }).m_177562_(() -> {
      for (BlockPos p : positions) {
        // The cast requires the block still at p to be a Fixture.
        BlockState s = l.m_8055_(p);
        ((LandscapeLights.Fixture) s.m_60734_()).mode(l, p, LandscapeLights.Mode.OFF);
      }
    }).m_177552_(() -> {
      for (BlockPos p : positions) {
        h.m_246336_(l.m_45517_(LightLayer.BLOCK, p.m_7494_()) == 0, "Disabled fixture left light");
      }
    }).m_177562_(() -> System.out.println("FUDU_019_LIGHT_PASS fixtures=8 level_above_min=14 "
        + "off_level=0 recipes=true lighting_tab=true"))
        .m_177543_();
  }
}
