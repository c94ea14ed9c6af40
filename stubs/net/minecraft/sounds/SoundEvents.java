// Stand-in for Minecraft 1.20.1 (net.minecraft.sounds.SoundEvents): the vanilla sounds the mod names; the stand-in plays no sound.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /**
     * Each id here is built from the field's own name, while the game's sounds carry their real
     * names.
     */
    public static final SoundEvent f_11678_ = SoundEvent.m_262824_(new ResourceLocation("f_11678"));
    public static final SoundEvent f_11759_ = SoundEvent.m_262824_(new ResourceLocation("f_11759"));
    public static final SoundEvent f_11760_ = SoundEvent.m_262824_(new ResourceLocation("f_11760"));
    public static final SoundEvent f_11761_ = SoundEvent.m_262824_(new ResourceLocation("f_11761"));
    public static final SoundEvent f_11778_ = SoundEvent.m_262824_(new ResourceLocation("f_11778"));
    public static final SoundEvent f_11779_ = SoundEvent.m_262824_(new ResourceLocation("f_11779"));
    public static final SoundEvent f_11781_ = SoundEvent.m_262824_(new ResourceLocation("f_11781"));
    public static final SoundEvent f_12013_ = SoundEvent.m_262824_(new ResourceLocation("f_12013"));
    public static final SoundEvent f_12065_ = SoundEvent.m_262824_(new ResourceLocation("f_12065"));
    public static final SoundEvent f_12344_ = SoundEvent.m_262824_(new ResourceLocation("f_12344"));
    public static final SoundEvent f_12447_ = SoundEvent.m_262824_(new ResourceLocation("f_12447"));
}
