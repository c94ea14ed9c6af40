// Stand-in for Minecraft 1.20.1 (net.minecraft.world.phys.shapes.CollisionContext): who a shape is asked for.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};

    /** empty */
    static CollisionContext m_82749_() { return EMPTY; }
    /** of(entity) */
    static CollisionContext m_82750_(Entity entity) {
        return new CollisionContext() {
            @Override public Entity entity() { return entity; }
        };
    }
    /** The entity asking, if any (plain: the mod never calls it). */
    default Entity entity() { return null; }
    /** isDescending */
    default boolean isDescending() { return entity() != null && entity().m_6144_(); }
}
