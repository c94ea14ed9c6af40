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
   * Places every fixture in a row along x, starting 4 blocks west of base, each on stone; strip
   * fixtures also get stone to the south as their mount.
   */
  static List<BlockPos> put(ServerLevel l, BlockPos base) {
    List<BlockPos> out = new ArrayList<>();
    int i = 0;
    for (RegistryObject<Block> entry : NightscapeLights.LIGHTS.values()) {
      BlockPos p = base.offset(-4 + i++, 0, 0);
      NightscapeLights.Fixture fixture = (NightscapeLights.Fixture) entry.get();
      // Supports are set before the fixture so it has its mount when it lands.
      l.setBlock(p.below(), Blocks.STONE.defaultBlockState(), 3);
      if (fixture.strip()) l.setBlock(p.south(), Blocks.STONE.defaultBlockState(), 3);
      l.setBlock(p, fixture.defaultBlockState(), 3);
      out.add(p);
    }
    return out;
  }

  @GameTest(template = "empty", batch = "nightscape-place", timeoutTicks = 150)
  public static void actualItemsPlaceFlushTilesStairStripsAndBothWasherMounts(GameTestHelper h) {
    ServerLevel l = h.getLevel();
    BlockPos base = StreetlightGameTests.site(l, 550);
    FakePlayer p = WaterRootGameTests.player(l);
    int i = 0;
    // Day time is saved and set to noon (6000), and the finally block restores it even when an
    // assertion throws.
    long time = l.getDayTime();
    l.setDayTime(6000L);
    try {
      for (RegistryObject<Block> entry : NightscapeLights.LIGHTS.values()) {
        NightscapeLights.Fixture f = (NightscapeLights.Fixture) entry.get();
        BlockPos pos = base.offset(-4 + i++, 0, 0);
        // Strip lights mount on a block to their south and are placed by clicking its north face;
        // all other fixtures sit on top of their support.
        BlockPos support = f.strip() ? pos.south() : pos.below();
        Direction face = f.strip() ? Direction.NORTH : Direction.UP;
        l.setBlock(support, Blocks.STONE.defaultBlockState(), 3);
        // Three items in hand so that a count of 2 afterwards proves the fake player used up
        // exactly one.
        ItemStack s = new ItemStack(f, 3);
        p.setItemInHand(InteractionHand.MAIN_HAND, s);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(support), face, support, false);
        h.assertTrue(((BlockItem) s.getItem()).place(new BlockPlaceContext(p, InteractionHand.MAIN_HAND, s, hit)).consumesAction(),
            "Actual placement failed: " + entry.getId());
        h.assertTrue(l.getBlockState(pos).is(f) && !l.getBlockState(pos).getValue(BlockStateProperties.LIT) && s.getCount() == 2,
            "Wrong placement target, daytime state or item use");
        // Inset fixtures must keep a full-cube shape so the paved surface stays flush.
        if (f.inset()) h.assertTrue(f.getShape(l.getBlockState(pos), l, pos, CollisionContext.empty()).equals(Shapes.block()),
            "Paving light changes road height");
      }
      for (String color : NightscapeLights.COLORS) {
        // Washers go 2 blocks up and 4 blocks south of the first row, 4 apart along x.
        BlockPos pos = base.offset(-2 + NightscapeLights.COLORS.indexOf(color) * 4, 2, 4);
        Block f = NightscapeLights.LIGHTS.get(color + "_wall_washer").get();
        l.setBlock(pos.south(), Blocks.STONE.defaultBlockState(), 3);
        ItemStack s = new ItemStack(f);
        p.setItemInHand(InteractionHand.MAIN_HAND, s);
        h.assertTrue(((BlockItem) s.getItem()).place(new BlockPlaceContext(p, InteractionHand.MAIN_HAND, s,
                new BlockHitResult(Vec3.atCenterOf(pos.south()), Direction.NORTH,
                    pos.south(), false))).consumesAction(), "Wall washer wall mount failed");
        // Clicking the north face of the block to the south must give a wall mount facing north,
        // away from the wall.
        h.assertTrue(l.getBlockState(pos).getValue(NightscapeLights.WALL)
                && l.getBlockState(pos).getValue(NightscapeLights.Fixture.FACING) == Direction.NORTH,
            "Wall mount faces the wrong way");
      }
    } finally { l.setDayTime(time); }
    System.out.println("FUDU_NIGHTSCAPE_PLACE_PASS items=8 wall_washers=2 flush_road=true survival_consumption=true");
    h.succeed();
  }

  @GameTest(template = "empty", batch = "nightscape-cycle", timeoutTicks = 300)
  public static void eightNewLightsCycleAndEmitRealLightWithRandomTicksDisabled(GameTestHelper h) {
    ServerLevel l = h.getLevel();
    long old = l.getDayTime();
    int speed = l.getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
    l.setDayTime(6000L);
    ((GameRules.IntegerValue) l.getGameRules().getRule(GameRules.RULE_RANDOMTICKING)).set(0, l.getServer());
    List<BlockPos> ps = put(l, StreetlightGameTests.site(l, 551));
    for (BlockPos p : ps) h.assertTrue(!l.getBlockState(p).getValue(BlockStateProperties.LIT), "Daylight fixture is lit");
    h.startSequence().thenExecute(() -> l.setDayTime(18000L)).thenWaitUntil(() -> {
      // Light is read at the block above, since the fixture's own cell may not report its
      // emission; 14 or more means real block light.
      for (BlockPos p : ps) h.assertTrue(l.getBlockState(p).getValue(BlockStateProperties.LIT)
          && l.getBrightness(LightLayer.BLOCK, p.above()) >= 14, "Night fixture emits no real light");
    }).thenExecute(() -> l.setDayTime(6000L)).thenWaitUntil(() -> {
      // Brightness back to 0 shows the light was removed, not only the LIT flag.
      for (BlockPos p : ps) h.assertTrue(!l.getBlockState(p).getValue(BlockStateProperties.LIT)
          && l.getBrightness(LightLayer.BLOCK, p.above()) == 0, "Daytime fixture leaves ghost illumination");
    }).thenExecute(() -> {
      l.setDayTime(old);
      ((GameRules.IntegerValue) l.getGameRules().getRule(GameRules.RULE_RANDOMTICKING)).set(speed, l.getServer());
      System.out.println("FUDU_NIGHTSCAPE_CYCLE_PASS lamps=8 real_light=true random_tick_speed=0");
    }).thenSucceed();
  }

  @GameTest(template = "empty", batch = "nightscape-save", timeoutTicks = 250)
  public static void debugStickAndChunkTimerRestorationKeepSavedModes(GameTestHelper h) {
    ServerLevel l = h.getLevel();
    long old = l.getDayTime();
    l.setDayTime(6000L);
    List<BlockPos> ps = put(l, StreetlightGameTests.site(l, 552));
    FakePlayer p = WaterRootGameTests.player(l);
    for (BlockPos pos : ps) {
      ItemStack s = new ItemStack(LandscapeLights.DEBUG_STICK.get());
      p.setItemInHand(InteractionHand.MAIN_HAND, s);
      h.assertTrue(s.useOn(new UseOnContext(p, InteractionHand.MAIN_HAND,
          new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false))).consumesAction(),
          "Existing debug stick ignores new fixture");
      BlockState s1 = l.getBlockState(pos).setValue(BlockStateProperties.WATERLOGGED, true);
      l.setBlock(pos, s1, 3);
      // Writing the state to NBT and reading it back stands in for a save and reload; mode, facing
      // and waterlogging must all come through equal.
      BlockState restored = NbtUtils.readBlockState(l.holderLookup(Registries.BLOCK), NbtUtils.writeBlockState(s1));
      // One debug-stick use on a freshly placed fixture must leave it in ALWAYS_ON.
      h.assertTrue(restored.equals(s1) && restored.getValue(LandscapeLights.MODE) == LandscapeLights.Mode.ALWAYS_ON
          && restored.getFluidState().isSource(), "Mode/orientation/waterlogging lost during save");
      ((LandscapeLights.Managed) s1.getBlock()).mode(l, pos, LandscapeLights.Mode.AUTO);
      // Dropping the block's pending ticks after switching back to AUTO leaves a fixture with no
      // timer, so the day/night check below passes only if restoreTimers schedules one.
      l.getBlockTicks().clearArea(new BoundingBox(pos));
    }
    for (BlockPos pos : ps) LandscapeLights.restoreTimers(l, l.getChunkAt(pos));
    l.setDayTime(18000L);
    h.startSequence().thenWaitUntil(() -> { for (BlockPos pos : ps) h.assertTrue(l.getBlockState(pos)
        .getValue(BlockStateProperties.LIT), "Reloaded automatic fixture has no timer"); })
        .thenExecute(() -> { for (BlockPos pos : ps) ((LandscapeLights.Managed) l.getBlockState(pos).getBlock())
        .mode(l, pos, LandscapeLights.Mode.OFF); })
        .thenIdle(25)
        .thenExecute(() -> {
          for (BlockPos pos : ps) h.assertTrue(!l.getBlockState(pos)
              .getValue(BlockStateProperties.LIT), "Manual off mode was overridden");
          l.setDayTime(old);
          System.out.println("FUDU_NIGHTSCAPE_SAVE_PASS debug_stick=true waterlogging=true saved_modes=true restored_timers=true");
        }).thenSucceed();
  }

  @GameTest(template = "empty", batch = "nightscape-support", timeoutTicks = 150)
  public static void stairAndSlabMountingRotationsAndLostSupportDropCorrectly(GameTestHelper h) {
    ServerLevel l = h.getLevel();
    BlockPos base = StreetlightGameTests.site(l, 553);
    // Clears earlier item entities near the site so the drop count only sees this test's strip.
    l.getEntitiesOfClass(ItemEntity.class, new AABB(base).inflate(8)).forEach(Entity::discard);
    NightscapeLights.Fixture strip = (NightscapeLights.Fixture) NightscapeLights.LIGHTS.get("warm_white_step_strip_light").get();
    for (Direction facing : Direction.Plane.HORIZONTAL) {
      // Each strip is 4 blocks out from base, with its support on the side facing back toward
      // base.
      BlockPos p = base.relative(facing, 4), support = p.relative(facing.getOpposite());
      // A bottom slab's half-height side face must still hold a strip.
      l.setBlock(support, Blocks.STONE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM), 3);
      BlockState s = strip.defaultBlockState().setValue(NightscapeLights.Fixture.FACING, facing);
      h.assertTrue(s.canSurvive(l, p), "Strip rejects lower slab face " + facing);
      l.setBlock(p, s, 3);
      h.assertTrue(s.rotate(Rotation.CLOCKWISE_90).getValue(NightscapeLights.Fixture.FACING) == facing.getClockWise(), "Quarter rotation lost attachment");
      // Swapping the slab for a bottom stair with the same facing updates the strip, which must
      // stay on the riser.
      l.setBlock(support, Blocks.STONE_BRICK_STAIRS.defaultBlockState().setValue(StairBlock.HALF, Half.BOTTOM).setValue(StairBlock.FACING, facing), 3);
      h.assertTrue(l.getBlockState(p).is(strip), "Strip popped off a valid stair riser");
    }
    // This is the NORTH strip from the loop; its support is the block to the south.
    BlockPos p = base.north(4), support = p.south();
    // Removing the stair sends a neighbour update to the strip, which must break in the same tick.
    l.removeBlock(support, false);
    h.assertTrue(l.getBlockState(p).isAir(), "Unsupported strip floats after its stair is removed");
    h.startSequence().thenIdle(2).thenExecute(() -> {
      List<ItemEntity> items = l.getEntitiesOfClass(ItemEntity.class, new AABB(p).inflate(.8));
      // Summing stack counts, not entities, catches both a missing drop and a doubled one.
      h.assertTrue(items.stream().mapToInt(e -> e.getItem().is(strip.asItem()) ? e.getItem().getCount() : 0).sum() == 1, "Unsupported strip did not drop exactly once");
      System.out.println("FUDU_NIGHTSCAPE_SUPPORT_PASS four_directions=true stairs=true slabs=true single_drop=true");
    }).thenSucceed();
  }

  @GameTest(template = "empty", batch = "nightscape-recipes", timeoutTicks = 100)
  public static void allRecipesCraftUniqueResultsAndAllItemsAreCategorized(GameTestHelper h) {
    ServerLevel l = h.getLevel();
    CraftingMenu menu = new CraftingMenu(0, WaterRootGameTests.player(l).getInventory());
    for (RegistryObject<Block> entry : NightscapeLights.LIGHTS.values()) {
      ResourceLocation id = entry.getId();
      // Each recipe shares its id with the block; a missing or non-shaped recipe fails here.
      ShapedRecipe recipe = (ShapedRecipe) l.getRecipeManager().byKey(id).orElseThrow();
      TransientCraftingContainer grid = new TransientCraftingContainer(menu, 3, 3);
      NonNullList<Ingredient> ingredients = recipe.getIngredients();
      for (int y = 0; y < recipe.getHeight(); y++) {
        for (int x = 0; x < recipe.getWidth(); x++) {
          // Ingredients are stored row-major by pattern width, but the grid is always 3 wide. For
          // a 2-wide pattern, cell x=1, y=1 is ingredient 3 and grid slot 4.
          ItemStack[] options = ingredients.get(y * recipe.getWidth() + x).getItems();
          // Ingredients with no items are the pattern's blank cells and leave their slot empty;
          // otherwise the first accepted item is used.
          if (options.length > 0) grid.setItem(y * 3 + x, options[0].copy());
        }
      }
      List<CraftingRecipe> matches = l.getRecipeManager().getRecipesFor(RecipeType.CRAFTING, grid, l);
      // Exactly one match proves no other recipe accepts the same grid.
      h.assertTrue(matches.size() == 1 && matches.get(0).assemble(grid, l.registryAccess()).is(entry.get().asItem()),
          "Ambiguous or broken recipe " + id);
      h.assertTrue(GardenCreativeTabs.layout().groups().get(GardenCreativeTabs.Category.LIGHTING)
          .contains(entry.get().asItem()), "Nightscape item missing from Lighting");
    }
    // Fixed totals; adding or removing any item or lighting entry changes them.
    h.assertTrue(FuduFlora.ITEMS.getEntries().size() == 562
        && GardenCreativeTabs.layout().groups().get(GardenCreativeTabs.Category.LIGHTING).size() == 57,
        "Unexpected nightscape item totals");
    System.out.println("FUDU_NIGHTSCAPE_RECIPE_PASS unique_recipes=8 registered_items=562 lighting=57");
    h.succeed();
  }
}
