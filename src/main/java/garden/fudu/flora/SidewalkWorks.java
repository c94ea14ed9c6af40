/*
 * Registers 50 fixture blocks, each with a same-named BlockItem, plus the paving tool item, and
 * records the blocks by id in BLOCKS. Every fixture is a Fixture whose kind string selects boxes
 * from boxes; the constructor rotates those north-facing boxes into one cached shape per
 * horizontal facing, and the shape method picks the entry for the state's facing. Fixture also
 * carries a boolean fluid flag set at placement from the fluid already there, and Thin adds a
 * STAGGERED property to the same state.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.RegistryObject;

/// Sidewalk fixtures (curbs, tactile pavers, borders, drains, grates and covers)
/// and the paving tool item.
public final class SidewalkWorks {
  public static final Map<String, RegistryObject<Block>> BLOCKS = new LinkedHashMap<>();
  /**
   * Null until register runs; it is assigned after all fixtures are added.
   */
  public static RegistryObject<Item> TOOL;
  public static final int ITEM_TOTAL = 562;

  public static void register() {
    // Curb ids combine 3 materials, 3 heights and 4 parts into 36 blocks, and their kind is
    // curb_<height>_<part>, the form boxes parses by prefix and suffix.
    for (var material : List.of("light_gray", "charcoal", "granite"))
      for (var height : List.of("low", "standard", "high"))
        for (var part : List.of("straight", "inner_corner", "outer_corner", "ramp"))
          add(material + "_" + height + "_curb_" + part, "curb_" + height + "_" + part);
    for (var part : List.of("guide", "corner", "warning")) add("tactile_" + part + "_pavers", "tactile");
    for (var color : List.of("gray", "terracotta", "cream", "two_tone"))
      for (var part : List.of("straight", "corner"))
        add(color + "_border_" + part, "border_" + part);
    add("linear_drain", "drain"); add("storm_grate", "grate"); add("inspection_cover", "cover");
    TOOL = FuduFlora.ITEMS.register("paving_tool", PavingTool::new);
  }

  private static void add(String id, String kind) {
    RegistryObject<Block> block = FuduFlora.BLOCKS.register(id, () -> new Fixture(kind));
    BLOCKS.put(id, block);
    FuduFlora.ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
  }

  /// Directional, waterloggable fixture whose shape per facing is built from
  /// the boxes of its kind.
  public static class Fixture extends HorizontalDirectionalBlock implements SimpleWaterloggedBlock {
    public final String kind;
    private final Map<Direction, VoxelShape> shapes =
      new EnumMap<>(Direction.class);

    public Fixture(String kind) {
      super(SidewalkWorks.properties());
      this.kind = kind;
      m_49959_(m_49966_().m_61124_(f_54117_, Direction.NORTH)
        .m_61124_(BlockStateProperties.f_61362_, false));
      for (var dir : Direction.Plane.HORIZONTAL) {
        var union = Shapes.m_83040_();
        for (var box : boxes(kind)) {
          double x0 = box[0], z0 = box[2], x1 = box[3], z1 = box[5];
          // Rotate the north-facing box a quarter turn at a time
          for (int i = 0; i < (dir.m_122416_() + 2) % 4; i++) {
            double nx0 = 16 - z1, nz0 = x0, nx1 = 16 - z0, nz1 = x1;
            x0 = nx0; z0 = nz0; x1 = nx1; z1 = nz1;
          }
          union = Shapes.m_83110_(union, Block.m_49796_(x0, box[1], z0, x1, box[4], z1));
        }
        shapes.put(dir, union);
      }
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
      builder.m_61104_(f_54117_, BlockStateProperties.f_61362_);
    }
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
                                         CollisionContext context) {
      return shapes.get(state.m_61143_(f_54117_));
    }
    @Override public BlockState m_5573_(BlockPlaceContext context) {
      // Facing is m_122424_() of the context's m_8125_(), and the flag is true only when the fluid
      // at the clicked position has type Fluids.f_76193_.
      return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_())
        .m_61124_(BlockStateProperties.f_61362_,
          context.m_43725_().m_6425_(context.m_8083_()).m_76152_() == Fluids.f_76193_);
    }
    @Override public FluidState m_5888_(BlockState state) {
      return state.m_61143_(BlockStateProperties.f_61362_)
        ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }
    @Override public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor,
                                            LevelAccessor level, BlockPos pos, BlockPos changed) {
      // While the flag is set, each neighbor update passes pos, Fluids.f_76193_ and its m_6718_
      // delay to level.m_186469_ before the normal update.
      if (state.m_61143_(BlockStateProperties.f_61362_))
        level.m_186469_(pos, Fluids.f_76193_,
          Fluids.f_76193_.m_6718_(level));
      return super.m_7417_(state, direction, neighbor, level, pos, changed);
    }
    @Override public BlockState m_6843_(BlockState state, Rotation rotation) {
      return state.m_61124_(f_54117_, rotation.m_55954_(state.m_61143_(f_54117_)));
    }
    @Override public BlockState m_6943_(BlockState state, Mirror mirror) {
      // Mirror is turned into a Rotation via m_54846_ for the current facing and then reuses
      // m_6843_.
      return m_6843_(state, mirror.m_54846_(state.m_61143_(f_54117_)));
    }
  }

  /// Thin board fixture with an additional staggered property.
  public static final class Thin extends Fixture {
    public Thin() {
      super("thin");
      // m_49966_() already carries the facing and flag defaults from Fixture's constructor, so
      // only STAGGERED is set here; the kind thin gives a full-width box 1 pixel high.
      m_49959_(m_49966_().m_61124_(PavingTileBlock.STAGGERED, false));
    }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
      super.m_7926_(builder); builder.m_61104_(PavingTileBlock.STAGGERED);
    }
  }

  static BlockBehaviour.Properties properties() {
    return BlockBehaviour.Properties.m_60926_(Blocks.f_50069_).m_60913_(1.5F, 6.0F).m_60955_();
  }

  /// Boxes in pixel units for a north-facing fixture of the given kind.
  /// The block shape is the union of these boxes.
  public static List<double[]> boxes(String kind) {
    var out = new ArrayList<double[]>();
    if (kind.startsWith("curb_")) {
      // Heights: curb_low_ is 2, curb_high_ is 8, and any other curb kind, including
      // curb_standard_, is 4.
      double h = kind.startsWith("curb_low_") ? 2 : kind.startsWith("curb_high_") ? 8 : 4;
      // Eight 2-pixel steps along x, each rising to 1 + (h - 1)(i + 1)/8; with h = 4 the first
      // step is 1.375 high and the last reaches 4.
      if (kind.endsWith("ramp")) for (int i = 0; i < 8; i++)
        out.add(new double[] { i * 2, 0, 12, i * 2 + 2, 1 + (h - 1) * (i + 1) / 8.0, 16 });
      else if (kind.endsWith("inner_corner")) {
        out.add(new double[] { 0, 0, 12, 16, h, 16 }); out.add(new double[] { 12, 0, 0, 16, h, 12 });
      } else if (kind.endsWith("outer_corner")) {
        // A shortened back strip and a side strip, then four 1-pixel slices whose z end falls from
        // 16 to 13, filling the corner square as a stepped diagonal.
        out.add(new double[] { 0, 0, 12, 12, h, 16 }); out.add(new double[] { 12, 0, 0, 16, h, 12 });
        for (int i = 0; i < 4; i++) out.add(new double[] { 12 + i, 0, 12, 13 + i, h, 16 - i });
      } else out.add(new double[] { 0, 0, 12, 16, h, 16 });
    } else if (kind.equals("border_straight")) out.add(new double[] { 0, 0, 6, 16, 2, 10 });
    else if (kind.equals("border_corner")) {
      out.add(new double[] { 6, 0, 0, 10, 2, 10 }); out.add(new double[] { 10, 0, 6, 16, 2, 10 });
    } else if (kind.equals("drain") || kind.equals("grate")) {
      // A body 14 pixels high, then a 2-pixel rim around the top edge that leaves an open 12 by 12
      // centre from 2 to 14 on x and z.
      out.add(new double[] { 0, 0, 0, 16, 14, 16 });
      out.add(new double[] { 0, 14, 0, 16, 16, 2 });
      out.add(new double[] { 0, 14, 14, 16, 16, 16 });
      out.add(new double[] { 0, 14, 2, 2, 16, 14 });
      out.add(new double[] { 14, 14, 2, 16, 16, 14 });
      // Bars at x = 3, 6, 9 and 12, each 1 pixel wide; the grate adds the same set along z, making
      // a crossed grid.
      for (int x = 3; x < 14; x += 3) out.add(new double[] { x, 14, 2, x + 1, 16, 14 });
      if (kind.equals("grate")) for (int z = 3; z < 14; z += 3)
        out.add(new double[] { 2, 14, z, 14, 16, z + 1 });
    } else out.add(new double[] { 0, 0, 0, 16, kind.equals("thin") ? 1 : 16, 16 });
    return out;
  }

  private SidewalkWorks() {}
}
