// Stand-in for Axiom (com.moulberry.axiom.clipboard.Selection): the player's current selection.
package com.moulberry.axiom.clipboard;

public final class Selection {
    public static SelectionBuffer buffer;

    public static void setBuffer(SelectionBuffer next) { buffer = next; }
}
