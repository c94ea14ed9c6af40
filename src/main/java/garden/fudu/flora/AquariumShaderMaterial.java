/*
 * Recolours the water quads of aquarium tanks during Sodium chunk meshing, reaching Sodium only by
 * reflection and caching each lookup per class in a ClassValue. begin runs once per block and
 * binds a per-thread Binding only for tank blocks whose PART is 4 to 7 and whose buffers object
 * has a BlockContextHolder field. For each quad, beforeVertices checks whether the quad's centre
 * lies inside the water sprite. A matching quad from another pass is pushed into the translucent
 * buffer here; otherwise the holder's id and type are switched and the caller pushes it. afterQuad
 * undoes that switch, and end also drops the binding.
 */
package garden.fudu.flora;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Renders the water quads of waterlogged aquarium tanks through Sodium with
 * the block context switched to vanilla water, accessed reflectively.
 */
public final class AquariumShaderMaterial {
    /**
     * Handles on the holder's public blockId, renderType and lightValue fields and its
     * set(BlockState, short, byte) method.
     */
    private record Access(Field id, Field type, Field light, Method set) {}

    /**
     * translucent and unassigned hold the static DefaultMaterials.TRANSLUCENT and
     * ModelQuadFacing.UNASSIGNED values, and pass is the Material field used to tell passes apart.
     */
    private record Routing(Object translucent, Object unassigned, Method get, Method buffer, Method sprite, Method push, Field pass) {}
    private record UV(Field u, Field v) {}
    /**
     * Classes are resolved through the buffers class's own loader without being initialised.
     * ClassValue records no value when computeValue throws, so a failed lookup is retried on the
     * next get.
     */
    private static final ClassValue<Routing> ROUTING = new ClassValue<>() {
        @Override protected Routing computeValue(Class<?> c) {
            try {
                ClassLoader l = c.getClassLoader();
                String base = "me.jellysquid.mods.sodium.client.";
                Class<?> material = Class.forName(base + "render.chunk.terrain.material.Material", false, l);
                Class<?> defaults = Class.forName(base + "render.chunk.terrain.material.DefaultMaterials", false, l);
                Class<?> facing = Class.forName(base + "model.quad.properties.ModelQuadFacing", false, l);
                Class<?> builder = Class.forName(base + "render.chunk.compile.buffers.ChunkModelBuilder", false, l);
                Class<?> mesh = Class.forName(base + "render.chunk.vertex.builder.ChunkMeshBufferBuilder", false, l);
                // push takes an array of Vertex, so its class is named in the JVM array form
                // "[L...;".
                Class<?> vertices = Class.forName("[L" + base + "render.chunk.vertex.format.ChunkVertexEncoder$Vertex;", false, l);
                return new Routing(defaults.getField("TRANSLUCENT").get(null),
                        facing.getField("UNASSIGNED").get(null),
                        c.getMethod("get", material), builder.getMethod("getVertexBuffer", facing),
                        builder.getMethod("addSprite", TextureAtlasSprite.class),
                        mesh.getMethod("push", vertices, material), material.getField("pass"));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Aquarium translucent buffer unavailable", e);
            }
        }
    };
    /**
     * Read once when the class loads; it only enables the one-shot log lines.
     */
    private static final boolean DEBUG = Boolean.getBoolean("fudu.aquariumPreview");
    /**
     * Each probe flag lets its log line print at most once, because only the first compareAndSet
     * succeeds.
     */
    private static final AtomicBoolean BIND_PROBE = new AtomicBoolean();
    private static final AtomicBoolean PUSH_PROBE = new AtomicBoolean();
    private static final AtomicBoolean BOUND_PUSH_PROBE = new AtomicBoolean();

    /** Water sprite from the block atlas, or null until one has been supplied. */
    private static volatile TextureAtlasSprite waterSprite;
    public static boolean hasWaterSprite() { return waterSprite != null; }
    /**
     * The field is volatile, so meshing threads see a sprite set from another thread;
     * beforeVertices reads it once into a local.
     */
    public static void waterSprite(TextureAtlasSprite sprite) {
        waterSprite = sprite;
    }

