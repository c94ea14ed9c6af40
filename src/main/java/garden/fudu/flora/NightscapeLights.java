/*
 * Registers landscape light blocks, one for each form and color pair, and defines how they place,
 * survive, take up space and light up. register builds each id as color_form and registers a
 * Fixture block and its item under it, keeping the block in LIGHTS. Each Fixture stores facing,
 * wall mounting, mode, lit and waterlogged in its state. On the server, a scheduled tick repeats
 * every 20 ticks in AUTO mode to keep the lit flag matched to LandscapeLights.enabled. Sneak-use
 * toggles between forced OFF and ALWAYS_ON.
 */
package garden.fudu.flora;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.RegistryObject;

public final class NightscapeLights {
    /**
     * Insertion order follows the loops in register, so iteration yields forms in FORMS order with
     * both colors per form, starting with warm_white_round_inset_light.
     */
    public static final Map<String, RegistryObject<Block>> LIGHTS = new LinkedHashMap<>();
    public static final List<String> COLORS = List.of("warm_white", "warm_yellow");
    public static final List<String> FORMS = List.of("round_inset_light", "square_inset_light", "step_strip_light", "wall_washer");
    /**
     * True when the fixture hangs on a side face; placement sets it, and the constructor defaults
     * it to true only for strips.
     */
    public static final BooleanProperty WALL = BooleanProperty.m_61465_("wall_mounted");

    public static void register() {
        // Four forms times two colors gives eight blocks and eight matching items.
        for (String form : FORMS) for (String color : COLORS) {
            String id = color + "_" + form;
            RegistryObject<Block> block = FuduFlora.BLOCKS.register(id, () -> new Fixture(color, form));
            LIGHTS.put(id, block);
            // block.get() sits inside the supplier, so it resolves only when items are created,
            // after the block entry exists.
            FuduFlora.ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
        }
    }

