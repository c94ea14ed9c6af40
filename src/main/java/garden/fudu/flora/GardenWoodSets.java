/*
 * Lists wood species names; ADDED repeats the last eight of ALL's eighteen, in the same order.
 */
package garden.fudu.flora;

import java.util.List;

public final class GardenWoodSets {
    public static final List<String> ADDED = List.of("crape_myrtle", "magnolia", "loropetalum",
            "duranta", "pittosporum", "fagraea", "privet", "weeping_fig");

    /**
     * The lists are separate literals, so a name added to ADDED must also be added here.
     */
    public static final List<String> ALL = List.of(
            "plane", "ginkgo", "scholar", "golden_rain", "camphor", "zelkova", "white_poplar",
            "flamboyant", "osmanthus", "banyan", "crape_myrtle", "magnolia", "loropetalum",
            "duranta", "pittosporum", "fagraea", "privet", "weeping_fig");
}
