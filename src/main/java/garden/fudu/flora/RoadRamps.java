/*
 * Registers a road ramp block, its block entity type and a tool item, and defines the block's
 * behaviour. The block keeps a 0–63 map-colour index in its state, but defers to its RoadEntity's
 * cell whenever one is present. Its two shape queries and its map colour are read from that cell.
 * Removing the block in favour of a different one tells neighbouring road entities to refresh.
 * `BLOCK` must be registered before `ENTITY` is resolved, because the entity type's supplier calls
 * `BLOCK.get()`.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class RoadRamps {
    /**
     * The 0–63 range gives the block 64 states, and each value is passed straight to
     * `MapColor.m_284175_` as a colour index.
     */
    public static final IntegerProperty MAP_COLOR =
            IntegerProperty.m_61631_("map_color", 0, 63);
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "fudu_flora");
    public static final RegistryObject<Block> BLOCK =
            FuduFlora.BLOCKS.register("road_ramp", RampBlock::new);
    public static final RegistryObject<BlockEntityType<RoadEntity>> ENTITY =
            ENTITIES.register("road_ramp", () -> BlockEntityType.Builder
                    .m_155273_(RoadEntity::new, BLOCK.get()).m_58966_(null));
    public static final RegistryObject<Item> TOOL =
            FuduFlora.ITEMS.register("road_ramp_tool", RoadTool::new);
    public static void register() {}

    public static final class RampBlock extends BaseEntityBlock {
        /**
         * Both block-predicate arguments are lambdas that always return false, whatever state,
         * getter or position they are given. The default state stores map colour index 11.
         */
        RampBlock() { super(BlockBehaviour.Properties.m_60926_(Blocks.f_50069_)
                .m_60978_(1.5f).m_60955_().m_60988_().m_60960_((a,b,c) -> false)
                .m_60971_((a,b,c) -> false)); m_49959_(f_49792_.m_61090_().m_61124_(MAP_COLOR, 11)); }
        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(MAP_COLOR); }
        @Override public RenderShape m_7514_(BlockState s) { return RenderShape.MODEL; }
        /**
         * Neighbours are refreshed only when the new state is a different block. A state change
         * that keeps this block, such as a new `MAP_COLOR`, leaves them alone.
         */
        @Override public void m_6810_(BlockState s, Level l, BlockPos p, BlockState n, boolean moving) {
            super.m_6810_(s,l,p,n,moving); if (!n.m_60713_(this)) RoadEntity.refreshNeighbors(l,p); }
        @Override public BlockEntity m_142194_(BlockPos p, BlockState s) { return new RoadEntity(p,s); }
        @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            // The shape comes from the block entity's cell. If no RoadEntity is present yet, for
            // example before the entity is attached, a fixed fallback shape is returned instead.
            return l.m_7702_(p) instanceof RoadEntity e ? e.cell.shape() : Shapes.m_83040_(); }
        @Override public VoxelShape m_5939_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            // Delegates to the shape query above, so both queries always return the same cell
            // shape.
            return m_5940_(s,l,p,c); }
        @Override public VoxelShape m_7952_(BlockState s, BlockGetter l, BlockPos p) { return Shapes.m_83040_(); }
        @Override public MapColor getMapColor(BlockState s, BlockGetter l, BlockPos p, MapColor old) {
            // When a RoadEntity exists, the colour comes from the dominant state of its cell at
            // this position, and the stored `MAP_COLOR` index is used only as a fallback.
            return l.m_7702_(p) instanceof RoadEntity e ? e.cell.dominant().m_284242_(l, p) : MapColor.m_284175_(s.m_61143_(MAP_COLOR)); }
        /**
         * Picking this block yields the ramp tool rather than a block item.
         */
        @Override public ItemStack m_7397_(BlockGetter l, BlockPos p, BlockState s) { return new ItemStack(TOOL.get()); }
    }
}
