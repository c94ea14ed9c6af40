/*
 * Extends an Axiom selection buffer so that a streetlight touched by the selection is added in
 * full. Axiom's selection, buffer and position-set classes are looked up by name on the first
 * expansion that has streetlights to consider, and their members are kept in static fields. expand
 * reads the buffer's bounds and asks StreetlightSelection for the extra positions, using the
 * buffer's own containment test. It then fills a new position set with them and installs the
 * combined buffer through the static setBuffer. Any reflective or runtime failure turns the
 * feature off for the rest of the session.
 */
package garden.fudu.flora;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import org.slf4j.LoggerFactory;

/** Adds the rest of each streetlight to an Axiom selection through reflection.
 * If the Axiom API does not match, only this convenience is disabled and
 * ordinary selection keeps working. */
public final class StreetlightAxiomSelection {
    /**
     * Set for the span of one expansion, so a nested call returns at once instead of expanding
     * again.
     */
    private static boolean active;
    /**
     * Latched by the first failure and never cleared, so later calls return without retrying.
     */
    private static boolean disabled;
    private static Method contains, min, max, addSet, setBuffer, addPosition;
    private static Constructor<?> positions;

    private static void initialize() throws ReflectiveOperationException {
        var loader = StreetlightAxiomSelection.class.getClassLoader();
        var selection = Class.forName("com.moulberry.axiom.clipboard.Selection", true, loader);
        var selectionBuffer = Class.forName("com.moulberry.axiom.clipboard.SelectionBuffer", true, loader);
        var positionSet = Class.forName("com.moulberry.axiom.collections.PositionSet", true, loader);
        contains = selectionBuffer.getMethod("contains", int.class, int.class, int.class);
        min = selectionBuffer.getMethod("min");
        max = selectionBuffer.getMethod("max");
        positions = positionSet.getConstructor();
        addPosition = positionSet.getMethod("add", int.class, int.class, int.class);
        addSet = selectionBuffer.getMethod("addSet", positionSet, boolean.class);
        setBuffer = selection.getMethod("setBuffer", selectionBuffer);
    }

    /** Never strands Axiom if the optional selection integration breaks. */
    public static void expand(Object buffer) {
        if (active || disabled) return;
        var level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        var roots = StreetlightLoadedIndex.roots(level);
        if (roots.isEmpty()) return;
        active = true;
        try {
            // contains is the first handle initialize assigns, so null means the lookup has not
            // run yet.
            if (contains == null) initialize();
            BlockPos minimum = (BlockPos) min.invoke(buffer);
            BlockPos maximum = (BlockPos) max.invoke(buffer);
            if (minimum == null || maximum == null) return;
            var selected = StreetlightSelection.additions(roots,
                    minimum.m_7949_(), maximum.m_7949_(),
                    pos -> {
                        // The checked reflection exception is wrapped so it can leave the lambda;
                        // the outer catch then handles it as a RuntimeException.
                        try { return (Boolean) contains.invoke(buffer, pos.m_123341_(), pos.m_123342_(), pos.m_123343_()); }
                        catch (ReflectiveOperationException exception) { throw new IllegalStateException(exception); }
                    });
            if (selected.isEmpty()) return;
            Object set = positions.newInstance();
            for (BlockPos position : selected) addPosition.invoke(set, position.m_123341_(), position.m_123342_(), position.m_123343_());
            // addSet returns the buffer that setBuffer installs; invoking setBuffer with a null
            // receiver only works because it is static.
            setBuffer.invoke(null, addSet.invoke(buffer, set, false));
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // Any failure, including one thrown from the containment callback, disables the
            // integration; the finally block still clears active, on the early returns too.
            disabled = true;
            LoggerFactory.getLogger("Fudu Flora").warn(
                    "Axiom whole-streetlight selection is unavailable for this API version; ordinary selection remains usable",
                    exception);
        } finally { active = false; }
    }
}
