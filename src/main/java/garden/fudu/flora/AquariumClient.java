/*
 * Client-side only, this gives AquariumShaderMaterial the still-water sprite and registers a tint
 * for every aquarium tank block. The sprite is looked up twice: once when an atlas finishes
 * stitching, and again after model baking. Either path overwrites the same stored sprite, so
 * whichever runs last wins.
 */
package garden.fudu.flora;

import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid="fudu_flora", bus=Mod.EventBusSubscriber.Bus.MOD, value=Dist.CLIENT)
public final class AquariumClient {
    @SubscribeEvent public static void stitched(TextureStitchEvent.Post event) {
        // The stitch event fires for each atlas, so only the atlas whose location equals
        // TextureAtlas.f_118259_ is used for the lookup.
        if (event.getAtlas().m_118330_().equals(TextureAtlas.f_118259_))
            AquariumShaderMaterial.waterSprite(event.getAtlas().m_118316_(new ResourceLocation("minecraft", "block/water_still")));
    }

    @SubscribeEvent public static void baked(ModelEvent.BakingCompleted event) {
        // Captured before the overwrite so the log line can show whether the stitch handler had
        // already set a sprite.
        boolean previous = AquariumShaderMaterial.hasWaterSprite();
        AquariumShaderMaterial.waterSprite(event.getModelManager().m_119428_(TextureAtlas.f_118259_)
            .m_118316_(new ResourceLocation("minecraft", "block/water_still")));
        if (Boolean.getBoolean("fudu.aquariumPreview"))
            System.out.println("FUDU_AQUARIUM_ATLAS_READY via_model_bake=true previous=" + previous);
    }

    // Tint index 0 follows the biome water colour, falling back to the default water tint without a world
    @SubscribeEvent public static void colors(RegisterColorHandlersEvent.Block event) {
        // Any tint index other than 0 returns white, which leaves those faces at their texture
        // colour. The handler covers every block in FuduAquariums.TANKS, so tanks added to that
        // map are tinted automatically.
        event.register((state, level, pos, index) -> index != 0 ? 0xffffff
            : level == null || pos == null ? 0x3f76e4 : BiomeColors.m_108811_(level, pos),
            FuduAquariums.TANKS.values().stream().map(RegistryObject::get).toArray(Block[]::new));
    }
}
