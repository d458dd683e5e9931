// Stand-in for the host (Minecraft): the packed overlay value for "no hurt or flash tint".
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    // Overlay column 0, row 10: the untinted row.
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
