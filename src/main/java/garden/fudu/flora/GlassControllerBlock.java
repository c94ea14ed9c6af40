/*
 * Defines a wall-mounted control block whose block entity remembers a bound glass target and its
 * dimension. Placement picks a facing whose backing neighbour gives support, and the block turns
 * into Blocks.f_50016_'s default state when that support fails. The binding travels between item
 * and entity through the GlassTarget and GlassDimension tags: m_6402_ copies it from the placed
 * stack into the entity, and m_7397_ writes it back onto a fresh stack. Using the block either
 * rebinds it from a held control item or toggles the bound glass through SmartGlass and copies the
 * result into POWERED.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class GlassControllerBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING=BlockStateProperties.f_61374_;
    public static final BooleanProperty POWERED=BlockStateProperties.f_61448_;
    /**
     * The default state faces NORTH and is unpowered; placement overrides FACING, and POWERED
     * changes only after a successful toggle in m_6227_.
     */
    GlassControllerBlock(){super(BlockBehaviour.Properties.m_60926_(Blocks.f_50124_).m_60978_(0.8F).m_60955_());m_49959_(m_49966_().m_61124_(FACING,Direction.NORTH).m_61124_(POWERED,false));}
    /**
     * Both properties must be registered here, or the m_61124_ calls that set them would throw for
     * an unknown property.
     */
    protected void m_7926_(StateDefinition.Builder<Block,BlockState>b){b.m_61104_(FACING,POWERED);}
    public RenderShape m_7514_(BlockState s){return RenderShape.MODEL;}
    public BlockEntity m_142194_(BlockPos p,BlockState s){return new GlassControllerEntity(p,s);}
    /**
     * Walks the context's direction list in order, skipping any whose axis fails m_122479_. FACING
     * is set to the opposite of d, so m_7898_ looks for support in direction d itself. The first
     * direction that passes wins; if none passes, null is returned and nothing is placed.
     */
    public BlockState m_5573_(BlockPlaceContext c){for(Direction d:c.m_6232_())if(d.m_122434_().m_122479_()){BlockState s=m_49966_().m_61124_(FACING,d.m_122424_());if(s.m_60710_(c.m_43725_(),c.m_8083_()))return s;}return null;}
    /**
     * Support comes from the cell behind the face: for FACING NORTH that is the cell to the south,
     * whose m_60783_ is asked about its NORTH side.
     */
    public boolean m_7898_(BlockState s,LevelReader l,BlockPos p){Direction d=s.m_61143_(FACING);return l.m_8055_(p.m_121945_(d.m_122424_())).m_60783_(l,p.m_121945_(d.m_122424_()),d);}
    /**
     * Only an update from the supporting side is checked.
     */
    public BlockState m_7417_(BlockState s,Direction d,BlockState n,LevelAccessor l,BlockPos p,BlockPos o){return d==s.m_61143_(FACING).m_122424_()&&!s.m_60710_(l,p)?Blocks.f_50016_.m_49966_():super.m_7417_(s,d,n,l,p,o);}
    /**
     * Each case is an 8 by 8 plate, three pixels thick, pressed against the supporting face: NORTH
     * fills z 13 to 16 because its support lies to the south. The default branch covers WEST and
     * any other value.
     */
    public VoxelShape m_5940_(BlockState s,BlockGetter g,BlockPos p,CollisionContext c){return switch(s.m_61143_(FACING)){case NORTH->m_49796_(4,4,13,12,12,16);case SOUTH->m_49796_(4,4,0,12,12,3);case EAST->m_49796_(0,4,4,3,12,12);default->m_49796_(13,4,4,16,12,12);};}
    public BlockState m_6843_(BlockState s,Rotation r){return s.m_61124_(FACING,r.m_55954_(s.m_61143_(FACING)));}
    /**
     * The mirror is turned into a Rotation for the current facing and then handed to m_6843_.
     */
    public BlockState m_6943_(BlockState s,Mirror m){return m_6843_(s,m.m_54846_(s.m_61143_(FACING)));}
    /**
     * Runs only on the server and only when the stack carries GlassTarget as a long tag (type 4).
     * The dimension string is copied as written, with no check against the current level.
     */
    public void m_6402_(Level l,BlockPos p,BlockState s,LivingEntity e,ItemStack i){super.m_6402_(l,p,s,e,i);CompoundTag t=i.m_41783_();if(!l.f_46443_&&t!=null&&t.m_128425_("GlassTarget",4)&&l.m_7702_(p) instanceof GlassControllerEntity c)c.bind(BlockPos.m_122022_(t.m_128454_("GlassTarget")),t.m_128461_("GlassDimension"));}
    /**
     * Permission checks come first, and the client answers SUCCESS without changing anything.
     * Holding the control item with a GlassTarget tag while m_6144_ is true rebinds the
     * controller, but only when the tag's dimension equals this level's key location as a string.
     * Otherwise an unbound controller reports unbound, a target in another dimension fails, and a
     * successful toggle copies the target's FOGGED value into POWERED with flag 3.
     */
    public InteractionResult m_6227_(BlockState s,Level l,BlockPos p,Player u,InteractionHand h,BlockHitResult hit){if(!u.m_36326_()||!l.m_7966_(u,p))return InteractionResult.FAIL;if(l.f_46443_)return InteractionResult.SUCCESS;if(!(l.m_7702_(p) instanceof GlassControllerEntity c))return InteractionResult.FAIL;ItemStack held=u.m_21120_(h);CompoundTag t=held.m_41783_();if(held.m_150930_(SmartGlass.CONTROL_ITEM.get())&&t!=null&&t.m_128425_("GlassTarget",4)&&u.m_6144_()){if(!l.m_46472_().m_135782_().toString().equals(t.m_128461_("GlassDimension"))){SmartGlass.message(u,"dimension");return InteractionResult.FAIL;}c.bind(BlockPos.m_122022_(t.m_128454_("GlassTarget")),t.m_128461_("GlassDimension"));SmartGlass.message(u,"rebound");return InteractionResult.CONSUME;}if(c.target==null){SmartGlass.message(u,"unbound");return InteractionResult.CONSUME;}if(!c.dimension.equals(l.m_46472_().m_135782_().toString())){SmartGlass.message(u,"dimension");return InteractionResult.FAIL;}if(SmartGlass.toggle((ServerLevel)l,c.target,u))l.m_7731_(p,s.m_61124_(POWERED,l.m_8055_(c.target).m_61143_(SmartGlass.FOGGED)),3);return InteractionResult.CONSUME;}
    /**
     * Uses the same keys m_6402_ reads, so placing the copied stack binds the new controller to
     * the same target; an unbound controller gives a plain stack.
     */
    public ItemStack m_7397_(BlockGetter l,BlockPos p,BlockState s){ItemStack i=new ItemStack(m_5456_());if(l.m_7702_(p) instanceof GlassControllerEntity c&&c.target!=null){i.m_41784_().m_128356_("GlassTarget",c.target.m_121878_());i.m_41784_().m_128359_("GlassDimension",c.dimension);}return i;}
}
