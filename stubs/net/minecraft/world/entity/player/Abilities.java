// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.player.Abilities): what a player may do in its game mode.
package net.minecraft.world.entity.player;

public class Abilities {
    /** invulnerable */
    public boolean invulnerable;
    /** flying */
    public boolean f_35935_;
    /** mayfly */
    public boolean mayfly;
    /** instabuild */
    public boolean f_35937_;
    /** mayBuild */
    public boolean mayBuild = true;
}
