/*
 * Shrub block that passes false as the second argument of the GardenShrubBlock constructor.
 */
package garden.fudu.flora;

public final class GardenLowShrubBlock extends GardenShrubBlock {
    public GardenLowShrubBlock(String key) {
        super(key, false);
    }
}
