// Stand-in for Minecraft 1.20.1 (net.minecraft.world.damagesource.DamageSources): makes damage sources of the common kinds.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.registries.RegistryManager;

public class DamageSources {
    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(RegistryManager.create(Registries.f_268580_).m_246971_(key));
    }

    /** generic */
    public DamageSource m_269264_() { return source(DamageTypes.GENERIC); }
    /** onFire */
    public DamageSource m_269387_() { return source(DamageTypes.ON_FIRE); }
    /** sweetBerryBush: the prick of a thorny plant */
    public DamageSource m_269555_() { return source(DamageTypes.SWEET_BERRY_BUSH); }
}
