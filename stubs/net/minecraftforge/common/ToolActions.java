// Stand-in for Forge 47 (net.minecraftforge.common.ToolActions): the vanilla tool actions.
package net.minecraftforge.common;

import java.util.Set;

public final class ToolActions {
    public static final ToolAction AXE_STRIP = ToolAction.get("axe_strip");
    public static final ToolAction SHOVEL_FLATTEN = ToolAction.get("shovel_flatten");
    public static final ToolAction HOE_TILL = ToolAction.get("till");
    public static final ToolAction PICKAXE_DIG = ToolAction.get("pickaxe_dig");
    public static final ToolAction SHEARS_HARVEST = ToolAction.get("shears_harvest");
    public static final ToolAction SHEARS_DIG = ToolAction.get("shears_dig");
    /**
     * These sets hold fewer actions than Forge's; its axe defaults also include digging, scraping
     * and wax removal.
     */
    public static final Set<ToolAction> DEFAULT_AXE_ACTIONS = Set.of(AXE_STRIP);
    public static final Set<ToolAction> DEFAULT_SHOVEL_ACTIONS = Set.of(SHOVEL_FLATTEN);
    public static final Set<ToolAction> DEFAULT_HOE_ACTIONS = Set.of(HOE_TILL);
    public static final Set<ToolAction> DEFAULT_PICKAXE_ACTIONS = Set.of(PICKAXE_DIG);
    public static final Set<ToolAction> DEFAULT_SHEARS_ACTIONS = Set.of(SHEARS_HARVEST, SHEARS_DIG);
}
