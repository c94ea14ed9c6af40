// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.GameType): the game modes.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

/**
 * Game modes. Unlike the game, switching to creative clears f_35935_ here instead of leaving it as
 * it was.
 */
public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    /** updatePlayerAbilities */
    public void updatePlayerAbilities(Abilities abilities) {
        abilities.mayfly = this == CREATIVE || this == SPECTATOR;
        abilities.f_35937_ = this == CREATIVE;
        abilities.invulnerable = this == CREATIVE || this == SPECTATOR;
        abilities.f_35935_ = this == SPECTATOR;
        if (this != CREATIVE && this != SPECTATOR) abilities.mayfly = false;
        abilities.mayBuild = this != ADVENTURE && this != SPECTATOR;
    }
    /** isBlockPlacingRestricted */
    public boolean isBlockPlacingRestricted() { return this == ADVENTURE || this == SPECTATOR; }
    /** isCreative */
    public boolean isCreative() { return this == CREATIVE; }
}