    private static final ClassValue<UV> UVS = new ClassValue<>() {
        @Override protected UV computeValue(Class<?> c) {
            try {
                return new UV(c.getField("u"), c.getField("v"));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    };
    private static final ClassValue<Method> STATES = new ClassValue<>() {
        @Override protected Method computeValue(Class<?> c) {
            try {
                return c.getMethod("state");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    };
    /**
     * The first declared field whose type name ends in ".BlockContextHolder", made accessible
     * because it may not be public. An empty result is cached too, so buffers classes without such
     * a field are never bound.
     */
    private static final ClassValue<Optional<Field>> HOLDERS = new ClassValue<>() {
        @Override protected Optional<Field> computeValue(Class<?> c) {
            for (Field f : c.getDeclaredFields())
                if (f.getType().getName().endsWith(".BlockContextHolder")) {
                    f.setAccessible(true);
                    return Optional.of(f);
                }
            return Optional.empty();
        }
    };
    private static final ClassValue<Access> ACCESS = new ClassValue<>() {
        @Override protected Access computeValue(Class<?> c) {
            try {
                return new Access(c.getField("blockId"), c.getField("renderType"),
                        c.getField("lightValue"), c.getMethod("set", BlockState.class, short.class, byte.class));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    };
    /**
     * Per thread, so chunk builds on different threads keep separate bindings.
     */
    private static final ThreadLocal<Binding> CURRENT = new ThreadLocal<>();

    /**
     * Incremented only when DEBUG is on; the first increment prints the diagnostic line.
     */
    public static final AtomicLong WATER_QUADS = new AtomicLong();

    /**
     * id and type keep the holder's values from before the switch, changed marks that a restore is
     * pending, and routing is true while this class is itself pushing a rerouted quad.
     */
    private static final class Binding {
        Object holder, buffers;
        Access access;
        short id, type; boolean changed, routing;
        Binding(Object h, Object buffers) { holder = h; this.buffers = buffers; access = ACCESS.get(h.getClass()); }
    }

    /** Binds the block context holder when the block is a water part of a waterlogged aquarium tank. */
    public static void begin(Object context, Object buffers) {
        // Cleared first so a binding from an earlier block on this thread cannot survive when the
        // checks below fail.
        CURRENT.remove();
        try {
            BlockState s = (BlockState) STATES.get(context.getClass()).invoke(context);
            if (!(s.m_60734_() instanceof FuduAquariums.Tank)
                    || !s.m_61143_(BlockStateProperties.f_61362_)
                    || s.m_61143_(FuduAquariums.PART) < 4 || s.m_61143_(FuduAquariums.PART) > 7) return;
            Optional<Field> f = HOLDERS.get(buffers.getClass());
            if (f.isEmpty()) return;
            // A null holder leaves the thread unbound, so beforeVertices returns false for every
            // quad.
            Object holder = f.get().get(buffers);
            if (holder != null) {
                CURRENT.set(new Binding(holder, buffers));
                if (DEBUG && BIND_PROBE.compareAndSet(false, true))
                    System.out.println("FUDU_AQUARIUM_BIND sprite=" + (waterSprite != null) + " state=" + s);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Aquarium shader material context unavailable", e);
        }
    }

    /**
     * Returns true when the quad has already been pushed into the translucent
     * buffer here.  Otherwise returns false so the caller pushes the quad
     * itself; quads inside the water sprite are then rendered with the block
     * context switched to water.
     */
    public static boolean beforeVertices(Object vertices, Object material) {
        Binding b = CURRENT.get();
        var sprite = waterSprite;
        if (DEBUG && PUSH_PROBE.compareAndSet(false, true))
            System.out.println("FUDU_AQUARIUM_PUSH_HOOK active=true");
        if (DEBUG && b != null && BOUND_PUSH_PROBE.compareAndSet(false, true))
            System.out.println("FUDU_AQUARIUM_BOUND_PUSH sprite=" + (sprite != null)
                    + " array=" + vertices.getClass().getName());
        // Only four-vertex quads are handled, and only while bound and once a sprite has been
        // supplied.
        if (b == null || sprite == null || vertices == null || Array.getLength(vertices) != 4) return false;
        try {
            // u and v become the average of the four corners, which is the quad's centre; corner u
            // values 0.1, 0.1, 0.3 and 0.3 give 0.2.
            float u = 0, v = 0;
            for (int i = 0; i < 4; i++) {
                Object vertex = Array.get(vertices, i);
                UV uv = UVS.get(vertex.getClass());
                u += uv.u.getFloat(vertex) * .25f; v += uv.v.getFloat(vertex) * .25f;
            }
            // The comparisons are strict, so a centre lying exactly on a sprite edge counts as
            // outside and the quad is left alone.
            if (u <= sprite.m_118409_() || u >= sprite.m_118410_() || v <= sprite.m_118411_() || v >= sprite.m_118412_()) return false;
            Routing route = ROUTING.get(b.buffers.getClass());
            // Water quads of any other pass are pushed into the translucent
            // buffer instead; the routing flag guards against re-entry.
            if (!b.routing && route.pass.get(material) != route.pass.get(route.translucent)) {
                // Gets the translucent model builder from the buffers, registers the sprite with
                // it, and pushes into its vertex buffer for the unassigned facing. routing blocks
                // a nested call from rerouting again, and finally resets it and restores the
                // holder even if push throws. Returning true stops the caller from pushing the
                // quad a second time.
                Object model = route.get.invoke(b.buffers, route.translucent);
                route.sprite.invoke(model, sprite);
                Object target = route.buffer.invoke(model, route.unassigned);
                b.routing = true;
                try { route.push.invoke(target, vertices, route.translucent); }
                finally { b.routing = false; afterQuad(); }
                return true;
            }
            // The original id and type are saved before set overwrites them, so afterQuad can put
            // them back. The call passes the holder's current light byte unchanged.
            b.id = b.access.id.getShort(b.holder);
            b.type = b.access.type.getShort(b.holder);
            b.access.set.invoke(b.holder, Blocks.f_49990_.m_49966_(), (short) 1,
                    b.access.light.getByte(b.holder));
            b.changed = true;
            // On the first counted quad, walking the stack for a SinkingVertexBuilder frame labels
            // the route as buffered or direct.
            if (DEBUG && WATER_QUADS.incrementAndGet() == 1L) {
                boolean buffered = StackWalker.getInstance().walk(frames ->
                        frames.anyMatch(f -> f.getClassName().endsWith("SinkingVertexBuilder")));
                System.out.println("FUDU_AQUARIUM_SHADER_MATERIAL native_water_id=" + b.access.id.getShort(b.holder)
                        + " render_type=" + b.access.type.getShort(b.holder)
                        + " only_water_quads=true route=" + (buffered ? "buffered" : "direct")
                        + " translucent_pass=true rerouted=" + b.routing);
            }
            // The caller pushes the quad while the holder is switched and must call afterQuad
            // afterwards.
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Aquarium water material unavailable", e);
        }
    }

    /** Restores the block id and render type changed for the last water quad. */
    public static void afterQuad() {
        Binding b = CURRENT.get();
        // Does nothing when the thread is unbound or nothing was switched, so extra calls are
        // harmless.
        if (b == null || !b.changed) return;
        try {
            b.access.id.setShort(b.holder, b.id);
            b.access.type.setShort(b.holder, b.type);
            b.changed = false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Restores any pending switch before dropping the binding, because afterQuad needs CURRENT to
     * find the holder.
     */
    public static void end() { afterQuad(); CURRENT.remove(); }
}
