// Stand-in for the host (Minecraft): spawn categories; nothing spawns naturally here.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
