// Stand-in for the host (Minecraft): the tooltip mode; only the normal one is shown here.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {
    };
}
