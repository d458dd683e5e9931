// Stand-in for the host (Minecraft): the one client, with the local player, the open screen and a fixed window size.
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    /** The GUI-scaled window size screens are laid out in (an 854x480 window at GUI scale 2). */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    private final EntityModelSet entityModels = new EntityModelSet();
    /** The local player, set by the host when a player joins. */
    @Nullable
    public Player player;
    @Nullable
    public Screen screen;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Shows the screen (already initialised by the caller), or closes the open one with null. */
    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }
}
