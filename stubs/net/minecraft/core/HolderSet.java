// Stand-in for Minecraft 1.20.1 (net.minecraft.core.HolderSet): a set of registry entries.
package net.minecraft.core;

import java.util.List;

public class HolderSet<T> {
    private final List<Holder<T>> holders;

    public HolderSet(List<Holder<T>> holders) { this.holders = List.copyOf(holders); }

    /** stream */
    public java.util.stream.Stream<Holder<T>> m_203614_() { return holders.stream(); }
    /** contains */
    public boolean m_203333_(Holder<T> holder) { return holders.contains(holder); }
}
