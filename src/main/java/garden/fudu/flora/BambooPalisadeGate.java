/*
 * A door block whose shape is built from full-height boxes on the 0–16 grid. When closed it is one
 * slab spanning z 6.5 to 9.5. When open it is two 2.5-wide edge posts plus a leaf whose x and z
 * bounds come from PalisadeGateGeometry.openBounds, given the hinge side. Each box is then turned
 * once per quarter step: north gets 0 turns, east 1, south 2 and any other facing 3. For example,
 * one turn maps the closed slab to x 6.5 to 9.5 and z 0 to 16.
 */
package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BambooPalisadeGate extends DoorBlock {
 public BambooPalisadeGate(){super(BlockBehaviour.Properties.m_60926_(Blocks.f_244648_),BlockSetType.f_271088_);}
 /** Builds the north-facing boxes, then rotates them a quarter turn at a time to the block's facing. */
 @Override public VoxelShape m_5940_(BlockState s,BlockGetter l,BlockPos p,CollisionContext c){double[]open=PalisadeGateGeometry.openBounds(2.5,6.9,13.5,9.1,s.m_61143_(f_52728_)==DoorHingeSide.LEFT);double[][]boxes=s.m_61143_(f_52727_)?new double[][]{{0,0,6.5,2.5,16,9.5},{13.5,0,6.5,16,16,9.5},{open[0],0,open[1],open[2],16,open[3]}}:new double[][]{{0,0,6.5,16,16,9.5}};VoxelShape result=Shapes.m_83040_();int turns=s.m_61143_(f_52726_)==Direction.NORTH?0:s.m_61143_(f_52726_)==Direction.EAST?1:s.m_61143_(f_52726_)==Direction.SOUTH?2:3;for(double[]b:boxes){double x=b[0],z=b[2],X=b[3],Z=b[5];for(int i=0;i<turns;i++){double nx=16-Z,nz=x,nX=16-z,nZ=X;x=nx;z=nz;X=nX;Z=nZ;}result=Shapes.m_83110_(result,Block.m_49796_(x,b[1],z,X,b[4],Z));}return result;}
 /**
  * Both values are fixed whatever the state, position or face being asked about.
  */
 @Override public int getFlammability(BlockState s,BlockGetter l,BlockPos p,Direction f){return 20;} @Override public int getFireSpreadSpeed(BlockState s,BlockGetter l,BlockPos p,Direction f){return 5;}
}
