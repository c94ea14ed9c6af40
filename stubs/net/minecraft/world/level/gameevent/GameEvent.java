// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.gameevent.GameEvent): a vibration event; the stand-in has no listeners for them.
package net.minecraft.world.level.gameevent;

public class GameEvent {
    /** BLOCK_CHANGE */
    public static final GameEvent f_157792_ = new GameEvent("block_change");
    /** BLOCK_PLACE */
    public static final GameEvent f_157797_ = new GameEvent("block_place");
    /** plain name: the mod never names it */
    public static final GameEvent BLOCK_DESTROY = new GameEvent("block_destroy");

    private final String name;
    public GameEvent(String name) { this.name = name; }
    @Override public String toString() { return "GameEvent{" + name + "}"; }
}
