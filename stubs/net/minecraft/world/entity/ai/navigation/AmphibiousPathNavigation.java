// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation): navigation over land and water.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class AmphibiousPathNavigation extends PathNavigation {
    private boolean canFloat;

    public AmphibiousPathNavigation(Mob mob, Level level) { super(mob, level); }

    /** setCanFloat */
    public void m_7008_(boolean value) { canFloat = value; }
}
