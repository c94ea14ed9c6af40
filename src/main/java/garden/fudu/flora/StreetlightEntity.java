/*
 * Block entity for each block of a multi-block streetlight, holding its root position, style,
 * rotation step, identity and revision. Saving records the root both absolutely and as an offset,
 * together with the position and facing at save time. Loading rotates that offset by the change in
 * facing, adds 180 steps per quarter turn, and flags the entity as imported when position or
 * facing moved. Loaded entities register with StreetlightLoadedIndex, and initialized ones in
 * server levels are queued for StreetlightCopyRepair. Model data, part shape and render bounds are
 * derived from style, step and root, and cached.
 */
package garden.fudu.flora;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.model.data.ModelData;

public final class StreetlightEntity extends BlockEntity {
  /**
   * Position of the streetlight's root block; an entity is the root when this equals its own
   * position.
   */
  public BlockPos root;
  public int style, step, revision;
  /**
   * Random until configure or a saved Identity replaces it.
   */
  public UUID identity = UUID.randomUUID();
  /**
   * Set on load when position or facing differ from save time; cleared by configure.
   */
  boolean imported;
  BlockPos savedRoot;
  UUID savedIdentity;
  /**
   * True after configure or after loading a tag with Angle; gates queueRepair and getModelData.
   */
  private boolean initialized;
  transient Boolean lastEnabled;
  transient boolean repairPending;

  public boolean isRoot() {
    // Requires both a non-negative block style and root equal to this position.
    return ((StreetlightBlock) m_58900_().m_60734_()).style >= 0 && f_58858_.equals(root);
  }

  public StreetlightEntity(BlockPos p, BlockState s) {
    super((BlockEntityType) Streetlights.ENTITY.get(), p, s);
    root = p.m_7949_();
    // A negative block style is clamped to 0.
    style = Math.max(0, ((StreetlightBlock) s.m_60734_()).style);
  }

  /**
   * Sets savedRoot and savedIdentity to the new values. Marks the entity changed and, when a level
   * is set, sends a block update with flag 3.
   */
  public void configure(BlockPos p, int s, int a, UUID id, int r) {
    root = p.m_7949_();
    style = s;
    step = StreetlightGeometry.normalize(a);
    identity = id;
    revision = r;
    initialized = true;
    imported = false;
    savedRoot = p;
    savedIdentity = id;
    m_6596_();
    if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
  }

  @Override
  protected void m_183515_(CompoundTag t) {
    super.m_183515_(t);
    t.m_128356_("Root", root.m_121878_());
    // Offset from this block to the root, which lets load rotate it when the structure is turned.
    t.m_128356_("OwnerOffset", root.m_121996_(f_58858_).m_121878_());
    t.m_128356_("SavedAt", f_58858_.m_121878_());
    // Facing saved as quarter turns from NORTH; any other direction maps to 0.
    t.m_128405_("SavedFacing", frame((Direction) m_58900_().m_61143_((Property) StreetlightBlock.FACING)));
    t.m_128405_("Style", style);
    t.m_128405_("Angle", step);
    t.m_128362_("Identity", identity);
    t.m_128405_("Revision", revision);
  }

