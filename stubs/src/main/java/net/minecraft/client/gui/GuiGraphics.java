// Stand-in for the host (Minecraft): the GUI drawing surface; every call draws nothing.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void fillGradient(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
    }

    /** Gives back the x where the text would end; with no glyphs that is where it starts. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return x;
    }
}
