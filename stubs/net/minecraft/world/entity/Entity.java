// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.Entity): something in a level with a position, rotation and identity, moved through the level's block collision shapes.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    private UUID uuid = UUID.randomUUID();
    private RemovalReason removalReason;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean shiftKeyDown;
    private boolean noGravity;
    private CompoundTag persistentData;
    /** tickCount */
    public int f_19797_;
    /** random */
    protected final net.minecraft.util.RandomSource f_19796_ = net.minecraft.util.RandomSource.m_216335_(java.util.concurrent.ThreadLocalRandom.current().nextLong());
    /** entityData */
    protected final net.minecraft.network.syncher.SynchedEntityData f_19804_;
    /** horizontalCollision: the last move was stopped sideways by a block */
    public boolean f_19862_;
    /** blocksBuilding: placing blocks where this entity stands is refused */
    public boolean f_19850_;
    private float maxUpStep;
    private net.minecraft.network.chat.Component customName;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new net.minecraft.network.syncher.SynchedEntityData(this);
        m_8097_();
    }

    /** interact: a player right-clicks this entity */
    public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) { return net.minecraft.world.InteractionResult.PASS; }
    /** defineSynchedData */
    protected void m_8097_() {}
    /** addAdditionalSaveData */
    protected void m_7380_(CompoundTag tag) {}
    /** readAdditionalSaveData */
    protected void m_7378_(CompoundTag tag) {}
    /** getAddEntityPacket */
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_5654_() { return new net.minecraftforge.network.NetworkHooks.SpawnEntity(this); }
    /** onGround: as last set, or (after a move or when never set) whether the feet rest on the top of a box of the collision shape under it */
    public boolean m_20096_() {
        if (onGroundSet != null) return onGroundSet;
        if (level == null) return false;
        BlockPos below = BlockPos.m_274561_(x, y - 1.0E-3, z);
        double lx = x - below.m_123341_(), ly = y - below.m_123342_(), lz = z - below.m_123343_();
        for (AABB box : level.m_8055_(below).m_60812_(level, below).m_83299_()) {
            if (Math.abs(box.f_82292_ - ly) < 1.0E-3 && lx >= box.f_82288_ && lx <= box.f_82291_ && lz >= box.f_82290_ && lz <= box.f_82293_) return true;
        }
        return false;
    }
    /** isInWaterOrBubble: there are no bubble columns here */
    public boolean m_20072_() { return m_20069_(); }
    /** isInLava: the stand-in has no lava */
    public boolean m_20077_() { return false; }
    /** Forge: isInFluidType */
    public boolean isInFluidType(net.minecraftforge.fluids.FluidType fluidType) { return level != null && level.m_6425_(m_20183_()).m_76152_().getFluidType() == fluidType; }
    /** move: the box goes up or down, then along x, then along z, each as far as the blocks' collision shapes let it; stopped sideways on the ground, it tries again from maxUpStep higher and settles down onto what it stepped on; the stopped parts of the delta movement end */
    public void m_6478_(MoverType mover, Vec3 movement) {
        double mx = movement.f_82479_, my = movement.f_82480_, mz = movement.f_82481_;
        AABB box = m_20191_();
        java.util.List<AABB> walls = walls(box.m_82363_(mx, my, mz).m_82363_(0, m_274421_(), 0));
        double cy = clip(walls, box, 1, my), cx = clip(walls, box.m_82386_(0, cy, 0), 0, mx), cz = clip(walls, box.m_82386_(cx, cy, 0), 2, mz);
        boolean ground = my < 0 && cy != my;
        if (m_274421_() > 0 && (cx != mx || cz != mz) && (ground || m_20096_())) {
            AABB up = box;
            double sy = clip(walls, up, 1, m_274421_()), sx = clip(walls, up = up.m_82386_(0, sy, 0), 0, mx), sz = clip(walls, up = up.m_82386_(sx, 0, 0), 2, mz);
            double down = clip(walls, up.m_82386_(0, 0, sz), 1, Math.min(my, 0) - sy);
            if (sx * sx + sz * sz > cx * cx + cz * cz) { cx = sx; cz = sz; cy = sy + down; ground = down != Math.min(my, 0) - sy; }
        }
        f_19862_ = cx != mx || cz != mz;
        onGroundSet = ground ? Boolean.TRUE : null;
        deltaMovement = new Vec3(cx != mx ? 0 : deltaMovement.f_82479_, cy != my ? 0 : deltaMovement.f_82480_, cz != mz ? 0 : deltaMovement.f_82481_);
        m_6034_(x + cx, y + cy, z + cz);
    }

    /** The collision boxes of the blocks the area reaches, in level coordinates. */
    private java.util.List<AABB> walls(AABB area) {
        java.util.List<AABB> walls = new java.util.ArrayList<>();
        if (level == null) return walls;
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(area.f_82288_, area.f_82289_ - 1, area.f_82290_), BlockPos.m_274561_(area.f_82291_, area.f_82292_, area.f_82293_))) {
            for (AABB box : level.m_8055_(pos).m_60812_(level, pos).m_83299_()) walls.add(box.m_82338_(pos));
        }
        return walls;
    }

    /** How far the box can go along the axis (0 x, 1 y, 2 z), up to d, before it meets a wall it does not already overlap. */
    private static double clip(java.util.List<AABB> walls, AABB box, int axis, double d) {
        double[] a = {box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_};
        for (AABB wall : walls) {
            double[] b = {wall.f_82288_, wall.f_82289_, wall.f_82290_, wall.f_82291_, wall.f_82292_, wall.f_82293_};
            boolean across = true;
            for (int o = 0; o < 3; o++) if (o != axis && (a[o + 3] <= b[o] || a[o] >= b[o + 3])) across = false;
            if (!across) continue;
            if (d > 0 && b[axis] >= a[axis + 3] - 1.0E-7) d = Math.min(d, b[axis] - a[axis + 3]);
            else if (d < 0 && b[axis + 3] <= a[axis] + 1.0E-7) d = Math.max(d, b[axis + 3] - a[axis]);
        }
        return d;
    }
    /** moveRelative */
    public void m_19920_(float speed, Vec3 input) {
        double sin = Math.sin(Math.toRadians(yRot)), cos = Math.cos(Math.toRadians(yRot));
        m_20256_(deltaMovement.m_82520_((input.f_82479_ * cos - input.f_82481_ * sin) * speed, input.f_82480_ * speed, (input.f_82481_ * cos + input.f_82479_ * sin) * speed));
    }
    /** setDeltaMovement(x, y, z) */
    public void m_20334_(double dx, double dy, double dz) { m_20256_(new Vec3(dx, dy, dz)); }
    /** maxUpStep */
    public float m_274421_() { return maxUpStep; }
    /** setMaxUpStep */
    public void m_274367_(float step) { maxUpStep = step; }
    /** isInvisible: nothing makes entities invisible here */
    public boolean m_20145_() { return false; }
    /** setCustomName */
    public void m_6593_(net.minecraft.network.chat.Component name) { customName = name; }
    /** getCustomName */
    public net.minecraft.network.chat.Component getCustomName() { return customName; }

    /** level */
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }
    /** getType */
    public EntityType<?> m_6095_() { return type; }

    /** tick */
    public void m_8119_() { f_19797_++; }

    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    /** getX */
    public double m_20185_() { return x; }
    /** getY */
    public double m_20186_() { return y; }
    /** getZ */
    public double m_20189_() { return z; }
    /** blockPosition */
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    /** setPos */
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    /** setPos(vec) */
    public void m_20219_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    /** teleportTo */
    public void m_6027_(double x, double y, double z) { m_6034_(x, y, z); }
    /** moveTo */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { m_6034_(x, y, z); m_146922_(yRot); m_146926_(xRot); }
    /** getYRot */
    public float m_146908_() { return yRot; }
    /** getXRot */
    public float m_146909_() { return xRot; }
    /** setYRot */
    public void m_146922_(float yRot) { this.yRot = yRot; }
    /** setXRot */
    public void m_146926_(float xRot) { this.xRot = xRot; }
    /** getDirection: the horizontal direction faced */
    public Direction m_6350_() { return Direction.fromYRot(m_146908_()); }
    /** getLookAngle */
    public Vec3 m_20154_() { return Vec3.m_82498_(xRot, yRot); }
    /** getBbWidth */
    public float m_20205_() { return type.width(); }
    /** getBbHeight */
    public float m_20206_() { return type.height(); }
    /** getEyeHeight */
    public float m_20192_() { return m_20206_() * 0.85F; }
    /** getEyeY */
    public double m_20188_() { return y + m_20192_(); }
    /** getEyePosition */
    public Vec3 getEyePosition() { return new Vec3(x, m_20188_(), z); }
    /** getEyePosition(partialTick): entities here do not move between ticks */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }
    /** chunkPosition */
    public net.minecraft.world.level.ChunkPos chunkPosition() { return new net.minecraft.world.level.ChunkPos(m_20183_()); }
    /** getBoundingBox */
    public AABB m_20191_() {
        double half = m_20205_() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half);
    }
    /** distanceToSqr */
    public double m_20275_(double x, double y, double z) { double dx = this.x - x, dy = this.y - y, dz = this.z - z; return dx * dx + dy * dy + dz * dz; }
    /** distanceToSqr(entity) */
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    /** getDeltaMovement */
    public Vec3 m_20184_() { return deltaMovement; }
    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) { deltaMovement = motion; }
    /** setNoGravity */
    public void m_20242_(boolean value) { noGravity = value; }
    /** isNoGravity */
    public boolean isNoGravity() { return noGravity; }
    /** isInWater */
    public boolean m_20069_() { return level != null && level.m_6425_(m_20183_()).m_205070_(net.minecraft.tags.FluidTags.f_13131_); }

    /** getUUID */
    public UUID m_20148_() { return uuid; }
    /** setUUID */
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    /** isShiftKeyDown */
    public boolean m_6144_() { return shiftKeyDown; }
    /** setShiftKeyDown */
    public void m_20260_(boolean value) { shiftKeyDown = value; }
    /** isAlive */
    public boolean m_6084_() { return !isRemoved(); }
    /** isRemoved */
    public boolean isRemoved() { return removalReason != null; }
    /** getRemovalReason */
    public RemovalReason getRemovalReason() { return removalReason; }
    /** remove */
    public void remove(RemovalReason reason) { removalReason = reason; }
    /** discard */
    public void m_146870_() { remove(RemovalReason.DISCARDED); }
    /** Forge: data kept with the entity for mods */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
    /** hasPermissions */
    public boolean m_20310_(int level) { return false; }
    /** getId */
    public int m_19879_() { return System.identityHashCode(this); }

    @Override public String toString() { return getClass().getSimpleName() + "[" + (int) Math.floor(x) + ", " + (int) Math.floor(y) + ", " + (int) Math.floor(z) + "]"; }

    /** invulnerableTime */
    public int f_19802_;
    private Boolean onGroundSet;
    private boolean sprinting;

    /** setOnGround */
    public void m_6853_(boolean onGround) { onGroundSet = onGround; }
    /** isSprinting */
    public boolean m_20142_() { return sprinting; }
    /** setSprinting */
    public void setSprinting(boolean value) { sprinting = value; }
    /** save: the type id, position, rotation, id and the entity's own data; false for a removed entity */
    public boolean m_20223_(CompoundTag tag) {
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(type);
        if (isRemoved() || id == null) return false;
        tag.m_128359_("id", id.toString());
        tag.m_128347_("X", x); tag.m_128347_("Y", y); tag.m_128347_("Z", z);
        tag.m_128350_("YRot", yRot); tag.m_128350_("XRot", xRot);
        tag.m_128362_("UUID", uuid);
        m_7380_(tag);
        return true;
    }
    /** load: what save wrote */
    public void load(CompoundTag tag) {
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), tag.m_128457_("YRot"), tag.m_128457_("XRot"));
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        m_7378_(tag);
    }
}
