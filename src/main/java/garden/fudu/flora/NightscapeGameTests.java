/*
 * Runs game tests over the nightscape light fixtures in NightscapeLights.LIGHTS, covering
 * placement through their items, day and night switching, the debug stick and saved state, stair
 * and slab support with drops, and recipes with creative tab grouping. put lays the fixtures out
 * in a row and returns their positions for the later tests. Each test gets its site from
 * StreetlightGameTests.site and, where needed, a fake player from WaterRootGameTests.player. Tests
 * that change world time, or the random tick rule, save the old value first and set it back at the
 * end.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.RegistryObject;

/** Production-item and clock-driven proofs for the nightscape fixtures. */
@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class NightscapeGameTests {
  /**
   * Places every fixture at the given base, each on a stone block and in LIGHTS iteration order,
   * and returns the positions in that order. A strip fixture also gets stone at the neighbour the
   * placement test uses as a strip's support.
   */
  static List<BlockPos> put(ServerLevel l, BlockPos base) {
    List<BlockPos> out = new ArrayList<>();
    // The x argument is -4 plus this index, so the first fixture gets -4, the second -3, and so
    // on; the placement test uses the same layout.
    int i = 0;
    for (RegistryObject<Block> entry : NightscapeLights.LIGHTS.values()) {
      BlockPos p = base.m_7918_(-4 + i++, 0, 0);
      // Every LIGHTS entry must be a Fixture; any other block makes this cast throw and fails the
      // test.
      NightscapeLights.Fixture fixture = (NightscapeLights.Fixture) entry.get();
      l.m_7731_(p.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
      if (fixture.strip()) l.m_7731_(p.m_122019_(), Blocks.f_50069_.m_49966_(), 3);
      l.m_7731_(p, fixture.m_49966_(), 3);
      out.add(p);
    }
    return out;
  }

  /**
   * Places each fixture by using its item with a fake player at time 6000, which the test treats
   * as daytime, so every new fixture must come out unlit.
   */
  @GameTest(m_177046_ = "empty", m_177043_ = "nightscape-place", m_177042_ = 150)
  public static void actualItemsPlaceFlushTilesStairStripsAndBothWasherMounts(GameTestHelper h) {
    ServerLevel l = h.m_177100_();
    BlockPos base = StreetlightGameTests.site(l, 550);
    FakePlayer p = WaterRootGameTests.player(l);
    int i = 0;
    // The old time is kept so the finally block can restore it even when an assertion throws.
    long time = l.m_46468_();
    l.m_8615_(6000L);
    try {
      for (RegistryObject<Block> entry : NightscapeLights.LIGHTS.values()) {
        NightscapeLights.Fixture f = (NightscapeLights.Fixture) entry.get();
        BlockPos pos = base.m_7918_(-4 + i++, 0, 0);
        // A strip is placed by clicking the NORTH face of its side neighbour, and any other
        // fixture by clicking the UP face of the block below.
        BlockPos support = f.strip() ? pos.m_122019_() : pos.m_7495_();
        Direction face = f.strip() ? Direction.NORTH : Direction.UP;
        l.m_7731_(support, Blocks.f_50069_.m_49966_(), 3);
        // With a stack of 3, a count of 2 afterwards shows that exactly one item was used up.
        ItemStack s = new ItemStack(f, 3);
        p.m_21008_(InteractionHand.MAIN_HAND, s);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(support), face, support, false);
        h.m_246336_(((BlockItem) s.m_41720_()).m_40576_(new BlockPlaceContext(p, InteractionHand.MAIN_HAND, s, hit)).m_19077_(),
            "Actual placement failed: " + entry.getId());
        // Passes only if the block at the target is this fixture, its lit flag is false, and the
        // stack went from 3 to 2.
        h.m_246336_(l.m_8055_(pos).m_60713_(f) && !l.m_8055_(pos).m_61143_(BlockStateProperties.f_61443_) && s.m_41613_() == 2,
            "Wrong placement target, daytime state or item use");
        // An inset fixture's collision shape must equal Shapes.m_83144_(), so a paving light
        // leaves the road height unchanged.
        if (f.inset()) h.m_246336_(f.m_5940_(l.m_8055_(pos), l, pos, CollisionContext.m_82749_()).equals(Shapes.m_83144_()),
            "Paving light changes road height");
      }
      for (String color : NightscapeLights.COLORS) {
        // One wall washer per colour, spaced by colour index: the first colour gets x -2, the
        // second +2, at y 2 and z 4.
        BlockPos pos = base.m_7918_(-2 + NightscapeLights.COLORS.indexOf(color) * 4, 2, 4);
        // The key "<color>_wall_washer" must exist in LIGHTS; a missing key returns null here and
        // the get() call throws.
        Block f = NightscapeLights.LIGHTS.get(color + "_wall_washer").get();
        l.m_7731_(pos.m_122019_(), Blocks.f_50069_.m_49966_(), 3);
        ItemStack s = new ItemStack(f);
        p.m_21008_(InteractionHand.MAIN_HAND, s);
        h.m_246336_(((BlockItem) s.m_41720_()).m_40576_(new BlockPlaceContext(p, InteractionHand.MAIN_HAND, s,
                new BlockHitResult(Vec3.m_82512_(pos.m_122019_()), Direction.NORTH,
                    pos.m_122019_(), false))).m_19077_(), "Wall washer wall mount failed");
        // The placed washer must have its WALL property set and face NORTH, the side that was
        // clicked.
        h.m_246336_(l.m_8055_(pos).m_61143_(NightscapeLights.WALL)
                && l.m_8055_(pos).m_61143_(NightscapeLights.Fixture.f_54117_) == Direction.NORTH,
            "Wall mount faces the wrong way");
      }
    } finally { l.m_8615_(time); }
    // The counts in this marker line are fixed text and are not computed from the loop.
    System.out.println("FUDU_NIGHTSCAPE_PLACE_PASS items=8 wall_washers=2 flush_road=true survival_consumption=true");
    h.m_177412_();
  }

  @GameTest(m_177046_ = "empty", m_177043_ = "nightscape-cycle", m_177042_ = 300)
  public static void eightNewLightsCycleAndEmitRealLightWithRandomTicksDisabled(GameTestHelper h) {
    ServerLevel l = h.m_177100_();
    long old = l.m_46468_();
    // Saves the random tick rule's value and then sets it to 0, so only the time change can switch
    // the fixtures.
    int speed = l.m_46469_().m_46215_(GameRules.f_46143_);
    l.m_8615_(6000L);
    ((GameRules.IntegerValue) l.m_46469_().m_46170_(GameRules.f_46143_)).m_151489_(0, l.m_7654_());
    List<BlockPos> ps = put(l, StreetlightGameTests.site(l, 551));
    for (BlockPos p : ps) h.m_246336_(!l.m_8055_(p).m_61143_(BlockStateProperties.f_61443_), "Daylight fixture is lit");
    h.m_177425_().m_177562_(() -> l.m_8615_(18000L)).m_177552_(() -> {
      // At night, each fixture must be lit and the block light at the position above it must be at
      // least 14.
      for (BlockPos p : ps) h.m_246336_(l.m_8055_(p).m_61143_(BlockStateProperties.f_61443_)
          && l.m_45517_(LightLayer.BLOCK, p.m_7494_()) >= 14, "Night fixture emits no real light");
    }).m_177562_(() -> l.m_8615_(6000L)).m_177552_(() -> {
      // Back at daytime, the lit flag must clear and the block light above must fall to 0, with no
      // light left over.
      for (BlockPos p : ps) h.m_246336_(!l.m_8055_(p).m_61143_(BlockStateProperties.f_61443_)
          && l.m_45517_(LightLayer.BLOCK, p.m_7494_()) == 0, "Daytime fixture leaves ghost illumination");
    }).m_177562_(() -> {
      // Time and the tick rule are restored only in this last step, after both checks have passed.
      l.m_8615_(old);
      ((GameRules.IntegerValue) l.m_46469_().m_46170_(GameRules.f_46143_)).m_151489_(speed, l.m_7654_());
      System.out.println("FUDU_NIGHTSCAPE_CYCLE_PASS lamps=8 real_light=true random_tick_speed=0");
    }).m_177543_();
  }

  @GameTest(m_177046_ = "empty", m_177043_ = "nightscape-save", m_177042_ = 250)
  public static void debugStickAndChunkTimerRestorationKeepSavedModes(GameTestHelper h) {
    ServerLevel l = h.m_177100_();
    long old = l.m_46468_();
    l.m_8615_(6000L);
    List<BlockPos> ps = put(l, StreetlightGameTests.site(l, 552));
    FakePlayer p = WaterRootGameTests.player(l);
    for (BlockPos pos : ps) {
      // The debug stick from LandscapeLights must report success when used on each new fixture.
      ItemStack s = new ItemStack(LandscapeLights.DEBUG_STICK.get());
      p.m_21008_(InteractionHand.MAIN_HAND, s);
      h.m_246336_(s.m_41661_(new UseOnContext(p, InteractionHand.MAIN_HAND,
          new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false))).m_19077_(),
          "Existing debug stick ignores new fixture");
      // Builds on the state left by the stick, with the boolean property that the later
      // fluid-state check reads, which the failure message calls waterlogging.
      BlockState s1 = l.m_8055_(pos).m_61124_(BlockStateProperties.f_61362_, true);
      l.m_7731_(pos, s1, 3);
      // Writes the state to NBT and reads it back through the block registry. The result must
      // equal s1 and show ALWAYS_ON, the mode the stick use is expected to have set.
      BlockState restored = NbtUtils.m_247651_(l.m_246945_(Registries.f_256747_), NbtUtils.m_129202_(s1));
      h.m_246336_(restored.equals(s1) && restored.m_61143_(LandscapeLights.MODE) == LandscapeLights.Mode.ALWAYS_ON
          && restored.m_60819_().m_76170_(), "Mode/orientation/waterlogging lost during save");
      ((LandscapeLights.Managed) s1.m_60734_()).mode(l, pos, LandscapeLights.Mode.AUTO);
      // Runs for each position before restoreTimers, so the lit check that follows depends on what
      // restoreTimers sets up for the chunk.
      l.m_183326_().m_193234_(new BoundingBox(pos));
    }
    // Called once per fixture, so a chunk holding several fixtures is passed more than once.
    for (BlockPos pos : ps) LandscapeLights.restoreTimers(l, l.m_46745_(pos));
    l.m_8615_(18000L);
    // Every fixture must light up at night, then is switched to OFF, and after 25 ticks must still
    // be unlit at night.
    h.m_177425_().m_177552_(() -> { for (BlockPos pos : ps) h.m_246336_(l.m_8055_(pos)
        .m_61143_(BlockStateProperties.f_61443_), "Reloaded automatic fixture has no timer"); })
        .m_177562_(() -> { for (BlockPos pos : ps) ((LandscapeLights.Managed) l.m_8055_(pos).m_60734_())
        .mode(l, pos, LandscapeLights.Mode.OFF); })
        .m_177544_(25)
        .m_177562_(() -> {
          for (BlockPos pos : ps) h.m_246336_(!l.m_8055_(pos)
              .m_61143_(BlockStateProperties.f_61443_), "Manual off mode was overridden");
          l.m_8615_(old);
          System.out.println("FUDU_NIGHTSCAPE_SAVE_PASS debug_stick=true waterlogging=true saved_modes=true restored_timers=true");
        }).m_177543_();
  }

  @GameTest(m_177046_ = "empty", m_177043_ = "nightscape-support", m_177042_ = 150)
  public static void stairAndSlabMountingRotationsAndLostSupportDropCorrectly(GameTestHelper h) {
    ServerLevel l = h.m_177100_();
    BlockPos base = StreetlightGameTests.site(l, 553);
    // Removes item entities within 8 blocks so the later drop count sees only the strip's own
    // drop.
    l.m_45976_(ItemEntity.class, new AABB(base).m_82400_(8)).forEach(Entity::m_146870_);
    NightscapeLights.Fixture strip = (NightscapeLights.Fixture) NightscapeLights.LIGHTS.get("warm_white_step_strip_light").get();
    for (Direction facing : Direction.Plane.HORIZONTAL) {
      // For each horizontal facing, the strip sits 4 blocks out from base and its support is the
      // next block back toward base.
      BlockPos p = base.m_5484_(facing, 4), support = p.m_121945_(facing.m_122424_());
      l.m_7731_(support, Blocks.STONE_SLAB.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM), 3);
      BlockState s = strip.m_49966_().m_61124_(NightscapeLights.Fixture.f_54117_, facing);
      // A strip facing away from a bottom slab must pass the survival check.
      h.m_246336_(s.m_60710_(l, p), "Strip rejects lower slab face " + facing);
      l.m_7731_(p, s, 3);
      // Rotating the state by 90 degrees clockwise must turn its facing to facing.m_122427_(); the
      // rotated state is only inspected and never placed.
      h.m_246336_(s.m_60717_(Rotation.CLOCKWISE_90).m_61143_(NightscapeLights.Fixture.f_54117_) == facing.m_122427_(), "Quarter rotation lost attachment");
      // Swaps the support for a bottom-half stair facing the same way; the strip already placed
      // must stay in the world.
      l.m_7731_(support, Blocks.STONE_BRICK_STAIRS.m_49966_().m_61124_(StairBlock.HALF, Half.BOTTOM).m_61124_(StairBlock.f_56841_, facing), 3);
      h.m_246336_(l.m_8055_(p).m_60713_(strip), "Strip popped off a valid stair riser");
    }
    // Takes one strip from the loop and its stair support.
    BlockPos p = base.m_122013_(4), support = p.m_122019_();
    l.m_7471_(support, false);
    // The strip must be gone as soon as its support is removed.
    h.m_246336_(l.m_8055_(p).m_60795_(), "Unsupported strip floats after its stair is removed");
    h.m_177425_().m_177544_(2).m_177562_(() -> {
      List<ItemEntity> items = l.m_45976_(ItemEntity.class, new AABB(p).m_82400_(.8));
      // After two ticks, the strip item counts within 0.8 blocks must add up to exactly 1: no
      // drop, or a double drop, fails.
      h.m_246336_(items.stream().mapToInt(e -> e.m_32055_().m_150930_(strip.m_5456_()) ? e.m_32055_().m_41613_() : 0).sum() == 1, "Unsupported strip did not drop exactly once");
      System.out.println("FUDU_NIGHTSCAPE_SUPPORT_PASS four_directions=true stairs=true slabs=true single_drop=true");
    }).m_177543_();
  }

  @GameTest(m_177046_ = "empty", m_177043_ = "nightscape-recipes", m_177042_ = 100)
  public static void allRecipesCraftUniqueResultsAndAllItemsAreCategorized(GameTestHelper h) {
    ServerLevel l = h.m_177100_();
    // The menu exists only to own the crafting grid built below.
    CraftingMenu menu = new CraftingMenu(0, WaterRootGameTests.player(l).m_150109_());
    for (RegistryObject<Block> entry : NightscapeLights.LIGHTS.values()) {
      ResourceLocation id = entry.getId();
      // Looks up the recipe by the block's own id; a missing or non-shaped recipe throws and fails
      // the test.
      ShapedRecipe recipe = (ShapedRecipe) l.m_7465_().m_44043_(id).orElseThrow();
      TransientCraftingContainer grid = new TransientCraftingContainer(menu, 3, 3);
      NonNullList<Ingredient> ingredients = recipe.m_7527_();
      // Ingredients are stored row by row at the recipe's width but placed into a 3-wide grid. For
      // width 2, the ingredient at x 1, y 1 has index 3 and goes into slot 4. Empty ingredients
      // leave their slot empty, and the rest use a copy of their first option.
      for (int y = 0; y < recipe.m_44221_(); y++) {
        for (int x = 0; x < recipe.m_44220_(); x++) {
          ItemStack[] options = ingredients.get(y * recipe.m_44220_() + x).m_43908_();
          if (options.length > 0) grid.m_6836_(y * 3 + x, options[0].m_41777_());
        }
      }
      // Exactly one crafting recipe may match the grid, and its result must be this fixture's
      // item, so no other recipe can shadow it.
      List<CraftingRecipe> matches = l.m_7465_().m_44056_(RecipeType.f_44107_, grid, l);
      h.m_246336_(matches.size() == 1 && matches.get(0).m_5874_(grid, l.m_9598_()).m_150930_(entry.get().m_5456_()),
          "Ambiguous or broken recipe " + id);
      h.m_246336_(GardenCreativeTabs.layout().groups().get(GardenCreativeTabs.Category.LIGHTING)
          .contains(entry.get().m_5456_()), "Nightscape item missing from Lighting");
    }
    // These totals are fixed numbers: adding or removing any registered item, or any Lighting
    // entry, fails this check.
    h.m_246336_(FuduFlora.ITEMS.getEntries().size() == 562
        && GardenCreativeTabs.layout().groups().get(GardenCreativeTabs.Category.LIGHTING).size() == 57,
        "Unexpected nightscape item totals");
    System.out.println("FUDU_NIGHTSCAPE_RECIPE_PASS unique_recipes=8 registered_items=562 lighting=57");
    h.m_177412_();
  }
}
