// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.chunk.ChunkStatus): how far a chunk has been generated.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    /** FULL */
    public static final ChunkStatus f_62326_ = new ChunkStatus("full");
    private final String name;

    private ChunkStatus(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
