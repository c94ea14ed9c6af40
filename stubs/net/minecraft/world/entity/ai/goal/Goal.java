// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.Goal): one behaviour of a mob, run by its goal selector.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    public enum Flag { MOVE, LOOK, JUMP, TARGET }

    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /** canUse */
    public abstract boolean m_8036_();
    /** canContinueToUse */
    public boolean m_8045_() { return m_8036_(); }
    public boolean isInterruptable() { return true; }
    /** start */
    public void m_8056_() {}
    /** stop */
    public void m_8041_() {}
    /** tick */
    public void m_8037_() {}
    /** setFlags */
    public void m_7021_(EnumSet<Flag> value) { flags.clear(); flags.addAll(value); }
    public EnumSet<Flag> getFlags() { return flags; }
}
