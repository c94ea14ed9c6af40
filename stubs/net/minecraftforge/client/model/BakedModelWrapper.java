// Stand-in for Forge 47 (net.minecraftforge.client.model.BakedModelWrapper): a model that passes everything on to the model it wraps.
package net.minecraftforge.client.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.data.ModelData;

/**
 * Forwards only the calls below; Forge's wrapper also forwards the rest of BakedModel, such as
 * getOverrides and getTransforms, to the wrapped model.
 */
public abstract class BakedModelWrapper<T extends BakedModel> implements BakedModel {
    protected final T originalModel;

    public BakedModelWrapper(T originalModel) { this.originalModel = originalModel; }

    @Override public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) { return originalModel.m_213637_(state, side, random); }
    @Override public boolean m_7541_() { return originalModel.m_7541_(); }
    @Override public boolean m_7521_() { return originalModel.m_7521_(); }
    @Override public TextureAtlasSprite m_6160_() { return originalModel.m_6160_(); }
    @Override public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType type) { return originalModel.getQuads(state, side, random, data, type); }
    @Override public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) { return originalModel.getModelData(level, pos, state, data); }
    @Override public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) { return originalModel.getRenderTypes(state, random, data); }
    @Override public boolean useAmbientOcclusion(BlockState state) { return originalModel.useAmbientOcclusion(state); }
    @Override public boolean useAmbientOcclusion(BlockState state, RenderType type) { return originalModel.useAmbientOcclusion(state, type); }
}
