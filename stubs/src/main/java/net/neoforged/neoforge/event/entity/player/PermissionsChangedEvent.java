// Stand-in for the host (NeoForge): posted when a player's permission level changes.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.server.level.ServerPlayer;

public class PermissionsChangedEvent extends PlayerEvent {
    public PermissionsChangedEvent(ServerPlayer player, int newLevel, int oldLevel) {
        super(player);
    }
}
