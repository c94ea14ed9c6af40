// Stand-in for Minecraft 1.20.1 (net.minecraft.world.effect.MobEffects): the vanilla status effects the mod names.
package net.minecraft.world.effect;

public final class MobEffects {
    /** the suspicious-stew effect of garden flowers */
    public static final MobEffect f_19618_ = new MobEffect("effect");
}
