/*
 * Registers four blocks for each entry in IDS, 64 in all, each through FuduFlora.BLOCKS with a
 * same-named BlockItem in FuduFlora.ITEMS, and keeps every RegistryObject in BLOCKS by id in
 * insertion order.
 */
package garden.fudu.flora;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.RegistryObject;

/// Decorative paved-floor blocks: every pattern gets pavers, a slab, stairs
/// and a thin board, each with its block item.
public final class SidewalkTiles {
  public static final Map<String, RegistryObject<Block>> BLOCKS = new LinkedHashMap<>();
  public static final String[] IDS = { "tansa_sand", "tansa_cream", "tansa_white",
    "tansa_gray", "tansa_charcoal", "tansa_red", "tansa_blue", "tansa_green",
    "spanish_terracotta", "spanish_ochre", "spanish_gray", "spanish_charcoal",
    "fudu_meander", "begonia_lattice", "red_herringbone", "gray_white_terrazzo" };

  public static void register() {
    for (var id : IDS) {
      add(id + "_pavers", () -> new PavingTileBlock(properties()));
      add(id + "_paver_slab", () -> new PavingTileBlock.Slab(properties()));
      // The base-state supplier looks the pavers entry up in BLOCKS when called, which works
      // because add put that entry into the map earlier in the same iteration.
      add(id + "_paver_stairs", () -> new StairBlock(
        () -> BLOCKS.get(id + "_pavers").get().m_49966_(), properties()));
      // Boards are SidewalkWorks.Thin fixtures and use SidewalkWorks.properties, not the
      // properties method below.
      add(id + "_paver_board", SidewalkWorks.Thin::new);
    }
  }

  /**
   * Same 1.5F and 6.0F values as SidewalkWorks.properties, but with a sound type set instead of
   * m_60955_.
   */
  private static BlockBehaviour.Properties properties() {
    return BlockBehaviour.Properties.m_60926_(Blocks.f_50069_).m_60913_(1.5F, 6.0F)
      .m_60918_(SoundType.f_56742_);
  }

  private static void add(String id, Supplier<Block> factory) {
    var block = FuduFlora.BLOCKS.register(id, factory);
    BLOCKS.put(id, block);
    FuduFlora.ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
  }

  private SidewalkTiles() {}
}
