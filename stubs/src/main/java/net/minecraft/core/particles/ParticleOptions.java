// Stand-in for the host (Minecraft): a particle to show; nothing is drawn here.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
