/*
 * Game tests that run the streetlight structure code (reconcile, rotate, place, remove) against
 * fixtures in a live server level. They then assert on the resulting blocks, block entities,
 * dropped item entities and lamp identities. Shared helpers gather item entities around a root so
 * drop totals can be compared after each step, and a Veto listener on the Forge event bus cancels
 * multi-place or break events to show that a refused operation leaves the world unchanged. Each
 * veto is unregistered in a finally block, so a failing assertion cannot leave it cancelling
 * events in later tests. Tests that count drops first wait on a sequence until the root chunk's
 * entity check passes.
 */
package garden.fudu.flora;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** Force-placement and rotation rules: containers drop once, while solid and invisible footprint
 * cells retain exact, cancellation-safe replacement semantics. */
@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class StreetlightReplaceGameTests {
    /**
     * Queries every ItemEntity in a box built from pos and widened by 16.0, so drops spawned
     * around a tall structure are found. count and clear both use this query, so they always see
     * the same set of entities.
     */
    private static List<ItemEntity> items(ServerLevel level, BlockPos pos) {
        return level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(16.0));
    }

    /**
     * Sums the size of every matching stack rather than counting entities, so a stack of 5 split
     * over two entities still totals 5. The result is 0 when nothing matches.
     */
    private static int count(ServerLevel level, BlockPos pos, Item item) {
        return items(level, pos).stream()
                .filter(item_ -> item_.m_32055_().m_150930_(item))
                .mapToInt(item_ -> item_.m_32055_().m_41613_()).sum();
    }

    /**
     * Discards the item entities found by items, so drops from an earlier step cannot inflate the
     * next count.
     */
    private static void clear(ServerLevel level, BlockPos pos) {
        items(level, pos).forEach(Entity::m_146870_);
    }

    /** Places a legacy ground part at the given position, owned by the given root lamp. */
    private static void oldFoot(ServerLevel level, StreetlightEntity root, BlockPos foot) {
        // The part block must be set before the cast on the next line, which expects a
        // StreetlightEntity at foot.
        level.m_7731_(foot, Streetlights.PART.get().m_49966_(), 2);
        StreetlightEntity part = (StreetlightEntity) level.m_7702_(foot);
        // Copies the root lamp's root, style, step, identity and revision, so the part reads as
        // belonging to that lamp.
        part.configure(root.root, root.style, root.step, root.identity, root.revision);
    }

    /** Only the exact legacy footprint owned by this lamp may clear. Unrelated blocks and foreign
     * parts remain intact while the lamp keeps its saved identity. */
    @GameTest(m_177046_ = "empty", m_177042_ = 500, m_177043_ = "streetlight-replace")
    public static void narrowerCityBasesRemoveOnlyTheirOwnLegacyGroundParts(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Site 154 keeps this fixture apart from the 150 to 153 used by the other tests here.
        BlockPos root = StreetlightGameTests.site(level, 154);
        FakePlayer player = WaterRootGameTests.player(level);
        // Each style from 8 upward gets a fresh lamp at step 90. The end of each iteration resets
        // its extra cells, so every style starts from the same layout.
        for (int style = 8; style < Streetlights.IDS.length; style++) {
            StreetlightEntity lamp = StreetlightGameTests.put(helper, root, style, 90);
            java.util.UUID identity = lamp.identity;
            // Two neighbours get owned legacy feet and a third gets a plain block. The fourth gets
            // a part whose identity is then replaced, so it matches the lamp in everything but
            // identity.
            oldFoot(level, lamp, root.m_122029_());
            oldFoot(level, lamp, root.m_122024_());
            level.m_7731_(root.m_122012_(), Blocks.f_50074_.m_49966_(), 2);
            oldFoot(level, lamp, root.m_122019_());
            StreetlightEntity unrelated = (StreetlightEntity) level.m_7702_(root.m_122019_());
            // A random UUID makes this part foreign, so the checks after reconcile show whether a
            // matching identity is required before a part is cleared.
            unrelated.identity = java.util.UUID.randomUUID();
            java.util.UUID unrelatedIdentity = unrelated.identity;
            helper.m_246336_(StreetlightCopyRepair.reconcile(level, lamp),
                    "Old city structure did not reconcile");
            // Both owned feet must be gone, while the plain block and the foreign part, with its
            // identity unchanged, must remain.
            helper.m_246336_(level.m_8055_(root.m_122029_()).m_60795_()
                            && level.m_8055_(root.m_122024_()).m_60795_()
                            && level.m_8055_(root.m_122012_()).m_60713_(Blocks.f_50074_)
                            && ((StreetlightEntity) level.m_7702_(root.m_122019_()))
                            .identity.equals(unrelatedIdentity),
                    "Migration cleared unrelated blocks or left legacy foot");
            helper.m_246336_(((StreetlightEntity) level.m_7702_(root))
                            .identity.equals(identity), "Migration changed a saved lamp identity");

            // Re-add a legacy foot; a vetoed rotation must leave it in place.
            oldFoot(level, lamp, root.m_122029_());
            // place set to true cancels only multi-place events for StreetlightBlock, so the
            // rotation cannot place its new parts.
            var veto = new Veto();
            veto.place = true;
            MinecraftForge.EVENT_BUS.register(veto);
            try {
                helper.m_246336_(!StreetlightStructure.rotate(level, lamp, 247, player),
                        "Cancelled legacy rotation succeeded");
            } finally {
                MinecraftForge.EVENT_BUS.unregister(veto);
            }
            // After the refused rotation, the re-added foot must still exist and still carry this
            // lamp's identity.
            helper.m_246336_(level.m_7702_(root.m_122029_()) instanceof StreetlightEntity retained
                    && retained.identity.equals(identity), "Cancelled migration lost old foot ownership");
            // Fetched again from the level, so the rotation acts on the entity now at root rather
            // than the reference taken before reconcile.
            lamp = (StreetlightEntity) level.m_7702_(root);
            // With the veto gone, the same rotation to 247 must succeed and clear the legacy foot.
            helper.m_246336_(StreetlightStructure.rotate(level, lamp, 247, player)
                            && level.m_8055_(root.m_122029_()).m_60795_(),
                    "Rotation left legacy foot");

            lamp = (StreetlightEntity) level.m_7702_(root);
            oldFoot(level, lamp, root.m_122024_());
            StreetlightStructure.remove(level, lamp, false);
            // Removal must clear the re-added foot and leave the plain block and the foreign part
            // in place.
            helper.m_246336_(level.m_8055_(root.m_122024_()).m_60795_()
                            && level.m_8055_(root.m_122012_()).m_60713_(Blocks.f_50074_)
                            && level.m_7702_(root.m_122019_()) instanceof StreetlightEntity,
                    "Removal left legacy foot or erased a neighbour");
            // Writes Blocks.f_50016_ into the plain-block and foreign-part cells, so the next
            // style finds them as this loop expects.
            level.m_7731_(root.m_122012_(), Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(root.m_122019_(), Blocks.f_50016_.m_49966_(), 2);
        }
        System.out.println("FUDU_CITY_BASE_MIGRATION_PASS styles=22 reconcile=true rotation=true removal=true"
                + " cancellation_restores=true neighbours_retained=true");
        helper.m_177412_();
    }

    /**
     * Event listener whose flags are read each time an event fires. Each test sets exactly one
     * flag before registering it.
     */
    private static final class Veto {
        boolean place;
        boolean breaking;

        @SubscribeEvent
        public void placed(BlockEvent.EntityMultiPlaceEvent event) {
            // Only streetlight placements are refused, so any other multi-place event proceeds.
            if (place && event.getPlacedBlock().m_60734_() instanceof StreetlightBlock) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public void broken(BlockEvent.BreakEvent event) {
            // With breaking set, every break event is cancelled, whatever the block.
            if (breaking) event.setCanceled(true);
        }
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 500, m_177043_ = "streetlight-replace")
    public static void cityBasesRotateOnOneBlockPedestalsEvenWithNearbyEntities(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos root = StreetlightGameTests.site(level, 150);
        // Rewrites every cell of the 11 by 11 layer below root except the one under root, leaving
        // that single cell as the pedestal the test name refers to.
        for (BlockPos floor : BlockPos.m_121940_(root.m_7918_(-5, -1, -5), root.m_7918_(5, -1, 5))) {
            if (!floor.equals(root.m_7495_())) {
                level.m_7731_(floor, Blocks.f_50016_.m_49966_(), 2);
            }
        }
        // The actions run only after the condition on the root chunk holds. Until then the
        // sequence keeps retrying with the "not ready" message.
        helper.m_177425_()
                .m_177552_(() -> helper.m_246336_(level.m_143319_(ChunkPos.m_151388_(root)),
                        "Replacement fixture entities not ready"))
                .m_177562_(() -> {
            // Spawns an armour stand at the centre of root, so each rotation runs with an entity
            // inside the footprint. The check at the end of the loop requires that it survives.
            var bystander = new ArmorStand(level, root.m_123341_() + 0.5, root.m_123342_(), root.m_123343_() + 0.5);
            bystander.f_19850_ = true;
            level.m_7967_(bystander);

            FakePlayer player = WaterRootGameTests.player(level);
            player.m_6034_(root.m_123341_() + 0.5, root.m_123342_(), root.m_123343_() + 0.5);
            player.m_21008_(InteractionHand.MAIN_HAND,
                    new ItemStack(Streetlights.WRENCH.get()));
            for (int style = 8; style < Streetlights.IDS.length; style++) {
                for (var box : StreetlightGeometry.STYLES.get(style).boxes()) {
                    // Only boxes that start below height 1 sit on the pedestal, so only those
                    // corners are checked.
                    if (box.y0() < 1) {
                        for (double x : new double[] {box.x0(), box.x1()}) {
                            for (double z : new double[] {box.z0(), box.z1()}) {
                                // A corner closer than 0.5 to the axis stays inside the block at
                                // any yaw. For example, corner (0.3125, 0.3125) gives hypot about
                                // 0.442, which passes.
                                helper.m_246336_(Math.hypot(x, z) < 0.5,
                                        "City base can overhang at some yaw: " + style);
                            }
                        }
                        // Each rotated footprint corner must stay inside the single ground block
                        // at every 0.5-degree step of yaw.
                        for (int step = 0; step < 720; step++) {
                            // Steps of 0.5 degrees cover 0 to 359.5. Each corner gets the standard
                            // 2D rotation and both coordinates must stay within plus or minus 0.5.
                            // At step 90 (45 degrees), corner (0.3125, 0.3125) maps to (0, 0.442),
                            // which is inside.
                            double angle = Math.toRadians(step * 0.5);
                            double cos = Math.cos(angle);
                            double sin = Math.sin(angle);
                            for (double x : new double[] {box.x0(), box.x1()}) {
                                for (double z : new double[] {box.z0(), box.z1()}) {
                                    helper.m_246336_(Math.abs(cos * x - sin * z) < 0.5
                                                    && Math.abs(sin * x + cos * z) < 0.5,
                                            "City base crosses supporting cell: "
                                                    + style + "/" + step);
                                }
                            }
                        }
                    }
                }
                StreetlightEntity lamp = StreetlightGameTests.put(helper, root, style, 0);
                var uuid = lamp.identity;
                // Opens menu id 51 for this lamp with its identity and revision. The Rotate
                // message below carries the same id 51 and a target of 90.
                player.f_36096_ = new StreetlightMenu(51, player.m_150109_(),
                        root, root, style, 0, uuid, lamp.revision);
                // An empty result from apply is treated as success.
                helper.m_246336_(StreetlightNetwork.apply(player,
                                new StreetlightNetwork.Rotate(51, 90)).isEmpty(),
                        "One-block pedestal or nearby entity blocked GUI rotation: " + style);
                StreetlightEntity rotated = (StreetlightEntity) level.m_7702_(root);
                // The entity at root must now report step 90 and keep the same identity, showing
                // that the rotation did not rebuild the lamp.
                helper.m_246336_(rotated != null && rotated.step == 90
                                && rotated.identity.equals(uuid), "Rotated base fell apart over an unsupported edge");
                // At yaw 90 the plan may reserve only the origin among cells at height 0, so no
                // neighbouring ground cell is claimed.
                helper.m_246336_(StreetlightGeometry.plan(style, 90)
                                .cells().keySet().stream()
                                .filter(cell -> cell.m_123342_() == 0)
                                .allMatch(BlockPos.f_121853_::equals),
                        "Rotated base reserves a neighbouring ground cell");
                helper.m_246336_(bystander.m_6084_(), "Force rotation removed an entity");
                StreetlightStructure.remove(level, rotated, false);
                // Resets f_36096_ to f_36095_, dropping the menu opened for this style before the
                // next one is placed.
                player.f_36096_ = player.f_36095_;
            }
            bystander.m_146870_();
            System.out.println("FUDU_REPLACE_PEDESTAL_PASS styles=22 angle=45 gui=true nearby_entity_retained=true");
            System.out.println("FUDU_CITY_BASE_PASS styles=22 steps=720 continuous_yaw=true foot_width=0.625 ground_cell_only=true");
        }).m_177543_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 500, m_177043_ = "streetlight-replace")
    public static void forceReplacementDropsContainerContentsExactlyOnceAndCancellationRestoresThem(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos root = StreetlightGameTests.site(level, 151);
        // The chest sits five above a neighbour of root, in a cell that the style-1 placement
        // below is expected to overwrite.
        BlockPos chest = root.m_122029_().m_6630_(5);
        FakePlayer player = WaterRootGameTests.player(level);
        helper.m_177425_()
                .m_177552_(() -> helper.m_246336_(level.m_143319_(ChunkPos.m_151388_(root)),
                        "Container fixture entities not ready"))
                .m_177562_(() -> {
            clear(level, root);
            level.m_7731_(chest, Blocks.f_50087_.m_49966_(), 2);
            ((ChestBlockEntity) level.m_7702_(chest))
                    .m_6836_(0, new ItemStack(Items.f_42415_, 5));
            Veto veto = new Veto();
            veto.place = true;
            MinecraftForge.EVENT_BUS.register(veto);
            try {
                // With placement vetoed, place must fail. Root must stay as it was, the chest must
                // keep its stack of 5, and neither the stored item nor the chest item may have
                // dropped.
                helper.m_246336_(!StreetlightStructure.place(level, root, 1, 0, player,
                        new ItemStack(Streetlights.block(1)), Direction.UP),
                        "Protection cancellation ignored");
            } finally {
                MinecraftForge.EVENT_BUS.unregister(veto);
            }
            helper.m_246336_(level.m_8055_(root).m_60795_()
                            && ((ChestBlockEntity) level.m_7702_(chest)).m_8020_(0)
                            .m_41613_() == 5 && count(level, root, Items.f_42415_) == 0
                            && count(level, root, Items.f_42009_) == 0,
                    "Cancelled overwrite lost or duplicated chest contents");

            // Without the veto, placement must overwrite the chest. The assertion below then
            // expects exactly 5 stored items and one chest item as drops.
            helper.m_246336_(StreetlightStructure.place(level, root, 1, 0, player,
                    new ItemStack(Streetlights.block(1)), Direction.UP),
                    "Chest prevented force placement");
            helper.m_246336_(count(level, root, Items.f_42415_) == 5
                            && count(level, root, Items.f_42009_) == 1,
                    "Chest inventory or block drop duplicated/lost");
            StreetlightStructure.remove(level, (StreetlightEntity) level.m_7702_(root), false);
            // Clears those drops so the shulker step starts its count from zero.
            clear(level, root);

            level.m_7731_(chest, Blocks.f_50456_.m_49966_(), 2);
            ((ShulkerBoxBlockEntity) level.m_7702_(chest))
                    .m_6836_(0, new ItemStack(Items.f_42415_, 7));
            // The shulker box must drop as a single item with its 7 items kept inside it, not
            // spilled as separate entities.
            helper.m_246336_(StreetlightStructure.place(level, root, 1, 0, player,
                            new ItemStack(Streetlights.block(1)), Direction.UP),
                    "Shulker prevented force placement");
            helper.m_246336_(count(level, root, Items.f_42265_) == 1
                            && count(level, root, Items.f_42415_) == 0,
                    "Shulker inventory spilled or duplicated");
            ItemStack shulker = items(level, root).stream()
                    .map(ItemEntity::m_32055_)
                    .filter(stack -> stack.m_150930_(Items.f_42265_))
                    .findFirst().orElseThrow();
            // The stored contents are read back from the dropped stack's BlockEntityTag "Items"
            // list (NBT type 10, compound). Their sizes must add up to 7.
            CompoundTag entityTag = shulker.m_41737_("BlockEntityTag");
            helper.m_246336_(entityTag != null && entityTag.m_128437_("Items", 10).stream()
                            .map(tag -> ItemStack.m_41712_((CompoundTag) tag))
                            .filter(stack -> stack.m_150930_(Items.f_42415_))
                            .mapToInt(ItemStack::m_41613_).sum() == 7,
                    "Shulker lost stored items");
            StreetlightStructure.remove(level, (StreetlightEntity) level.m_7702_(root), false);
            clear(level, root);
            System.out.println("FUDU_REPLACE_CONTAINER_PASS chest_contents_once=true shulker_nbt_once=true cancelled_no_drops=true");
        }).m_177543_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 500, m_177043_ = "streetlight-replace")
    public static void rotationOverwritesSolidAndInvisibleLightOnlyInItsNewFootprint(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos root = StreetlightGameTests.site(level, 152);
        FakePlayer player = WaterRootGameTests.player(level);
        // The player stands 4 blocks off root on both horizontal axes.
        player.m_6034_(root.m_123341_() + 4, root.m_123342_(), root.m_123343_() + 4);
        StreetlightEntity old = StreetlightGameTests.put(helper, root, 8, 0);
        var current = StreetlightGeometry.plan(8, 0);
        var rotated = StreetlightGeometry.plan(8, 180);
        // Cells in the 180 plan but not the 0 plan, above height 2, are the ones the rotation
        // newly claims. At least two are needed for the two blockers.
        var added = rotated.cells().keySet().stream()
                .filter(cell -> !current.cells().containsKey(cell) && cell.m_123342_() > 2)
                .toList();
        helper.m_246336_(added.size() >= 2, "Rotation fixture needs new head cells");
        // The first new cell gets a solid block and the second gets Blocks.f_152480_, the
        // invisible light the test name refers to.
        BlockPos solid = root.m_121955_(added.get(0));
        BlockPos lightBlock = root.m_121955_(added.get(1));
        level.m_7731_(solid, Blocks.f_50069_.m_49966_(), 2);
        level.m_7731_(lightBlock, Blocks.f_152480_.m_49966_(), 2);
        BlockPos outside = null;
        search:
        for (BlockPos cell : BlockPos.m_121940_(root.m_7918_(-4, 2, -4), root.m_7918_(4, 11, 4))) {
            if (!current.cells().containsKey(cell.m_121996_(root)) && !rotated.cells().containsKey(cell.m_121996_(root))) {
                outside = cell.m_7949_();
                break search;
            }
        }
        helper.m_246336_(outside != null, "No outside-footprint marker");
        level.m_7731_(outside, Blocks.f_50074_.m_49966_(), 2);

        helper.m_246336_(StreetlightStructure.rotate(level, old, 180, player),
                "Solid or invisible light blocked rotation");
        // Both blocker cells must now hold lamp parts while the marker stays. This shows that only
        // the plan's cells are overwritten, not a bounding box.
        helper.m_246336_(level.m_7702_(solid) instanceof StreetlightEntity
                        && level.m_7702_(lightBlock) instanceof StreetlightEntity
                        && level.m_8055_(outside).m_60713_(Blocks.f_50074_),
                "Replacement cleared a bounding box or missed actual parts");
        StreetlightStructure.remove(level, (StreetlightEntity) level.m_7702_(root), false);
        level.m_7731_(outside, Blocks.f_50016_.m_49966_(), 2);
        System.out.println("FUDU_REPLACE_ROTATE_PASS solid=true vanilla_light=true actual_cells_only=true");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 500, m_177043_ = "streetlight-replace")
    public static void replacingAnotherLampClearsItsWholeStructureAndHonoursBreakVeto(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos root = StreetlightGameTests.site(level, 153);
        FakePlayer player = WaterRootGameTests.player(level);
        player.m_6034_(root.m_123341_() + 5, root.m_123342_(), root.m_123343_() + 5);
        helper.m_177425_()
                .m_177552_(() -> helper.m_246336_(level.m_143319_(ChunkPos.m_151388_(root)),
                        "Whole-lamp drop fixture not ready"))
                .m_177562_(() -> {
            clear(level, root);
            // A style-0 lamp is placed at root and then replaced by style 7 at the same root.
            StreetlightEntity oldLamp = StreetlightGameTests.put(helper, root, 0, 0);
            var oldIdentity = oldLamp.identity;
            var oldCells = StreetlightGeometry.plan(0, 0).cells().keySet();
            helper.m_246336_(StreetlightStructure.place(level, root, 7, 0, player,
                            new ItemStack(Streetlights.block(7)), Direction.UP),
                    "Existing lamp prevented replacement");
            StreetlightEntity replacement = (StreetlightEntity) level.m_7702_(root);
            // The replacement must get a new identity, and the whole old structure must drop
            // exactly one style-0 block item.
            helper.m_246336_(replacement.style == 7 && !replacement.identity.equals(oldIdentity)
                            && count(level, root, Streetlights.block(0).m_5456_()) == 1,
                    "Replaced whole lamp duplicated/lost its drop");
            // Old cells that the style-7 plan does not reuse must be cleared.
            for (BlockPos cell : oldCells) {
                if (!StreetlightGeometry.plan(7, 0).cells().containsKey(cell)) {
                    helper.m_246336_(level.m_8055_(root.m_121955_(cell)).m_60795_(),
                            "Replaced lamp left hidden parts");
                }
            }
            // The catalog entry at root must carry the new identity.
            helper.m_246336_(StreetlightCatalog.get(level).entries.get(root).id()
                            .equals(replacement.identity), "Replacement catalog retained old identity");

            // Same-style replacement must also reissue the identity and drop the old lamp.
            var restoredIdentity = replacement.identity;
            // Placing style 7 over style 7 must still replace it, giving a new identity and
            // exactly one style-7 drop.
            helper.m_246336_(StreetlightStructure.place(level, root, 7, 0, player,
                            new ItemStack(Streetlights.block(7)), Direction.UP),
                    "Same-style replacement failed");
            helper.m_246336_(!((StreetlightEntity) level.m_7702_(root)).identity
                            .equals(restoredIdentity)
                            && count(level, root, Streetlights.block(7).m_5456_()) == 1,
                    "Same-style replacement lost the original lamp");
            StreetlightStructure.remove(level, (StreetlightEntity) level.m_7702_(root), false);
            clear(level, root);

            BlockPos chest = root.m_122029_().m_6630_(5);
            level.m_7731_(chest, Blocks.f_50087_.m_49966_(), 2);
            ((ChestBlockEntity) level.m_7702_(chest)).m_6836_(0,
                    new ItemStack(Items.f_42616_, 3));
            Veto veto = new Veto();
            // breaking cancels every break event, so placing over the chest must fail. The chest
            // keeps its 3 items and nothing drops.
            veto.breaking = true;
            MinecraftForge.EVENT_BUS.register(veto);
            try {
                helper.m_246336_(!StreetlightStructure.place(level, root, 1, 0, player,
                        new ItemStack(Streetlights.block(1)), Direction.UP),
                        "Break protection ignored");
            } finally {
                MinecraftForge.EVENT_BUS.unregister(veto);
            }
            helper.m_246336_(level.m_8055_(root).m_60795_()
                            && ((ChestBlockEntity) level.m_7702_(chest)).m_8020_(0)
                            .m_41613_() == 3 && count(level, root, Items.f_42616_) == 0,
                    "Break veto changed container or spawned drops");
            System.out.println("FUDU_REPLACE_WHOLE_PASS one_drop=true old_parts_removed=true same_style=true break_veto=true");
        }).m_177543_();
    }
}
