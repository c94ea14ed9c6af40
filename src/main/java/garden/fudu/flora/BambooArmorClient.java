package garden.fudu.flora;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Client side of the bamboo lamellar armour. Every piece hands the game the same client
 * extensions, and the asset check asks it whether the armour texture that BambooArmorItem names
 * ships with the mod.
 */
public final class BambooArmorClient {
    static final String TEXTURE = "/assets/fudu_flora/textures/models/armor/bamboo_lamellar.png";
    private static final IClientItemExtensions EXTENSIONS = new IClientItemExtensions() {};
    private static Boolean textureFound;

    public static void initialize(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(EXTENSIONS);
    }

    /** Forgets what the last check found, so the next model bake looks again. */
    public static void clear() {
        textureFound = null;
    }

    public static List<String> validate() {
        if (textureFound == null) textureFound = BambooArmorClient.class.getResource(TEXTURE) != null;
        List<String> failures = new ArrayList<>();
        if (!textureFound) failures.add("Missing bamboo armour texture " + TEXTURE);
        return failures;
    }
}
