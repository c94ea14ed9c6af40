// Stand-in for Minecraft 1.20.1 (net.minecraft.core.particles.ParticleTypes): the particles the mod names; nothing draws them.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType f_123748_ = new SimpleParticleType();
    public static final SimpleParticleType f_123810_ = new SimpleParticleType();
}
