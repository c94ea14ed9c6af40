// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.DyeColor): the sixteen dye colours.
package net.minecraft.world.item;

public enum DyeColor implements net.minecraft.util.StringRepresentable {
    WHITE(0xF9FFFE), ORANGE(0xF9801D), MAGENTA(0xC74EBD), LIGHT_BLUE(0x3AB3DA), YELLOW(0xFED83D), LIME(0x80C71F),
    PINK(0xF38BAA), GRAY(0x474F52), LIGHT_GRAY(0x9D9D97), CYAN(0x169C9C), PURPLE(0x8932B8), BLUE(0x3C44AA),
    BROWN(0x835432), GREEN(0x5E7C16), RED(0xB02E26), BLACK(0x1D1D21);

    /**
     * Only the texture colour is held here; Minecraft also gives each colour an id, map colour,
     * firework colour and text colour.
     */
    private final int rgb;
    DyeColor(int rgb) { this.rgb = rgb; }

    /** byId */
    public static DyeColor m_41053_(int id) { return id >= 0 && id < values().length ? values()[id] : WHITE; }
    /** getName */
    public String m_41065_() { return m_7912_(); }
    /** getSerializedName */
    @Override public String m_7912_() { return name().toLowerCase(java.util.Locale.ROOT); }
    /** getTextureDiffuseColors */
    public float[] m_41068_() { return new float[] {(rgb >> 16 & 255) / 255F, (rgb >> 8 & 255) / 255F, (rgb & 255) / 255F}; }
}
