/*
 * Drives the vat, goldfish-bucket and fish-feed features end to end through a TestWorld, acting as
 * the player with rightClick, rightClickAir and interactOn and letting time pass with tick before
 * checking block states, live entities and the held item. Every test builds its own world from
 * world() or pond(), and all of them share the fixed ROOT anchor, so placeVat and part(n) always
 * refer to the same multi-block footprint. Health serves as the hunger gauge: tests drop a fish to
 * 1.0 and read 3.0 after it eats. The last test posts client events on a private bus in the order
 * setup, layer definitions, renderers, block colours, texture stitch, because each renderer is
 * built from the layers registered before it.
 */
package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import org.junit.jupiter.api.Test;

/** Fish vats, goldfish buckets and fish feed, and the client events of the animals and vats. */
class FishVatTest {
    /**
     * Anchor of every vat in these tests; part(n) adds FuduAquariums.offset(n) to it, so moving
     * ROOT moves the whole footprint and the floor built by world() must still lie under it.
     */
    private static final BlockPos ROOT = new BlockPos(0, 64, 0);

    /** A world with a stone floor at y 63 under and around the vat site. */
    private static TestWorld world() {
        TestWorld world = new TestWorld();
        // A 4 by 4 square from -1 to 2 on x and z, wide enough that placement tests fail only when
        // a test removes or blocks a cell on purpose.
        for (int x = -1; x <= 2; x++) for (int z = -1; z <= 2; z++) world.set(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
        return world;
    }

    /**
     * The cast expects the registry entry to be a Tank; any other block type there would make
     * every test throw ClassCastException.
     */
    private static FuduAquariums.Tank tank() { return (FuduAquariums.Tank) FuduAquariums.TANKS.get("blue_white_fish_vat").get(); }

    private static InteractionResult placeVat(TestWorld world) {
        // The result tells a refused placement (FAIL) from a successful one (CONSUME), which the
        // placement tests compare directly.
        return world.rightClick(new ItemStack(tank()), ROOT.m_7495_(), Direction.UP);
    }

    private static BlockPos part(int n) { return ROOT.m_121955_(FuduAquariums.offset(n)); }

    private static ItemStack hand(TestWorld world) { return world.player.m_21120_(InteractionHand.MAIN_HAND); }

    private static <T extends Entity> List<T> all(TestWorld world, Class<T> type) {
        // The last filter keeps only entities for which m_6084_ holds, the same check the tests
        // use to see that a fish was scooped or a pellet eaten, so get(0) never returns a removed
        // entity.
        return world.level.allEntities().stream().filter(type::isInstance).map(type::cast).filter(Entity::m_6084_).toList();
    }

    /** A world with a pond: water at y 63 from x 1 to 10 and z -3 to 3 on a stone bed, beside the stone floor the player stands on. */
    private static TestWorld pond() {
        TestWorld world = world();
        // The stone layer at y 62 gives each water block at y 63 a bed, so the water rests on
        // solid ground.
        for (int x = 1; x <= 10; x++) for (int z = -3; z <= 3; z++) {
            world.set(new BlockPos(x, 62, z), Blocks.f_50069_.m_49966_());
            world.set(new BlockPos(x, 63, z), Blocks.f_49990_.m_49966_());
        }
        return world;
    }

    private static GardenAnimals.Goldfish fish(TestWorld world, double x, double z) {
        GardenAnimals.Goldfish fish = GardenAnimals.GOLDFISH.get().m_20615_(world.level);
        // Height 63.2 puts the fish inside the water layer at y 63 rather than on top of it.
        fish.m_6034_(x, 63.2, z);
        world.level.m_7967_(fish);
        return fish;
    }

    @Test
    void aGoldfishBucketEmptiedIntoWaterReleasesTheSameNamedFish() {
        TestWorld world = pond();
        GardenAnimals.Goldfish fish = fish(world, 6.5, 0.5);
        fish.setVariant(7);
        fish.m_6593_(Component.m_237113_("Goldie"));
        world.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42447_));
        // Scooping must return CONSUME and remove the fish, leaving its data only in the bucket
        // now in the main hand.
        assertEquals(InteractionResult.CONSUME, world.player.interactOn(fish, InteractionHand.MAIN_HAND));
        assertFalse(fish.m_6084_());
        ItemStack bucket = hand(world);
        assertTrue(bucket.m_150930_(GardenAnimals.ITEMS.get("goldfish_bucket").get()));
        // The variant set above travels in the bucket's GardenVariant tag, which the release step
        // reads back.
        assertEquals(7, bucket.m_41783_().m_128451_("GardenVariant"));
        // Standing over the pond and looking down, the player empties the bucket into the water.
        world.player.m_6034_(3.5, 64, 0.5);
        world.player.m_146926_(90);
        world.rightClickAir(bucket);
        // get(0) is the released fish, because the scooped one no longer passes the liveness
        // filter in all().
        GardenAnimals.Goldfish released = all(world, GardenAnimals.Goldfish.class).get(0);
        assertEquals(7, released.variant());
        assertEquals("Goldie", released.getCustomName().getString());
        assertTrue(released.m_27487_());
        // The player stands at x 3.5 looking straight down (pitch 90), so the fish comes out in
        // the water block directly below, at 3, 63, 0.
        assertEquals(new BlockPos(3, 63, 0), released.m_20183_());
        assertTrue(hand(world).m_150930_(Items.f_42446_));
    }

    @Test
    void aGoldfishSwimsToAPelletThrownOnThePondAndEatsIt() {
        TestWorld world = pond();
        // The player on the bank throws feed east, a little downwards.
        world.player.m_146922_(-90);
        world.player.m_146926_(30);
        ItemStack feed = new ItemStack(FuduAquariums.FEED.get(), 8);
        world.rightClickAir(feed);
        // One click throws one pellet, taking the stack from 8 to 7.
        assertEquals(7, feed.m_41613_());
        FishFeedPellet pellet = all(world, FishFeedPellet.class).get(0);
        world.tick(20);
        // After 20 ticks the pellet must be in water east of x 1.5, that is over the pond and not
        // on the bank.
        assertTrue(pellet.m_20069_() && pellet.m_20185_() > 1.5);
        assertEquals(63.889, pellet.m_20186_(), 0.001, "the pellet floats on the surface");
        // A hungry fish 3 blocks away swims to it and eats it, and stops there, in the pond.
        GardenAnimals.Goldfish fish = fish(world, pellet.m_20185_() + 3, pellet.m_20189_());
        fish.m_21153_(1.0F);
        world.tick(60);
        assertFalse(pellet.m_6084_());
        // Health rises from 1.0 to 3.0, so one pellet is worth 2 health.
        assertEquals(3.0F, fish.m_21223_());
        world.tick(100);
        // After 100 further ticks the fish must still be in water east of x 1.5, inside the pond.
        assertTrue(fish.m_20069_() && fish.m_20185_() > 1.5, fish.toString());
    }

    @Test
    void fishVatPlacesWholeFillsDrainsAndBreaksWhole() {
        TestWorld world = world();
        // Blocking one part position alone makes the whole placement FAIL and leaves ROOT empty,
        // so a vat is placed either whole or not at all.
        world.set(part(11), Blocks.f_50069_.m_49966_());
        assertEquals(InteractionResult.FAIL, placeVat(world));
        assertTrue(world.state(ROOT).m_60795_());
        world.set(part(11), Blocks.f_50016_.m_49966_());
        assertEquals(InteractionResult.CONSUME, placeVat(world));
        for (int n = 0; n < FuduAquariums.PARTS; n++) {
            // Each part holds its own index in PART, which is how the block later finds its place
            // in the vat.
            assertTrue(world.state(part(n)).m_60713_(tank()) && world.state(part(n)).m_61143_(FuduAquariums.PART) == n, "part " + n);
        }
        // The shipped geometry gives the vat a floor to stand on in its bottom layer only.
        GardenAnimals.Goldfish fish = GardenAnimals.GOLDFISH.get().m_20615_(world.level);
        world.level.m_7967_(fish);
        fish.m_6034_(0.5, 64.125, 0.5);
        // At y 64.125 the fish counts as standing on the bottom layer's floor; one block higher,
        // in the next layer, it does not.
        assertTrue(fish.m_20096_());
        fish.m_6034_(0.5, 65.125, 0.5);
        assertFalse(fish.m_20096_());
        // One water bucket on part 9 fills the vat and leaves an empty bucket in hand.
        world.rightClick(new ItemStack(Items.f_42447_), part(9), Direction.UP);
        assertTrue(hand(world).m_150930_(Items.f_42446_));
        for (int n = 0; n < FuduAquariums.PARTS; n++) {
            // Only parts 0 to 7 become waterlogged and report water; parts 8 and above stay dry.
            assertEquals(n < 8, world.state(part(n)).m_61143_(BlockStateProperties.f_61362_), "part " + n);
            assertEquals(n < 8, world.level.m_6425_(part(n)).m_205070_(FluidTags.f_13131_), "part " + n);
        }
        // The fluid held by the vat is the mod's own WATER fluid, the one the client test gives
        // its fluid render layer.
        assertSame(FuduAquariums.WATER.get(), world.level.m_6425_(ROOT).m_76152_());
        // Draining through a different part (2) than the one filled still empties every part and
        // fills the bucket.
        world.rightClick(hand(world), part(2), Direction.UP);
        assertTrue(hand(world).m_150930_(Items.f_42447_));
        for (int n = 0; n < FuduAquariums.PARTS; n++) assertFalse(world.state(part(n)).m_61143_(BlockStateProperties.f_61362_));
        // Breaking any single part, here 7, clears all PARTS positions.
        assertTrue(world.breakBlock(part(7)));
        for (int n = 0; n < FuduAquariums.PARTS; n++) assertTrue(world.state(part(n)).m_60795_(), "part " + n);
    }

    @Test
    void fishFeedMakesPelletsThatAHungryFishEats() {
        TestWorld world = world();
        ItemStack feed = new ItemStack(FuduAquariums.FEED.get(), 7);
        placeVat(world);
        world.rightClick(new ItemStack(Items.f_42447_), ROOT, Direction.UP);
        // Filling comes first: the bucket's fish can only be released into a vat that already
        // holds water.
        world.rightClick(new ItemStack(GardenAnimals.ITEMS.get("goldfish_bucket").get()), ROOT, Direction.UP);
        GardenAnimals.Goldfish fish = all(world, GardenAnimals.Goldfish.class).get(0);
        fish.m_21153_(1.0F);
        world.rightClick(feed, ROOT, Direction.UP);
        assertEquals(6, feed.m_41613_());
        FishFeedPellet pellet = all(world, FishFeedPellet.class).get(0);
        // The pellet appears at 1, 65, 1, one layer above the vat's bottom layer.
        assertEquals(new BlockPos(1, 65, 1), pellet.m_20183_());
        world.tick(40);
        assertFalse(pellet.m_6084_());
        // Within 40 ticks the fish has eaten, going from 1.0 to 3.0 health.
        assertEquals(3.0F, fish.m_21223_());
        // After a meal the fish leaves food alone for 200 ticks.
        fish.m_21153_(1.0F);
        // The second pellet lands at tick 40; it is still there at tick 190 and gone by tick 250,
        // matching a 200-tick pause counted from the first meal.
        world.rightClick(feed, ROOT, Direction.UP);
        FishFeedPellet second = all(world, FishFeedPellet.class).get(0);
        world.tick(150);
        assertTrue(second.m_6084_());
        assertEquals(1.0F, fish.m_21223_());
        world.tick(60);
        assertFalse(second.m_6084_());
        assertEquals(3.0F, fish.m_21223_());
    }

    @Test
    void vatsRefuseWhatTheyCannotTake() {
        TestWorld world = world();
        ItemStack feed = new ItemStack(FuduAquariums.FEED.get(), 4);
        // On the floor beside a missing floor block the vat cannot stand.
        world.set(new BlockPos(1, 63, 1), Blocks.f_50016_.m_49966_());
        // With the floor block at 1, 63, 1 gone, the placement fails as a whole.
        assertEquals(InteractionResult.FAIL, placeVat(world));
        world.set(new BlockPos(1, 63, 1), Blocks.f_50069_.m_49966_());
        placeVat(world);
        // A dry vat takes no feed and an empty bucket takes nothing from it.
        assertEquals(InteractionResult.PASS, world.rightClick(feed, ROOT, Direction.UP));
        world.rightClick(new ItemStack(Items.f_42446_), ROOT, Direction.UP);
        assertTrue(hand(world).m_150930_(Items.f_42446_));
        assertEquals(0, all(world, FishFeedPellet.class).size());
        // A vat with a part out of place neither takes nor gives water.
        world.level.m_7731_(part(3), world.state(part(3)).m_61124_(FuduAquariums.PART, 0), 3);
        world.rightClick(new ItemStack(Items.f_42447_), ROOT, Direction.UP);
        assertTrue(hand(world).m_150930_(Items.f_42447_));
        assertFalse(world.state(ROOT).m_61143_(BlockStateProperties.f_61362_));
        // A fish that just ate refuses food by hand until its cooldown is over.
        GardenAnimals.Goldfish fish = GardenAnimals.GOLDFISH.get().m_20615_(world.level);
        fish.m_6034_(4.5, 64, 4.5);
        world.level.m_7967_(fish);
        fish.m_21153_(1.0F);
        world.player.m_21008_(InteractionHand.MAIN_HAND, feed);
        // The first hand feeding is accepted and the second refused: the stack drops only from 4
        // to 3 and health ends at 3.0.
        world.player.interactOn(fish, InteractionHand.MAIN_HAND);
        world.player.interactOn(fish, InteractionHand.MAIN_HAND);
        assertEquals(3, feed.m_41613_());
        assertEquals(3.0F, fish.m_21223_());
    }

    @Test
    void clientEventsRegisterRenderersTintsAndTheWaterSprite() {
        TestWorld world = world();
        // A fresh bus means only the handlers of these two client classes receive the posted
        // events.
        IEventBus bus = BusBuilder.builder().build();
        bus.register(GardenAnimalClient.class);
        bus.register(AquariumClient.class);
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        bus.post(setup);
        // Work the setup handler enqueues runs only here, so the fluid layer check must come after
        // this call.
        setup.runQueuedWork();
        assertSame(RenderType.m_110466_(), ItemBlockRenderTypes.fluidLayer(FuduAquariums.WATER.get()));
        EntityRenderersEvent.RegisterLayerDefinitions layers = new EntityRenderersEvent.RegisterLayerDefinitions();
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        bus.post(layers);
        bus.post(renderers);
        // Exactly these five entity types get renderers, including the feed pellet.
        assertEquals(Set.of(GardenAnimals.GOLDFISH.get(), GardenAnimals.CAT.get(), GardenAnimals.SWAN.get(),
            GardenAnimals.MANDARIN.get(), FishFeedPellet.TYPE.get()), renderers.renderers().keySet());
        // Each renderer is made from the registered layers and draws its animal in an idle action.
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(layers.layers());
        renderers.renderers().forEach((type, provider) -> {
            Entity entity = type.m_20615_(world.level);
            // The cat is given action 6 and the pellet a feed item before drawing, so neither
            // renders in a blank state.
            if (entity instanceof GardenAnimals.CountryCat cat) cat.setAction(6, 100);
            if (entity instanceof FishFeedPellet pellet) pellet.m_32045_(new ItemStack(FuduAquariums.FEED.get()));
            @SuppressWarnings("unchecked") EntityRenderer<Entity> renderer = ((EntityRendererProvider<Entity>) provider).create(context);
            // Each renderer draws once with a fresh 256-byte buffer per render type and packed
            // light 0xF000F0; the test passes if nothing throws.
            renderer.m_7392_(entity, 0.0F, 0.5F, new PoseStack(), renderType -> new com.mojang.blaze3d.vertex.BufferBuilder(256), 0xF000F0);
            assertTrue(renderer.m_5478_(entity).m_135815_().startsWith("textures/entity/"));
            // For the cat model, the render must also leave its limb lengths fixed and its tail
            // joints connected.
            if (renderer instanceof LivingEntityRenderer<?, ?> living && living.m_7200_() instanceof GardenAnimalClient.AnimatedCatModel model) {
                assertTrue(model.limbLengthsFixed() && model.tailJointsConnected());
            }
        });
        BlockColors colors = new BlockColors();
        bus.post(new RegisterColorHandlersEvent.Block(colors));
        BlockState state = tank().m_49966_();
        for (Block vat : FuduAquariums.TANKS.values().stream().map(entry -> entry.get()).toList()) {
            // Every registered tank tints layer 0 with the same water colour 0x3F76E4.
            assertEquals(0x3F76E4, colors.getColor(vat.m_49966_(), world.level, ROOT, 0));
        }
        // Tint index 1 is left white (0xFFFFFF), so only layer 0 takes the water tint.
        assertEquals(0xFFFFFF, colors.getColor(state, world.level, ROOT, 1));
        bus.post(new TextureStitchEvent.Post(new TextureAtlas(TextureAtlas.f_118259_)));
        // Stitching the block atlas must give the aquarium shader material its water sprite.
        assertTrue(AquariumShaderMaterial.hasWaterSprite());
    }
}
