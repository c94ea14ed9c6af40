/*
 * Client-side mirror of the server's streetlight catalog as box groups drawn through the Distant
 * Horizons API, reached entirely by reflection. receive applies catalog pages to entries and drops
 * stale groups. Every 20 qualifying client ticks, tick finds the level's render register (once per
 * level), builds groups for entries that have none, and turns each group off where a
 * StreetlightEntity is loaded at its position. A change of level resets all static state. Any
 * reflective failure sets failed, which stops further work until the level changes.
 */
package garden.fudu.flora;

import java.awt.Color;
import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class StreetlightDh {
  /**
   * Package prefix prepended to every reflective class lookup below.
   */
  private static final String API = "com.seibel.distanthorizons.api.";
  /**
   * Last seen mc.f_91073_; tick compares identity with it to detect a level change.
   */
  private static Object level;
  /**
   * Render register for the current level; null until tick finds one, and groups are added to and
   * removed from it.
   */
  private static Object register;
  private static Object factory;
  /**
   * Set by warn; while true tick returns early and ready() is false, until the next level change
   * clears it.
   */
  private static boolean failed;

  /**
   * Sums list sizes, so an entry with both opaque and emissive boxes counts as two.
   */
  public static int groupCount() {
    return groups.values().stream().mapToInt(List::size).sum();
  }

  public static int entryCount() {
    return entries.size();
  }

  public static boolean ready() {
    return register != null && !failed;
  }

  private static int ticks;
  /**
   * Incremented by every group's post-render callback; this class never resets it.
   */
  public static long renderedGroups;
  /**
   * Insertion order is kept, so tick builds groups in the order entries arrived.
   */
  private static final Map<BlockPos, StreetlightCatalog.Entry> entries = new LinkedHashMap<>();
  /**
   * Position to the zero, one or two groups built for that entry; a missing key means build has
   * not run for it yet.
   */
  private static final Map<BlockPos, java.util.List<Object>> groups = new HashMap<>();

  /**
   * Applies a reset first, then removals, then additions. An added or repeated position loses its
   * old groups, so tick rebuilds them from the new entry.
   */
  public static void receive(StreetlightNetwork.Catalog page) {
    if (page.reset()) {
      clearGroups();
      entries.clear();
    }
    for (var p : page.removed()) {
      removeGroups(p);
      entries.remove(p);
    }
    for (var e : page.entries()) {
      removeGroups(e.pos());
      entries.put(e.pos(), e);
    }
  }

  /**
   * Unregisters each group by its id and closes it when Closeable; a failure on one group calls
   * warn and the loop moves on to the next.
   */
  private static void removeGroups(BlockPos p) {
    var v = groups.remove(p);
    if (v == null) return;
    for (var g : v) {
      try {
        if (register != null) {
          registration.getMethod("remove", long.class)
              .invoke(register, group.getMethod("getId").invoke(g));
        }
        if (g instanceof Closeable c) c.close();
      } catch (Exception e) {
        warn(e);
      }
    }
  }

  private static void clearGroups() {
    // Iterates over a copy because removeGroups removes keys from groups, which would break a live
    // key-set iteration.
    for (var p : new ArrayList<>(groups.keySet())) removeGroups(p);
  }

  /**
   * Resolved once the register is found; build depends on all of them being set.
   */
  private static Class<?> vector, box, material, group, registration;
  private static Constructor<?> vecCtor, boxCtor;

  private static void warn(Exception e) {
    // Only the first failure is printed; later calls just keep failed set.
    if (!failed) System.err.println("FUDU_STREETLIGHT_DH_UNAVAILABLE " + e);
    failed = true;
  }

  @SubscribeEvent
  public static void tick(TickEvent.ClientTickEvent event) {
    // Acts only in the END phase, and only while the distanthorizons mod is loaded.
    if (event.phase != TickEvent.Phase.END || !ModList.get().isLoaded("distanthorizons")) return;
    var mc = Minecraft.m_91087_();
    // A different level, including null, drops all groups and entries and forgets the register so
    // it is looked up again.
    if (level != mc.f_91073_) {
      clearGroups();
      entries.clear();
      register = null;
      factory = null;
      failed = false;
      level = mc.f_91073_;
      ticks = 0;
    }
    // Short-circuit order means ticks only counts calls that pass every earlier check; after a
    // reset the 20th such call runs the body.
    if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91403_() == null || failed || ++ticks % 20 != 0) {
      return;
    }
    try {
      if (register == null) {
        Class<?> delayed = Class.forName(API + "DhApi$Delayed");
        factory = delayed.getField("customRenderObjectFactory").get(null);
        var proxy = delayed.getField("worldProxy").get(null);
        // The API may not be ready yet; the lookup is retried 20 counted ticks later.
        if (factory == null || proxy == null) return;
        Class<?> worlds = Class.forName(API + "interfaces.world.IDhApiWorldProxy");
        Class<?> wrapper = Class.forName(API + "interfaces.world.IDhApiLevelWrapper");
        for (Object candidate : (Iterable<?>) worlds.getMethod("getAllLoadedLevelWrappers").invoke(proxy)) {
          Object wrapped = Class.forName(API + "interfaces.IDhApiUnsafeWrapper")
              .getMethod("getWrappedMcObject").invoke(candidate);
          // A wrapper matches if it wraps this exact level or its dimension name equals the level
          // key's string form.
          if (wrapped != mc.f_91073_ && !wrapper.getMethod("getDimensionName").invoke(candidate)
              .equals(mc.f_91073_.m_46472_().m_135782_().toString())) continue;
          Object target = wrapper.getMethod("getRenderRegister").invoke(candidate);
          if (target != null) {
            register = target;
            break;
          }
        }
        // With no register, the class lookups and the catalog request are deferred to a later try.
        if (register == null) return;
        vector = Class.forName(API + "objects.math.DhApiVec3d");
        box = Class.forName(API + "objects.render.DhApiRenderableBox");
        material = Class.forName(API + "enums.rendering.EDhApiBlockMaterial");
        group = Class.forName(API + "interfaces.render.IDhApiRenderableBoxGroup");
        registration = Class.forName(API + "interfaces.render.IDhApiCustomRenderRegister");
        vecCtor = vector.getConstructor(double.class, double.class, double.class);
        boxCtor = box.getConstructor(vector, vector, Color.class, material);
        // The catalog is requested only after a register exists, which happens once per level.
        StreetlightNetwork.CHANNEL.sendToServer(new StreetlightNetwork.Request());
        System.out.println("FUDU_STREETLIGHT_DH_READY public_generic_box_api=true");
      }
      // Also rebuilds entries whose groups receive removed when they were replaced.
      for (var e : entries.values()) if (!groups.containsKey(e.pos())) build(e);
      for (var e : groups.entrySet()) {
        // A group is hidden when m_7702_ returns a StreetlightEntity at its position and shown
        // otherwise.
        boolean active = !(mc.f_91073_.m_7702_(e.getKey()) instanceof StreetlightEntity);
        for (Object g : e.getValue()) group.getMethod("setActive", boolean.class).invoke(g, active);
      }
      // A one-time check gated by the fudu.streetlightReload system property: 8 entries, 16 groups
      // (two per entry) and more than 10 render callbacks.
      if (Boolean.getBoolean("fudu.streetlightReload") && !StreetlightReloadCheck.distantReady
          && entries.size() == 8 && groupCount() == 16 && renderedGroups > 10) {
        StreetlightReloadCheck.distantReady = true;
        System.out.println("FUDU_STREETLIGHT_DH_RECONNECT_PASS"
            + " entries=" + entries.size()
            + " groups=" + groupCount()
            + " distant_rendered=" + (renderedGroups > 10));
      }
    } catch (Exception e) {
      // Entries are kept, but with failed set nothing is rebuilt until the level changes.
      warn(e);
      clearGroups();
    }
  }

  private static void build(StreetlightCatalog.Entry entry) throws Exception {
    var all = new ArrayList<Object>();
    // Each step is half a degree; for example, step 180 gives 90°, so c = 0 and s = 1.
    double a = Math.toRadians(entry.step() * .5), c = Math.cos(a), s = Math.sin(a);
    // One group for the opaque boxes and one for the emissive ones.
    for (boolean emissive : new boolean[]{false, true}) {
      var boxes = new ArrayList<>();
      for (var b : StreetlightGeometry.STYLES.get(entry.style()).boxes()) {
        if (b.luminous() != emissive) continue;
        // Sentinels ensure the first rotated corner sets all four bounds.
        double x0 = 1e9, z0 = 1e9, x1 = -1e9, z1 = -1e9;
        for (double x : new double[]{b.x0(), b.x1()}) for (double z : new double[]{b.z0(), b.z1()}) {
          // Rotates a corner in XZ and shifts it by 0.5. At 90°, corner (0.1, 0.2) becomes (0.3,
          // 0.6). The axis-aligned hull of the four corners is kept, so angles that are not right
          // angles give a larger box.
          double xx = .5 + c * x - s * z, zz = .5 + s * x + c * z;
          x0 = Math.min(x0, xx);
          x1 = Math.max(x1, xx);
          z0 = Math.min(z0, zz);
          z1 = Math.max(z1, zz);
        }
        // Maps the material name to a flat colour; unknown names fall back to the default.
        int rgb = switch (b.material()) {
          case "iron" -> 0x828D8C;
          case "stone" -> 0x585B58;
          case "wood" -> 0x6E472C;
          case "gold" -> 0xA68441;
          case "glow" -> 0xFFE09A;
          case "glow_white" -> 0xE9F4EF;
          case "glass" -> 0x9DB9AD;
          case "red" -> 0x8B2B1F;
          case "white" -> 0xCDD4CD;
          case "leaf_green" -> 0x3E6A34;
          default -> 0x343D40;
        };
        // The API material depends only on the pass: emissive boxes use ILLUMINATED and the others
        // METAL, whatever the material name.
        boxes.add(boxCtor.newInstance(vecCtor.newInstance(x0, b.y0(), z0), vecCtor.newInstance(x1, b.y1(), z1),
            new Color(rgb), Enum.valueOf((Class) material, emissive ? "ILLUMINATED" : "METAL")));
      }
      // A pass with no boxes creates no group.
      if (boxes.isEmpty()) continue;
      // The key is distinct per entry id and per pass.
      String key = "fudu_flora:streetlight/" + entry.id() + "/" + emissive;
      // Box corners are relative to the entry's block position, which anchors the group.
      Object g = Class.forName(API + "interfaces.render.IDhApiCustomRenderObjectFactory")
          .getMethod("createRelativePositionedGroup", String.class, vector, List.class)
          .invoke(factory, key, vecCtor.newInstance((double) entry.pos().m_123341_(),
              (double) entry.pos().m_123342_(), (double) entry.pos().m_123343_()), boxes);
      // Emissive groups get full block light, and every group full sky light. Groups start
      // inactive until tick turns them on.
      group.getMethod("setBlockLight", int.class).invoke(g, emissive ? 15 : 0);
      group.getMethod("setSkyLight", int.class).invoke(g, 15);
      group.getMethod("setSsaoEnabled", boolean.class).invoke(g, false);
      group.getMethod("setActive", boolean.class).invoke(g, false);
      registration.getMethod("add", group).invoke(register, g);
      all.add(g);
      group.getMethod("setPostRenderFunc", Consumer.class)
          .invoke(g, (Consumer<Object>) rendered -> renderedGroups++);
    }
    // Stored even when empty, so tick does not call build again for an entry with no boxes.
    groups.put(entry.pos(), all);
  }
}
