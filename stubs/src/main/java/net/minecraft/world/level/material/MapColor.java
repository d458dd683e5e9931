// Stand-in for the host (Minecraft): map colours of blocks; nothing is drawn here.
package net.minecraft.world.level.material;

/**
 * Constants here carry no id or RGB value, unlike Minecraft's MapColor constants.
 */
public final class MapColor {
    public static final MapColor METAL = new MapColor();
    public static final MapColor COLOR_BLUE = new MapColor();
    public static final MapColor COLOR_BLACK = new MapColor();
    public static final MapColor COLOR_LIGHT_BLUE = new MapColor();
    public static final MapColor TERRACOTTA_ORANGE = new MapColor();
    public static final MapColor COLOR_GRAY = new MapColor();
    public static final MapColor COLOR_PURPLE = new MapColor();
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor();
    public static final MapColor COLOR_GREEN = new MapColor();
    public static final MapColor COLOR_RED = new MapColor();
    public static final MapColor COLOR_CYAN = new MapColor();
    public static final MapColor COLOR_ORANGE = new MapColor();

    private MapColor() {
    }
}
