package garden.fudu.flora;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraftforge.client.model.data.ModelProperty;

public final class StreetlightModelData {
    public static final ModelProperty<Part> PART = new ModelProperty<>();

    /**
     * Carries the owning light's style, step and identity together with this part's offset and
     * position.
     */
    public record Part(int style, int step, BlockPos offset, BlockPos position, UUID identity) {}
}
