// Stand-in for the host (NeoForge): what a payload handler knows: the sending player and the thread to work on.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    /** Runs the task on the game thread. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
