// Stand-in for the bootstrap of ModLauncher's Mixin service in Forge 47: it names the launcher's service, which needs no preparation.
package net.minecraftforge.fml.loading.mixin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class LauncherMixinServiceBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "Launcher"; }
    @Override public String getServiceClassName() { return LauncherMixinService.class.getName(); }
    @Override public void bootstrap() {}
}