  @Override
  public void m_142466_(CompoundTag t) {
    super.m_142466_(t);
    int headStyle = ((StreetlightBlock) m_58900_().m_60734_()).style;
    savedRoot = t.m_128441_("Root") ? BlockPos.m_122022_(t.m_128454_("Root")) : f_58858_;
    // Quarter turns since save, kept in 0..3 by floorMod. Saved EAST (1) now WEST (3) gives 2,
    // which is Rotation.values()[2], CLOCKWISE_180.
    int turn = Math.floorMod(frame((Direction) m_58900_().m_61143_((Property) StreetlightBlock.FACING))
        - t.m_128451_("SavedFacing"), 4);
    Rotation rotation = Rotation.values()[turn];
    // The rotated offset wins; without one, a block with non-negative style is its own root and
    // others fall back to the saved root.
    root = t.m_128441_("OwnerOffset")
        ? f_58858_.m_121955_(BlockPos.m_122022_(t.m_128454_("OwnerOffset")).m_7954_(rotation))
        : headStyle >= 0 ? f_58858_ : savedRoot;
    // A non-negative block style wins; otherwise the saved Style is clamped to 0..IDS.length-1.
    style = headStyle >= 0 ? headStyle : Math.max(0, Math.min(Streetlights.IDS.length - 1, t.m_128451_("Style")));
    // Each quarter turn adds 180 half-degree steps: Angle 30 with turn 1 gives normalize(210).
    step = StreetlightGeometry.normalize(t.m_128451_("Angle") + turn * 180);
    if (t.m_128403_("Identity")) identity = t.m_128342_("Identity");
    savedIdentity = identity;
    revision = t.m_128451_("Revision");
    initialized = t.m_128441_("Angle");
    // Imported when SavedAt differs from the current position. Without SavedAt, it is imported
    // when a block with non-negative style had a saved root other than itself. Any rotation also
    // counts as imported.
    imported = (t.m_128441_("SavedAt")
        ? t.m_128454_("SavedAt") != f_58858_.m_121878_() : (headStyle >= 0 && !savedRoot.equals(f_58858_))) || turn != 0;
    queueRepair();
    StreetlightLoadedIndex.track(this);
    refreshModel();
  }

  @Override
  public void onLoad() {
    super.onLoad();
    queueRepair();
    StreetlightLoadedIndex.track(this);
    refreshModel();
  }

  @Override
  public void m_7651_() {
    // Untracked before super so the index never holds a removed entity.
    StreetlightLoadedIndex.remove(this);
    super.m_7651_();
  }

  private void queueRepair() {
    // Only initialized entities in a ServerLevel are queued.
    if (initialized && f_58857_ instanceof ServerLevel l) StreetlightCopyRepair.queue(l, this);
  }

  private static int frame(Direction facing) {
    return switch (facing) {
      case EAST -> 1;
      case SOUTH -> 2;
      case WEST -> 3;
      default -> 0;
    };
  }

  @Override
  public CompoundTag m_5995_() {
    return m_187482_();
  }

  public ClientboundBlockEntityDataPacket getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.m_195640_(this);
  }

  private transient StreetlightModelData.Part modelPart;
  private transient ModelData modelData;

  public ModelData getModelData() {
    // Uninitialized entities give EMPTY. Otherwise ModelData is rebuilt only when the Part record
    // differs from the cached one.
    if (!initialized) return ModelData.EMPTY;
    var part = new StreetlightModelData.Part(style, step,
        f_58858_.m_121996_(root), f_58858_, identity);
    if (!part.equals(modelPart)) {
      modelPart = part;
      modelData = ModelData.builder().with(StreetlightModelData.PART, part).build();
    }
    return modelData;
  }

  private void refreshModel() {
    if (f_58857_ != null && f_58857_.f_46443_) {
      requestModelDataUpdate();
      f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }
  }

  private transient int boundsKey = -1;
  private transient BlockPos boundsRoot;
  private transient AABB renderBounds;

  private transient int shapeKey = -1;
  private transient BlockPos shapeRoot;
  private transient VoxelShape partShape;

  VoxelShape partShape() {
    // Unique per pair while step stays under 720, and root is compared separately.
    var key = style * 720 + step;
    if (partShape == null || shapeKey != key || !root.equals(shapeRoot)) {
      // Looks up this block's cell by its offset from root. A missing cell returns null without
      // updating the cache.
      var part = (StreetlightGeometry.Cell) StreetlightGeometry.plan(style, step).cells()
          .get(f_58858_.m_121996_(root));
      if (part == null) return null;
      partShape = part.shape();
      shapeKey = key;
      shapeRoot = root;
    }
    return partShape;
  }

  @Override
  public AABB getRenderBoundingBox() {
    // Cached until the style, angle or root changes.
    int key = style * 720 + step;
    // Bounds come from the style and step, then are shifted to the root's coordinates.
    if (renderBounds == null || boundsKey != key || !root.equals(boundsRoot)) {
      boundsKey = key;
      boundsRoot = root;
      renderBounds = StreetlightGeometry.bounds(style, step)
          .m_82386_(root.m_123341_(), root.m_123342_(), root.m_123343_());
    }
    return renderBounds;
  }

  public Packet m_58483_() {
    return (Packet) getUpdatePacket();
  }
}
