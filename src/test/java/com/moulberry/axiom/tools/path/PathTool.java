// Stand-in for Axiom (com.moulberry.axiom.tools.path.PathTool): the path (pen) tool and the region it fills.
package com.moulberry.axiom.tools.path;

public class PathTool {
    private final Object chunkedBlockRegion;
    private boolean recalculate;

    public PathTool(Object region) { chunkedBlockRegion = region; }
}
