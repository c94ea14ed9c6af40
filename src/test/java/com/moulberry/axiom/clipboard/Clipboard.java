// Stand-in for Axiom (com.moulberry.axiom.clipboard.Clipboard): the clipboard holding the copied blocks.
package com.moulberry.axiom.clipboard;

public final class Clipboard {
    public static final Clipboard INSTANCE = new Clipboard();
    public ClipboardObject clipboard;

    public ClipboardObject getClipboard() { return clipboard; }
}
