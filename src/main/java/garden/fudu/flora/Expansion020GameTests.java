/*
 * Runs five Forge game tests covering the paving slabs, smart glass sheets, the glass controller
 * and waterfowl home areas. Each test gets its own site from StreetlightGameTests.site and a fake
 * player to act with. Most tests work through the same item and block calls a player click would
 * trigger, building hits with click, then assert world state, block entity data, save tags and
 * drops through GameTestHelper. A passing test prints one FUDU_..._PASS line before it reports
 * success. The first four tests finish in a single call, while the waterfowl test runs a timed
 * sequence.
 */
package garden.fudu.flora;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("fudu_flora") @PrefixGameTestTemplate(false)
public final class Expansion020GameTests {
    /**
     * Builds a main-hand use context whose hit point is the centre of face f of pos, found by
     * moving the block centre half a block toward f.
     */
    private static UseOnContext click(Player p, BlockPos pos, Direction f) {
        return new UseOnContext(p, InteractionHand.MAIN_HAND, new BlockHitResult(
                Vec3.m_82512_(pos).m_231075_(f, .5), f, pos, false));
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "expansion-020", m_177042_ = 100)
    public static void pavingSlabsKeepFullBlockTextureAndWaterloggedDoubleDrops(GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        BlockPos p = StreetlightGameTests.site(l, 700);
        FakePlayer player = WaterRootGameTests.player(l);
        int i = 0;
        // Each style gets its own column, two blocks apart along x: stone with water above it, so
        // the first slab lands in the water block and must come out waterlogged.
        for (String id : SidewalkTiles.IDS) {
            Block full = SidewalkTiles.BLOCKS.get(id + "_pavers").get();
            Block slab = SidewalkTiles.BLOCKS.get(id + "_paver_slab").get();
            BlockPos q = p.m_7918_(i++ * 2, 0, 0);
            l.m_7731_(q.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
            l.m_7731_(q, Blocks.f_49990_.m_49966_(), 3);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(slab, 3));
            // Clicking the top of the stone below q is what puts the slab into the water at q.
            h.m_246336_(slab.m_5456_().m_6225_(click(player, q.m_7495_(), Direction.UP)).m_19077_(),
                    "Slab item placement failed");
            h.m_246336_(l.m_8055_(q).m_60713_(slab) && l.m_8055_(q).<Boolean>m_61143_(SlabBlock.f_56354_),
                    "Slab lost water");
            // A second click on the slab's top with the same item merges it into a double slab,
            // and a double slab cannot hold water, so waterlogged must read false.
            slab.m_5456_().m_6225_(click(player, q, Direction.UP));
            BlockState s = l.m_8055_(q);
            h.m_246336_(s.m_61143_(SlabBlock.f_56353_) == SlabType.DOUBLE
                    && !s.<Boolean>m_61143_(SlabBlock.f_56354_), "Slabs did not merge");
            // Drops are computed with no block entity and a tool stack, and the merged block must
            // give back exactly 2 slab items.
            List<ItemStack> drops = Block.m_49874_(s, l, q, null, player,
                    new ItemStack(Items.f_42385_));
            h.m_246336_(drops.stream().filter(a -> a.m_150930_(slab.m_5456_()))
                    .mapToInt(ItemStack::m_41613_).sum() == 2, "Double slab drop wrong");
            // Checks the full paver block's default state at q, which must have a full-cube
            // collision shape.
            h.m_246336_(full.m_49966_().m_60838_(l, q), "Paver collision incomplete");
        }
        // The creative tab layout must leave no registered item without a category.
        h.m_246336_(GardenCreativeTabs.layout().unassigned().isEmpty(), "New item missing category");
        java.util.ArrayList<Item> added = new java.util.ArrayList<>();
        SidewalkTiles.BLOCKS.values().forEach(b -> added.add(b.get().m_5456_()));
        SmartGlass.BLOCKS.values().forEach(b -> added.add(b.get().m_5456_()));
        added.add(SmartGlass.CONTROL_ITEM.get());
        // Each new item needs at least one recipe whose result is that item, and the whole recipe
        // list is scanned once for each item.
        for (Item item : added) {
            h.m_246336_(l.m_7465_().m_44051_().stream().anyMatch(r ->
                    r.m_8043_(l.m_9598_()).m_150930_(item)), "Missing new survival recipe: " + item);
        }
        // The printed counts come from SidewalkTiles.IDS, with one full paver and one slab per
        // style.
        System.out.println("FUDU_PAVING_020_PASS styles=" + SidewalkTiles.IDS.length
                + " blocks_slabs=" + SidewalkTiles.IDS.length * 2 + " actual_placement=true"
                + " waterlogged=true double_drop=2 categories=true");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "expansion-020", m_177042_ = 100)
    public static void mixedColorBlockAndPaneSheetTogglesWithoutChangingGeometryOrWater(GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        BlockPos p = StreetlightGameTests.site(l, 701);
        FakePlayer player = WaterRootGameTests.player(l);
        LinkedHashMap<BlockPos, BlockState> originals = new LinkedHashMap<>();
        int i = 0;
        // Every smart glass block and pane goes in a row east of p, waterlogged where the state
        // has that property. Flag 2 skips neighbour updates, so panes keep their default shape
        // until the refresh below.
        for (var b : SmartGlass.BLOCKS.values()) {
            BlockPos q = p.m_122030_(i++);
            BlockState s = b.get().m_49966_();
            if (s.m_61138_(BlockStateProperties.f_61362_))
                s = s.m_61124_(BlockStateProperties.f_61362_, true);
            l.m_7731_(q, s, 2);
            originals.put(q, s);
        }
        // Placed two blocks south of p, so one air block separates it from the row; it must stay
        // fogged through every toggle.
        BlockPos independent = p.m_122020_(2);
        l.m_7731_(independent, SmartGlass.BLOCKS.get("red_smart_glass").get().m_49966_(), 2);
        // Each placed state is recomputed from its neighbours so the panes connect, and those
        // connected states become the baseline the toggles are compared against.
        for (BlockPos q : originals.keySet())
            l.m_7731_(q, Block.m_49931_(l.m_8055_(q), l, q), 2);
        originals.replaceAll((q, s) -> l.m_8055_(q));
        // 32 is the number of entries placed, so the sheet found from p must take in every colour
        // and every pane.
        h.m_246336_(SmartGlass.sheet(l, p).cells().size() == 32, "Mixed-color glazing did not connect");
        // These are the expected fogged values after each toggle. The default state is fogged, as
        // the untouched block shows, so three toggles go clear, fogged, then clear.
        for (boolean fogged : new boolean[]{false, true, false}) {
            h.m_246336_(SmartGlass.toggle(l, p, player), "Sheet toggle failed");
            // Only FOGGED may differ from the baseline, so waterlogging and pane connections must
            // be unchanged after each toggle.
            for (Map.Entry<BlockPos, BlockState> row : originals.entrySet())
                h.m_246336_(l.m_8055_(row.getKey()).equals(row.getValue().m_61124_(
                        SmartGlass.FOGGED, fogged)), "Toggle changed geometry or fluid at "
                        + row.getKey() + " actual=" + l.m_8055_(row.getKey())
                        + " expected=" + row.getValue().m_61124_(SmartGlass.FOGGED, fogged));
            h.m_246336_(l.m_8055_(independent).<Boolean>m_61143_(SmartGlass.FOGGED),
                    "Toggle crossed air gap");
        }
        System.out.println("FUDU_SMART_GLASS_020_PASS colors=16 blocks_panes=32 connected=true"
                + " mixed_colors=true cycles=3 water_preserved=true air_gap=true");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "expansion-020", m_177042_ = 100)
    public static void controllerActualBindingWallPlacementUseAndSavedNbtWork(GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        BlockPos p = StreetlightGameTests.site(l, 702);
        FakePlayer player = WaterRootGameTests.player(l);
        BlockPos target = p.m_122030_(3);
        ItemStack item = new ItemStack(SmartGlass.CONTROL_ITEM.get());
        l.m_7731_(target, SmartGlass.BLOCKS.get("light_blue_smart_glass").get().m_49966_(), 3);
        player.m_21008_(InteractionHand.MAIN_HAND, item);
        // Clicking the glass with the controller item must bind it, storing the target as
        // BlockPos.asLong in the stack tag under GlassTarget.
        h.m_246336_(item.m_41720_().m_6225_(click(player, target, Direction.UP)).m_19077_()
                && item.m_41783_().m_128454_("GlassTarget") == target.m_121878_(), "Handheld binding failed");

        // The stone at p is the wall. Clicking its south face places the controller one block
        // south, and the block entity must then hold the stack's target.
        l.m_7731_(p, Blocks.f_50069_.m_49966_(), 3);
        h.m_246336_(item.m_41720_().m_6225_(click(player, p, Direction.SOUTH)).m_19077_(),
                "Wall placement failed");
        BlockPos wall = p.m_122019_();
        h.m_246336_(l.m_7702_(wall) instanceof GlassControllerEntity, "Missing controller entity");
        GlassControllerEntity e = (GlassControllerEntity) l.m_7702_(wall);
        h.m_246336_(target.equals(e.target), "Placement lost binding");
        // Saves to a tag and loads into a fresh entity at the same spot; target and dimension must
        // both come back.
        CompoundTag saved = e.m_187480_();
        GlassControllerEntity copy = new GlassControllerEntity(wall, l.m_8055_(wall));
        copy.m_142466_(saved);
        h.m_246336_(target.equals(copy.target) && e.dimension.equals(copy.dimension),
                "Controller save lost target");

        // With an empty hand the use goes to the controller block. The glass starts fogged by
        // default, so one use must leave it clear.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        Block b = l.m_8055_(wall).m_60734_();
        b.m_6227_(l.m_8055_(wall), l, wall, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(wall), Direction.SOUTH, wall, false));
        h.m_246336_(!l.m_8055_(target).<Boolean>m_61143_(SmartGlass.FOGGED),
                "Wall controller did not clear glass");
        // With the live block entity passed in, there must be a single drop carrying the same
        // GlassTarget value.
        List<ItemStack> drops = Block.m_49874_(l.m_8055_(wall), l, wall, e,
                player, ItemStack.f_41583_);
        h.m_246336_(drops.size() == 1 && drops.get(0).m_41782_()
                        && drops.get(0).m_41783_().m_128454_("GlassTarget") == target.m_121878_(),
                "Controller drop lost binding");
        // Removing the stone behind the controller must leave air where it stood.
        l.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
        h.m_246336_(l.m_8055_(wall).m_60795_(), "Unsupported controller remained");
        System.out.println("FUDU_GLASS_CONTROLLER_020_PASS actual_bind=true wall_place=true"
                + " click_toggle=true nbt_reload=true bound_drop=true wall_support=true");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "expansion-020", m_177042_ = 100)
    public static void oversizedGlassSheetFailsAtomicallyAndMissingAnchorIsReported(GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        BlockPos p = StreetlightGameTests.site(l, 703);
        FakePlayer player = WaterRootGameTests.player(l);
        Block block = SmartGlass.BLOCKS.get("white_smart_glass").get();
        // The box from p to p+(15,16,15) holds 16 x 17 x 16 = 4352 blocks, which is above the 4096
        // limit the pass line reports.
        for (BlockPos q : BlockPos.m_121940_(p, p.m_7918_(15, 16, 15)))
            l.m_7731_(q, block.m_49966_(), 2);
        // The sheet lookup must report the error large, and toggle must return false.
        h.m_246336_("large".equals(SmartGlass.sheet(l, p).error())
                && !SmartGlass.toggle(l, p, player), "Oversized sheet accepted");
        // All 4352 blocks must still be fogged, so the rejected toggle changed none of them.
        for (BlockPos q : BlockPos.m_121940_(p, p.m_7918_(15, 16, 15)))
            h.m_246336_(l.m_8055_(q).<Boolean>m_61143_(SmartGlass.FOGGED),
                    "Rejected sheet partly changed");
        // Two blocks west of p lies outside the box and holds no glass, so the lookup must report
        // missing.
        h.m_246336_("missing".equals(SmartGlass.sheet(l, p.m_122025_(2)).error()), "Missing anchor accepted");
        System.out.println("FUDU_GLASS_SAFETY_020_PASS cells=4352 limit=4096 rejected_atomically=true missing_anchor=true");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "expansion-020", m_177042_ = 500)
    public static void bothWaterfowlAcceptUntamedAreaPersistAndRemainInsideThenRelease(GameTestHelper h) {
        ServerLevel l = h.m_177100_();
        BlockPos p = StreetlightGameTests.site(l, 704);
        GardenAnimalGameTests.pond(l, p);
        // Uses its own fake player with a random id, added to the level in the first step and
        // removed at the end.
        FakePlayer player = FakePlayerFactory.get(l, new GameProfile(UUID.randomUUID(), "WaterfowlArea"));
        List<GardenAnimals.Waterfowl> birds = List.of(GardenAnimals.SWAN.get().m_20615_(l),
                GardenAnimals.MANDARIN.get().m_20615_(l));
        ItemStack wand = new ItemStack(PetControl.STICK.get());
        // A failed step removes the player too, so it does not stay in the level.
        Runnable remove = () -> l.m_143261_(player, Entity.RemovalReason.DISCARDED);
        // Waits until the pond chunk reports active, then sets up and binds the birds, idles 160
        // ticks, checks containment and release, and succeeds.
        h.m_177425_().m_177552_(() -> h.m_246336_(l.m_143319_(ChunkPos.m_151388_(p)),
                "Bird pond not active")).m_177562_(FloraGameTests.onFailure(remove, () -> {
            l.m_8834_(player);
            player.m_143403_(GameType.SURVIVAL);
            player.m_6027_(p.m_123341_(), p.m_123342_(), p.m_123343_());
            player.m_21008_(InteractionHand.MAIN_HAND, wand);
            // Two wand clicks on blocks at (-3,-1,-3) and (3,-1,3) from p mark opposite corners of
            // a 7 by 7 area.
            wand.m_41720_().m_6225_(click(player, p.m_7918_(-3, -1, -3), Direction.UP));
            wand.m_41720_().m_6225_(click(player, p.m_7918_(3, -1, 3), Direction.UP));
            for (GardenAnimals.Waterfowl bird : birds) {
                bird.m_6027_(p.m_123341_() + .5, p.m_123342_(), p.m_123343_() + .5);
                l.m_7967_(bird);
                // Neither bird is tamed, yet using the wand on it must succeed and set homeArea.
                h.m_246336_(bird.m_6071_(player, InteractionHand.MAIN_HAND).m_19077_() && bird.homeArea != null,
                        "Untamed waterfowl rejected area");
                // Round-trips the save data, and clearing homeArea before the read shows the
                // restored value came from the tag.
                CompoundTag tag = new CompoundTag();
                bird.m_7380_(tag);
                bird.homeArea = null;
                bird.m_7378_(tag);
                h.m_246336_(PetControl.valid(bird.homeArea), "Bird area not restored");
            }
            // Swaps to another item and stands 7 blocks east, beyond the +3 edge, so the idle
            // period tests whether birds drawn toward the player stay inside.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42404_));
            player.m_6027_(p.m_123341_() + 7, p.m_123342_(), p.m_123343_() + .5);
        })).m_177544_(160).m_177562_(FloraGameTests.onFailure(remove, () -> {
            for (GardenAnimals.Waterfowl bird : birds) {
                // homeArea holds minX, minZ, maxX, maxZ as block coordinates, and the +1 turns
                // each max block into its outer edge, so the whole bounding box must fit.
                net.minecraft.world.phys.AABB box = bird.m_20191_();
                int[] area = bird.homeArea;
                h.m_246336_(bird.m_6084_() && box.f_82288_ >= area[0] && box.f_82291_ <= area[2] + 1
                        && box.f_82290_ >= area[1] && box.f_82293_ <= area[3] + 1,
                        "Tempted bird body escaped area");
                // The bird spawned at the pond centre, so at least one of its x or z must now
                // differ from it by more than 0.1.
                h.m_246336_(Math.abs(bird.m_20185_() - (p.m_123341_() + .5)) > .1
                        || Math.abs(bird.m_20189_() - (p.m_123343_() + .5)) > .1,
                        "Bound waterfowl stopped moving");
                // Each offset puts the bird centre 4.5 blocks from p along x or z. The area edge
                // is at p+4 (max block p+3, plus 1), so contain must pull the body back inside.
                for (Vec3 offset : List.of(new Vec3(4, 0, 0), new Vec3(-4, 0, 0),
                        new Vec3(0, 0, 4), new Vec3(0, 0, -4))) {
                    bird.m_6034_(p.m_123341_() + .5 + offset.f_82479_,
                            bird.m_20186_(), p.m_123343_() + .5 + offset.f_82481_);
                    PetControl.contain(bird);
                    box = bird.m_20191_();
                    h.m_246336_(box.f_82288_ >= area[0] && box.f_82291_ <= area[2] + 1
                            && box.f_82290_ >= area[1] && box.f_82293_ <= area[3] + 1,
                            "Body crosses area edge");
                }
            }
            // Sneaking while using the wand on a bird must clear its area, and the birds are
            // discarded afterwards.
            player.m_21008_(InteractionHand.MAIN_HAND, wand);
            player.m_20260_(true);
            for (GardenAnimals.Waterfowl bird : birds) {
                bird.m_6071_(player, InteractionHand.MAIN_HAND);
                h.m_246336_(bird.homeArea == null, "Bird range release failed");
                bird.m_146870_();
            }
            player.m_20260_(false);
            l.m_143261_(player, Entity.RemovalReason.DISCARDED);
            System.out.println("FUDU_WATERFOWL_AREA_020_PASS species=2 untamed=true"
                    + " actual_wand=true nbt_saved=true temptation_contained=true"
                    + " body_margin=true release=true");
        })).m_177543_();
    }
}
