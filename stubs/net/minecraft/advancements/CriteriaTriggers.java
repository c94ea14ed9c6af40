// Stand-in for Minecraft 1.20.1 (net.minecraft.advancements.CriteriaTriggers): the advancement triggers.
package net.minecraft.advancements;

import net.minecraft.advancements.critereon.ItemUsedOnLocationTrigger;

public final class CriteriaTriggers {
    /** PLACED_BLOCK */
    public static final ItemUsedOnLocationTrigger f_10591_ = new ItemUsedOnLocationTrigger();
}
