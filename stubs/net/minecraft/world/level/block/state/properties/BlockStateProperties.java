// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.properties.BlockStateProperties): the shared vanilla properties.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    /** WATERLOGGED */
    public static final BooleanProperty f_61362_ = BooleanProperty.m_61465_("waterlogged");
    /** NORTH */
    public static final BooleanProperty f_61368_ = BooleanProperty.m_61465_("north");
    /** EAST */
    public static final BooleanProperty f_61369_ = BooleanProperty.m_61465_("east");
    /** SOUTH */
    public static final BooleanProperty f_61370_ = BooleanProperty.m_61465_("south");
    /** WEST */
    public static final BooleanProperty f_61371_ = BooleanProperty.m_61465_("west");
    /** HORIZONTAL_FACING */
    public static final DirectionProperty f_61374_ = DirectionProperty.create("facing", d -> d.m_122434_().m_122479_());
    /** ATTACH_FACE */
    public static final EnumProperty<AttachFace> f_61376_ = EnumProperty.m_61587_("face", AttachFace.class);
    /** DOUBLE_BLOCK_HALF */
    public static final EnumProperty<DoubleBlockHalf> f_61401_ = EnumProperty.m_61587_("half", DoubleBlockHalf.class);
    /** LIT */
    public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");
    /** POWERED */
    public static final BooleanProperty f_61448_ = BooleanProperty.m_61465_("powered");
    /** OPEN (used by the vanilla door, gate and trapdoor stand-ins) */
    static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");
    /** FACING in all six directions (used by the vanilla stand-ins) */
    static final DirectionProperty FACING = DirectionProperty.create("facing", d -> true);
    /** HALF of stairs and trapdoors (used by the vanilla stand-ins) */
    static final EnumProperty<Half> HALF = EnumProperty.m_61587_("half", Half.class);

    public static BooleanProperty open() { return OPEN; }
    public static DirectionProperty facing() { return FACING; }
    public static EnumProperty<Half> half() { return HALF; }
}
