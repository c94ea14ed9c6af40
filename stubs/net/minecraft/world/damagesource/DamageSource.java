// Stand-in for Minecraft 1.20.1 (net.minecraft.world.damagesource.DamageSource): a cause of damage, by damage type.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;

public class DamageSource {
    private final Holder<DamageType> type;

    public DamageSource(Holder<DamageType> type) { this.type = type; }

    /** is(tag) */
    public boolean m_269533_(TagKey<DamageType> tag) { return type.m_203656_(tag); }
    /** typeHolder */
    public Holder<DamageType> typeHolder() { return type; }
    @Override public String toString() { return "DamageSource(" + type.m_203543_().map(k -> k.m_135782_().toString()).orElse("?") + ")"; }
}
