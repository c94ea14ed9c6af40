/*
 * Checks the mod's block loot tables: harvest breaks a block in a TestWorld and gathers the item
 * entities that fall, one test rolls a litter table directly with and without an explosion radius,
 * and the last walks the block registry to check that each mod block with an item has a table. The
 * drops are removed after each harvest, so the tests can reuse one position.
 */
package garden.fudu.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The mod's block loot tables, rolled by the stand-in when a player breaks a block. */
class LootTablesTest {
    private final TestWorld world = new TestWorld();

    /**
     * Looks the block up by id in the mod's namespace in the Forge block registry.
     */
    static Block block(String id) { return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("fudu_flora", id)); }

    /** The player breaks the block at pos; the stacks that fell, which are then removed. */
    List<ItemStack> harvest(BlockPos pos) {
        // Empties the main hand so the drops do not depend on a held tool.
        world.player.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Fails the test if the break is refused.
        assertTrue(world.breakBlock(pos));
        List<ItemStack> drops = new ArrayList<>();
        // Collects within a box grown by 3 around pos, wide enough for items that bounce away;
        // each collected entity is removed so the next harvest does not count it again.
        for (ItemEntity item : world.level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(3))) {
            drops.add(item.m_32055_());
            item.m_146870_();
        }
        return drops;
    }

    @Test
    void brokenBlocksDropWhatTheirTablesSay() {
        BlockPos pos = new BlockPos(4, 64, 4);
        world.set(pos.m_7495_(), Blocks.f_50493_.m_49966_());
        Block slab = block("banyan_slab");
        // The block below is set first so the slab at pos has something under it.
        world.set(pos, slab.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.DOUBLE));
        List<ItemStack> drops = harvest(pos);
        assertEquals(1, drops.size());
        assertEquals(2, drops.get(0).m_41613_(), "a double slab gives two");

        Block clivia = FuduFlora.FLOWERS.get("clivia").get();
        // Places both halves of the clivia with pos as the lower half; the break is then done on
        // the upper half, and the sum over matching stacks must be 1.
        DoublePlantBlock.m_153173_(world.level, clivia.m_49966_(), pos, 3);
        drops = harvest(pos.m_7494_());
        assertEquals(1, drops.stream().filter(s -> s.m_150930_(clivia.m_5456_())).mapToInt(ItemStack::m_41613_).sum(), "only the lower half drops");

        // A potted plant breaks into two stacks, the pot item Items.f_42618_ and the bamboo shoot.
        world.set(pos, FuduFlora.POTTED.get("ruozhu").get().m_49966_());
        drops = harvest(pos);
        assertTrue(drops.size() == 2 && drops.stream().anyMatch(s -> s.m_150930_(Items.f_42618_))
                && drops.stream().anyMatch(s -> s.m_150930_(BambooContent.SHOOT.get())), "pot and plant");

        // A stone block is set next to the controller before it is placed and bound.
        world.set(pos.m_122019_(), Blocks.f_50069_.m_49966_());
        world.set(pos, SmartGlass.CONTROLLER.get().m_49966_());
        BlockPos target = new BlockPos(9, 70, 9);
        ((GlassControllerEntity) world.level.m_7702_(pos)).bind(target, "minecraft:overworld");
        drops = harvest(pos);
        // The dropped item's tag holds GlassTarget equal to the long from target.m_121878_().
        assertEquals(target.m_121878_(), drops.get(0).m_41783_().m_128454_("GlassTarget"), "the block entity's binding is copied");
    }

    @Test
    void explosionsThinDropsAndGameBlocksWithoutTablesKeepTheirItem() {
        BlockPos pos = new BlockPos(4, 64, 4);
        Block litter = block("oak_fallen_leaves");
        // The loot parameters give the table a litter state of amount 4 and an empty tool; the
        // same builder is then given larger explosion radii.
        LootParams.Builder params = new LootParams.Builder(world.level)
                .withParameter(LootContextParams.BLOCK_STATE, litter.m_49966_().m_61124_(net.minecraft.world.level.block.PinkPetalsBlock.f_271373_, 4))
                .withParameter(LootContextParams.f_81463_, ItemStack.f_41583_);
        LootTable table = LootTable.get(new ResourceLocation("fudu_flora", "blocks/oak_fallen_leaves"));
        // The table is rolled directly, with no block broken.
        assertEquals(4, table.roll(params).get(0).m_41613_(), "no explosion: the whole pile");
        params.withParameter(LootContextParams.EXPLOSION_RADIUS, 1F);
        assertEquals(4, table.roll(params).get(0).m_41613_(), "radius 1 keeps every item");
        // A radius of 1.0E7 leaves nothing, while radius 1 at 565 kept all four items.
        params.withParameter(LootContextParams.EXPLOSION_RADIUS, 1.0E7F);
        assertTrue(table.roll(params).isEmpty(), "a huge blast keeps none");

        // A block of the game, whose tables are not shipped here, keeps its own item.
        assertEquals(Blocks.f_50069_.m_5456_(), Block.m_49869_(Blocks.f_50069_.m_49966_(), world.level, pos, null).get(0).m_41720_());
    }

    @Test
    void everyModBlockWithAnItemShipsATable() {
        // Walks every registered block key; only the fudu_flora namespace is checked.
        for (ResourceLocation id : ForgeRegistries.BLOCKS.getKeys()) {
            Block block = ForgeRegistries.BLOCKS.getValue(id);
            // Streetlights work out their own drop from the lamp's block entity.
            if (!id.m_135827_().equals("fudu_flora") || block instanceof StreetlightBlock || block.m_5456_() == Items.f_41852_) continue;
            // The table id is the block id's path under blocks/ in the mod's namespace; a missing
            // one fails with the block's id.
            assertTrue(LootTable.get(new ResourceLocation("fudu_flora", "blocks/" + id.m_135815_())) != null, "no loot table for " + id);
        }
    }
}
