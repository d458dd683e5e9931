// Stand-in for the host (Minecraft): the GUI font; no glyphs are loaded, as nothing is drawn here.
package net.minecraft.client.gui;

public class Font {
}
