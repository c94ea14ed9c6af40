// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.block.BlockRenderDispatcher): finds the baked model of a block state.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockRenderDispatcher {
    private static final TextureAtlasSprite MISSING_SPRITE = new TextureAtlasSprite(new ResourceLocation("missingno"), 0, 1, 0, 1);
    /** The model shown where none was baked: no quads, the missing texture. */
    public static final BakedModel MISSING = new BakedModel() {
        @Override public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) { return List.of(); }
        @Override public boolean m_7541_() { return true; }
        @Override public boolean m_7521_() { return false; }
        @Override public TextureAtlasSprite m_6160_() { return MISSING_SPRITE; }
    };
    /** The baked block models by model location (filled by a model bake; none are loaded here). */
    public final Map<ResourceLocation, BakedModel> models = new HashMap<>();

    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    /** getModelRenderer */
    public ModelBlockRenderer m_110937_() { return modelRenderer; }

    /** renderSingleBlock: nothing is drawn */
    public void m_110912_(BlockState state, com.mojang.blaze3d.vertex.PoseStack pose, net.minecraft.client.renderer.MultiBufferSource buffers, int light, int overlay) {}

    /** getBlockModel */
    public BakedModel m_110910_(BlockState state) {
        ResourceLocation block = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return block == null ? MISSING : models.getOrDefault(BlockModelShaper.m_110889_(block, state), MISSING);
    }
}
