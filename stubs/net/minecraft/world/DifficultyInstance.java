// Stand-in for Minecraft 1.20.1 (net.minecraft.world.DifficultyInstance): the local difficulty handed to a spawning mob.
package net.minecraft.world;

public class DifficultyInstance {
    private final float effective;
    public DifficultyInstance(float effective) { this.effective = effective; }
    public float effectiveDifficulty() { return effective; }
}
