// Stand-in for Minecraft 1.20.1 (net.minecraft.client.resources.model.BakedModel): a model ready to draw, with Forge's model-data extensions.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.data.ModelData;

public interface BakedModel {
    /** getQuads: the culled quads of a side, or the unculled ones for a null side */
    List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random);
    /** useAmbientOcclusion */
    boolean m_7541_();
    /** isCustomRenderer */
    boolean m_7521_();
    /** getParticleIcon */
    TextureAtlasSprite m_6160_();
    /** isGui3d */
    default boolean m_7539_() { return false; }
    /** getTransforms */
    default net.minecraft.client.renderer.block.model.ItemTransforms m_7442_() { return net.minecraft.client.renderer.block.model.ItemTransforms.NO_TRANSFORMS; }

    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType type) { return m_213637_(state, side, random); }
    default ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) { return data; }
    /**
     * This always gives the one fixed render type whatever the state, where Forge's default looks
     * up the block's registered render layers.
     */
    default ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) { return ChunkRenderTypeSet.of(RenderType.m_110457_()); }
    default boolean useAmbientOcclusion(BlockState state) { return m_7541_(); }
    default boolean useAmbientOcclusion(BlockState state, RenderType type) { return useAmbientOcclusion(state); }
}
