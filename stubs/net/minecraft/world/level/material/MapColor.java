// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.material.MapColor): a colour blocks show on maps.
package net.minecraft.world.level.material;

public final class MapColor {
    private static final MapColor[] BY_ID = new MapColor[64];
    public static final MapColor NONE = new MapColor(0, 0);
    /** METAL */
    public static final MapColor f_283906_ = new MapColor(6, 0xA7A7A7);
    /** COLOR_GRAY */
    public static final MapColor f_283818_ = new MapColor(21, 0x4C4C4C);
    /** STONE */
    public static final MapColor f_283947_ = new MapColor(11, 0x707070);
    /** TERRACOTTA_WHITE-like light stone */
    public static final MapColor f_283927_ = new MapColor(14, 0xD8D8D8);

    /** id: the colour's index, 0..63 */
    public final int f_283805_;
    public final int col;

    private MapColor(int id, int color) {
        this.f_283805_ = id;
        this.col = color;
        if (BY_ID[id] == null) BY_ID[id] = this;
    }

    /** byId */
    public static MapColor m_284175_(int id) {
        MapColor color = id >= 0 && id < BY_ID.length ? BY_ID[id] : null;
        if (color == null) {
            // Ids not defined here get id * 0x3F3F3F (id 1 gives 0x3F3F3F), unlike vanilla, which
            // has its own fixed colours for those ids.
            color = new MapColor(id, (id * 0x3F3F3F) & 0xFFFFFF);
        }
        return color;
    }
}
