/*
 * Finds which parts of one face of a box are not hidden by the other boxes in a list, returned as
 * rectangles in the face's plane; covered means none remain. The face starts as one rectangle and
 * is cut by each box that either straddles the face plane on its outer side or is a coplanar
 * duplicate that owns the face, under the ownership rule noted below. Cutting stops early once
 * nothing is left.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;

final class StreetlightFaceOcclusion {
  /**
   * Tolerance for every coordinate comparison.
   */
  private static final double E = 1.0E-7;

  /**
   * Coordinates on the face's two in-plane axes u and v.
   */
  record Rect(double u0, double v0, double u1, double v1) {
  }

  static boolean covered(StreetlightGeometry.Box b, Direction face, List<StreetlightGeometry.Box> boxes) {
    return exposed(b, face, boxes).isEmpty();
  }

  static List<Rect> exposed(StreetlightGeometry.Box b, Direction face, List<StreetlightGeometry.Box> boxes) {
    int axis = face.m_122434_() == Direction.Axis.X ? 0 : face.m_122434_() == Direction.Axis.Y ? 1 : 2;
    boolean positive = face.m_122421_() == Direction.AxisDirection.POSITIVE;
    // The other two axes in cyclic order: an X face uses u = Y and v = Z, a Y face uses Z and X,
    // and a Z face uses X and Y.
    int u = (axis + 1) % 3, v = (axis + 2) % 3;
    double plane = positive ? hi(b, axis) : lo(b, axis);
    var exposed = new ArrayList<Rect>();
    exposed.add(new Rect(lo(b, u), lo(b, v), hi(b, u), hi(b, v)));
    // Turns true once b itself is passed, so later boxes in the list count as later.
    boolean after = false;
    for (var q : boxes) {
      if (q == b) {
        after = true;
        continue;
      }
      // q reaches the plane, within E, and extends past it outward. For a positive face at 1, a q
      // spanning 1..2 counts, while one spanning 0..1 does not.
      boolean outside = positive
          ? lo(q, axis) <= plane + E && hi(q, axis) > plane + E
          : hi(q, axis) >= plane - E && lo(q, axis) < plane - E;
      // Coplanar faces: a luminous box wins over an opaque one, otherwise the later box wins.
      boolean owns = (q.luminous() && !b.luminous()) || (q.luminous() == b.luminous() && after);
      boolean duplicate = owns && Math.abs((positive ? hi(q, axis) : lo(q, axis)) - plane) < E;
      if (!outside && !duplicate) continue;
      double a = lo(q, u), c = lo(q, v), A = hi(q, u), C = hi(q, v);
      ArrayList<Rect> next = new ArrayList<>();
      for (var r : exposed) {
        double x = Math.max(r.u0, a), y = Math.max(r.v0, c);
        double X = Math.min(r.u1, A), Y = Math.min(r.v1, C);
        if (X - x <= E || Y - y <= E) {
          next.add(r);
          continue;
        }
        // Left and right strips take the full height; bottom and top strips take only the overlap
        // width, so pieces never overlap. Cutting (0,0,1,1) by 0.25..0.5 on both axes gives four
        // pieces.
        if (x - r.u0 > E) next.add(new Rect(r.u0, r.v0, x, r.v1));
        if (r.u1 - X > E) next.add(new Rect(X, r.v0, r.u1, r.v1));
        if (y - r.v0 > E) next.add(new Rect(x, r.v0, X, y));
        if (r.v1 - Y > E) next.add(new Rect(x, Y, X, r.v1));
      }
      if (next.isEmpty()) return List.of();
      exposed = next;
    }
    return List.copyOf(exposed);
  }

  private static double lo(StreetlightGeometry.Box b, int axis) {
    return axis == 0 ? b.x0() : axis == 1 ? b.y0() : b.z0();
  }

  private static double hi(StreetlightGeometry.Box b, int axis) {
    return axis == 0 ? b.x1() : axis == 1 ? b.y1() : b.z1();
  }
}
