/*
 * Holds, per thread, the streetlight part for the block position Axiom is currently previewing.
 * begin looks the part up through StreetlightAxiomPath, part reads it, and end clears it.
 */
package garden.fudu.flora;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

/** Scopes Axiom's generic block-position preview callback to a known path lamp. */
public final class StreetlightAxiomPreview {
    private static final ThreadLocal<StreetlightModelData.Part> CURRENT=new ThreadLocal<>();
    /**
     * Test mode only: collects every part handed out.
     */
    public static final Set<StreetlightModelData.Part> checked=Boolean.getBoolean("fudu.axiomPathTest")?new HashSet<>():null;
    /**
     * A miss clears the slot so no stale part is returned.
     */
    public static boolean begin(Object region,BlockPos position){StreetlightModelData.Part part=
            StreetlightAxiomPath.previewPart(region,position);if(part==null){CURRENT.remove();return false;}CURRENT.set(part);return true;}
    public static StreetlightModelData.Part part(){StreetlightModelData.Part p=CURRENT.get();if(p!=null&&checked!=null)checked.add(p);return p;}
    public static void end(){CURRENT.remove();}
}
