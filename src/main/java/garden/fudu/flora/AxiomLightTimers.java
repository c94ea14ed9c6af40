/*
 * Restores light timers after an Axiom paste by queuing each loaded chunk the paste touched.
 * Section keys are read from the buffer by reflection, decoded as packed positions and reduced to
 * one entry per chunk. Any reflection or runtime failure is logged as a warning and not thrown.
 */
package garden.fudu.flora;

import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.slf4j.LoggerFactory;

public final class AxiomLightTimers {
	// Queues every loaded chunk touched by an Axiom paste so its light timers are restored
	public static void pasted(Object buffer, ServerLevel level) {
		try {
			Iterable<?> sections = (Iterable<?>) buffer.getClass().getMethod("keySet").invoke(buffer);
			HashSet<Long> chunks = new HashSet<>();
			for (Object key : sections) {
				// Section coordinates count in 16-block units, so the section's x and z serve
				// directly as chunk coordinates.
				BlockPos section = BlockPos.m_122022_(((Number) key).longValue());
				long chunkKey = ChunkPos.m_45589_(section.m_123341_(), section.m_123343_());
				// Sections stacked in one chunk, differing only in y, queue that chunk once.
				if (!chunks.add(chunkKey)) continue;
				LevelChunk chunk = level.m_7726_().m_7131_(section.m_123341_(), section.m_123343_());
				// Only chunks the lookup returns are queued; a null result is skipped.
				if (chunk != null) LandscapeLights.LoadedChunks.queue(chunk);
			}
		} catch (ReflectiveOperationException | RuntimeException ex) {
			LoggerFactory.getLogger("Fudu Flora").warn("Axiom light timer restoration failed for this paste", ex);
		}
	}

	private AxiomLightTimers() {}
}