    public static class Fixture extends HorizontalDirectionalBlock implements SimpleWaterloggedBlock, LandscapeLights.Managed {
        public final String color, form;
        Fixture(String color, String form) {
            // Light emission follows the lit flag: level 15 when on, 0 when off.
            super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283818_).m_60913_(1.5F, 6.0F)
                    .m_60918_(SoundType.f_56743_).m_60955_().m_60953_(state -> state.m_61143_(BlockStateProperties.f_61443_) ? 15 : 0));
            this.color = color;
            this.form = form;
            // Every property set here must also be declared in the state builder below, or
            // building the default state fails.
            this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH)
                    .m_61124_(WALL, form.equals("step_strip_light")).m_61124_(LandscapeLights.MODE, LandscapeLights.Mode.AUTO)
                    .m_61124_(BlockStateProperties.f_61443_, false).m_61124_(BlockStateProperties.f_61362_, false));
        }

        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(f_54117_, WALL, LandscapeLights.MODE, BlockStateProperties.f_61443_, BlockStateProperties.f_61362_);
        }

        public boolean inset() { return form.endsWith("inset_light"); }
        public boolean strip() { return form.equals("step_strip_light"); }

        @Override public BlockState m_5573_(BlockPlaceContext context) {
            Direction face = context.m_43719_();
            // Strips are always wall mounted; washers are wall mounted when clicked on a
            // horizontal face. For example, a wall_washer clicked on an EAST face faces EAST,
            // while one clicked on top faces opposite the player's horizontal direction.
            boolean wall = strip() || (!inset() && face.m_122434_().m_122479_());
            // Inset lights accept any face; other forms refuse ceilings, and strips also refuse
            // floors, so a null here cancels placement.
            if (!inset() && (face == Direction.DOWN || strip() && !face.m_122434_().m_122479_())) return null;
            // Starts lit if LandscapeLights.night reports night at placement, and waterlogged when
            // the target position already holds water.
            BlockState state = this.m_49966_().m_61124_(f_54117_, wall ? face : context.m_8125_().m_122424_())
                    .m_61124_(WALL, wall).m_61124_(BlockStateProperties.f_61443_, LandscapeLights.night(context.m_43725_()))
                    .m_61124_(BlockStateProperties.f_61362_, context.m_43725_().m_6425_(context.m_8083_()).m_76152_() == Fluids.f_76193_);
            // The same support test as survival runs before placement, so a fixture is never
            // placed where it would at once break.
            return state.m_60710_(context.m_43725_(), context.m_8083_()) ? state : null;
        }

        @Override public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
            if (inset()) return true;
            if (strip() || state.m_61143_(WALL)) {
                Direction out = state.m_61143_(f_54117_);
                // The support is the block behind the fixture, opposite to the direction it faces.
                BlockPos support = pos.m_121945_(out.m_122424_());
                VoxelShape shape = level.m_8055_(support).m_60812_(level, support);
                // every sample point on the facing side of the support block must be covered by its collision shape
                for (double horizontal : new double[]{0.25D, 0.5D, 0.75D})
                    for (double height : strip() ? new double[]{0.15D, 0.28D} : new double[]{0.35D, 0.65D}) {
                        boolean held = false;
                        for (AABB b : shape.m_83299_()) {
                            boolean onFace = switch (out) {
                                // A north-facing fixture rests on the block to its south, whose
                                // touching face is at z = 0; a box counts if it reaches that face
                                // within a tiny tolerance and spans the sample x.
                                case NORTH -> b.f_82290_ < 0.000001D && b.f_82288_ <= horizontal && b.f_82291_ >= horizontal;
                                case SOUTH -> b.f_82293_ > 0.999999D && b.f_82288_ <= horizontal && b.f_82291_ >= horizontal;
                                case WEST -> b.f_82288_ < 0.000001D && b.f_82290_ <= horizontal && b.f_82293_ >= horizontal;
                                case EAST -> b.f_82291_ > 0.999999D && b.f_82290_ <= horizontal && b.f_82293_ >= horizontal;
                                default -> false;
                            };
                            if (onFace && b.f_82289_ <= height && b.f_82292_ >= height) { held = true; break; }
                        }
                        // One uncovered sample fails the whole test, so a support narrower or
                        // shorter than the sample points cannot hold the fixture.
                        if (!held) return false;
                    }
                return true;
            }
            // Floor-mounted washers need a sturdy top face on the block below.
            return level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
        }

        /**
         * Keeps lit in step with the mode and, for AUTO only, keeps a 20-tick recheck pending; OFF
         * and ALWAYS_ON stop rescheduling once the current tick runs.
         */
        private void sync(ServerLevel level, BlockPos pos) {
            BlockState state = level.m_8055_(pos);
            if (!state.m_60713_(this)) return;
            boolean lit = LandscapeLights.enabled(level, state.m_61143_(LandscapeLights.MODE));
            if (state.m_61143_(BlockStateProperties.f_61443_) != lit) level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61443_, lit), 3);
            // Checking for a pending tick stops placement, mode changes and ticks from stacking
            // duplicate scheduled ticks.
            if (state.m_61143_(LandscapeLights.MODE) == LandscapeLights.Mode.AUTO && !level.m_183326_().m_183582_(pos, this))
                level.m_186460_(pos, this, 20);
        }
        @Override public void mode(ServerLevel level, BlockPos pos, LandscapeLights.Mode mode) {
            BlockState state = level.m_8055_(pos);
            if (!state.m_60713_(this)) return;
            // Mode and matching lit are written in one update with flag 3, then sync starts the
            // AUTO tick loop if needed.
            level.m_7731_(pos, state.m_61124_(LandscapeLights.MODE, mode).m_61124_(BlockStateProperties.f_61443_, LandscapeLights.enabled(level, mode)), 3);
            sync(level, pos);
        }
        @Override public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
            super.m_6807_(state, level, pos, old, moving);
            // Only a fresh placement starts the loop; state changes of this same block, such as
            // lit flipping, do not restart it.
            if (level instanceof ServerLevel server && !old.m_60713_(this)) sync(server, pos);
        }
        /**
         * Each scheduled tick calls sync, which schedules the next one while the mode stays AUTO.
         */
        @Override public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { sync(level, pos); }

        @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            if (inset()) return Shapes.m_83144_();
            // Boxes are given in pixels for a north-facing fixture: a low floor box, a thin strip
            // against the back at z 14–16, or a tall wall box.
            VoxelShape north = !strip() && !state.m_61143_(WALL) ? Block.m_49796_(1.0D, 0.0D, 4.0D, 15.0D, 4.0D, 12.0D)
                    : strip() ? Block.m_49796_(2.0D, 2.0D, 14.0D, 14.0D, 5.0D, 16.0D) : Block.m_49796_(1.0D, 4.0D, 12.0D, 15.0D, 12.0D, 16.0D);
            VoxelShape out = Shapes.m_83040_();
            for (AABB b : north.m_83299_()) {
                VoxelShape rotated = switch (state.m_61143_(f_54117_)) {
                    case NORTH -> Shapes.m_83064_(b);
                    // South turns 180 degrees: x and z both flip and min and max swap, so the
                    // strip's z 0.875–1 becomes 0–0.125.
                    case SOUTH -> Shapes.m_83048_(1.0D - b.f_82291_, b.f_82289_, 1.0D - b.f_82293_, 1.0D - b.f_82288_, b.f_82292_, 1.0D - b.f_82290_);
                    // West maps old z to x and old x to 1 − z, so the strip's back at z 0.875–1
                    // ends up at x 0.875–1, against the block to the east.
                    case WEST -> Shapes.m_83048_(b.f_82290_, b.f_82289_, 1.0D - b.f_82291_, b.f_82293_, b.f_82292_, 1.0D - b.f_82288_);
                    case EAST -> Shapes.m_83048_(1.0D - b.f_82293_, b.f_82289_, b.f_82288_, 1.0D - b.f_82290_, b.f_82292_, b.f_82291_);
                    default -> Shapes.m_83064_(b);
                };
                out = Shapes.m_83110_(out, rotated);
            }
            return out;
        }

        @Override public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
            // Losing support turns the fixture into air.
            if (!state.m_60710_(level, pos)) return Blocks.f_50016_.m_49966_();
            // A waterlogged fixture schedules a water tick so nearby water keeps flowing.
            if (state.m_61143_(BlockStateProperties.f_61362_)) level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
            return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
        }
        @Override public FluidState m_5888_(BlockState state) { return state.m_61143_(BlockStateProperties.f_61362_) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state); }
        @Override public BlockState m_6843_(BlockState state, Rotation rotation) { return state.m_61124_(f_54117_, rotation.m_55954_(state.m_61143_(f_54117_))); }
        @Override public BlockState m_6943_(BlockState state, Mirror mirror) { return state.m_60717_(mirror.m_54846_(state.m_61143_(f_54117_))); }
        @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            if (player.m_6144_() && (player.m_21120_(hand).m_41619_() || player.m_21120_(hand).m_150930_(Streetlights.WRENCH.get()))) {
                if (!player.m_36326_() || !level.m_7966_(player, pos)) return InteractionResult.FAIL;
                if (level instanceof ServerLevel server) {
                    // The choice follows the current lit flag: a lit light becomes OFF and an
                    // unlit one ALWAYS_ON, so this toggle never returns a light to AUTO.
                    LandscapeLights.Mode mode = state.m_61143_(BlockStateProperties.f_61443_) ? LandscapeLights.Mode.OFF : LandscapeLights.Mode.ALWAYS_ON;
                    mode(server, pos, mode);
                    player.m_5661_(Component.m_237115_("message.fudu_flora.light_mode." + mode.m_7912_()), true);
                }
                // Reports success on the client and consume on the server.
                return InteractionResult.m_19078_(level.f_46443_);
            }
            return InteractionResult.PASS;
        }
    }
}
