/*
 * Schedules and launches orbital strikes and later undoes their side effects, keeping all state in
 * static collections; every public method synchronizes on the class. queueStrike checks the enable
 * flag and a one-minute rate window, force-loads the target chunk and appends a delayed entry.
 * serverTick, meant to run each server tick, first releases expired chunk tickets and restores
 * EMP-disabled blocks. It then launches due entries in queue order, within a per-tick budget and a
 * cap on live payloads.
 */
package com.evsania.evsania.orbital;

import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.entity.OrbitalPayloadEntity;
import com.evsania.evsania.registry.ModEntities;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class OrbitalStrikeRuntime {
    /**
     * Launching pauses while this many payload ids are tracked as active; queued strikes wait
     * rather than being dropped.
     */
    private static final int MAX_SIMULTANEOUS_STRIKES = 16;
    /**
     * 200 ticks, ten seconds at 20 ticks per second, for which a target chunk stays forced after
     * its latest queue or launch.
     */
    private static final int FORCE_LOAD_TIMEOUT_TICKS = 200;

    /**
     * Only the head is examined, so an entry with a later execute tick holds back any behind it,
     * even ones due sooner.
     */
    private static final Deque<QueuedStrike> STRIKE_QUEUE = new ArrayDeque<>();
    /**
     * Game times of accepted non-override requests, oldest first, forming the sliding one-minute
     * rate window.
     */
    private static final Deque<Long> STRIKE_TIMESTAMPS = new ArrayDeque<>();
    private static final Set<UUID> ACTIVE_PAYLOADS = ConcurrentHashMap.newKeySet();
    /**
     * Deadline tick per forced chunk; forcing the same chunk again overwrites and so extends its
     * deadline.
     */
    private static final Map<ForcedChunkKey, Long> FORCED_CHUNKS = new ConcurrentHashMap<>();
    /**
     * Keyed by dimension and position, so a second hit on the same block replaces its saved state
     * and restore tick.
     */
    private static final Map<EmpRestoreKey, DisabledRedstoneState> DISABLED_REDSTONE = new ConcurrentHashMap<>();

    private OrbitalStrikeRuntime() {
    }

    public static synchronized boolean queueStrike(ServerLevel level, OrbitalStrikePlan plan) {
        if (!BackendServerConfig.orbitalCannonEnabled()) {
            return false;
        }

        long now = level.getGameTime();
        // Override plans skip the check and are not recorded, so they neither use nor are blocked
        // by the rate budget.
        if (!plan.backendOverride() && !consumeRateBudget(now)) {
            return false;
        }

        // Forced at queue time so the target is loaded at launch; if the delay exceeds 200 ticks
        // the ticket can be released first, and spawnPayload forces it again.
        forceTargetChunk(level, plan.targetPos(), now + FORCE_LOAD_TIMEOUT_TICKS);
        // Negative delays clamp to zero, making the strike due at once.
        STRIKE_QUEUE.addLast(new QueuedStrike(level.dimension(), plan, now + Math.max(0, plan.delayTicks())));
        return true;
    }

    public static synchronized void serverTick(MinecraftServer server) {
        if (server == null) {
            return;
        }
        // The overworld's time serves as the single clock for expiry, restore and launch checks in
        // every dimension.
        long gameTime = server.overworld().getGameTime();
        cleanupForcedChunks(server, gameTime);
        restoreEmpBlocks(server, gameTime);
        pruneStrikeWindow(gameTime);

        // A thirtieth of the per-minute limit, clamped to 1..4: a limit of 60 gives 2, 600 gives
        // 4, and 10 gives 1.
        int launchBudget = Math.max(1, Math.min(4, BackendServerConfig.maxStrikesPerMinute() / 30));
        int launched = 0;
        while (!STRIKE_QUEUE.isEmpty() && launched < launchBudget && ACTIVE_PAYLOADS.size() < MAX_SIMULTANEOUS_STRIKES) {
            QueuedStrike queued = STRIKE_QUEUE.peekFirst();
            if (queued.executeTick() > gameTime) {
                break;
            }

            // Removed before the level and enable checks, so a strike whose dimension is missing
            // or whose cannon was disabled is discarded, not retried.
            STRIKE_QUEUE.removeFirst();
            ServerLevel level = server.getLevel(queued.dimension());
            if (level == null || !BackendServerConfig.orbitalCannonEnabled()) {
                continue;
            }

            spawnPayload(level, queued.plan(), gameTime);
            // Counts spawn attempts, including ones where the entity was not added.
            launched++;
        }
    }

    /**
     * The world saves forced chunks but not the deadlines kept here, so every chunk a strike still
     * holds is released when the server stops.
     */
    public static synchronized void serverStopping(MinecraftServer server) {
        cleanupForcedChunks(server, Long.MAX_VALUE);
    }

    public static synchronized int activePayloadCount() {
        return ACTIVE_PAYLOADS.size();
    }

    public static synchronized void registerActivePayload(UUID payloadId) {
        ACTIVE_PAYLOADS.add(payloadId);
    }

    public static synchronized void unregisterActivePayload(UUID payloadId) {
        ACTIVE_PAYLOADS.remove(payloadId);
    }

    public static synchronized void registerEmpDisabledBlock(ServerLevel level, BlockPos pos, BlockState originalState) {
        // Restore tick comes from this level's clock plus the configured duration;
        // restoreEmpBlocks compares it with overworld time.
        long restoreTick = level.getGameTime() + BackendServerConfig.empRedstoneDisableTicks();
        DISABLED_REDSTONE.put(
                new EmpRestoreKey(level.dimension(), pos.immutable()),
                new DisabledRedstoneState(originalState, restoreTick)
        );
    }

    private static void spawnPayload(ServerLevel level, OrbitalStrikePlan plan, long gameTime) {
        BlockPos target = plan.targetPos();
        // Heights below 16 are raised to 16, and Y is capped two blocks under the build limit: a
        // target at Y 300 with height 80 and a limit of 320 spawns at 318.
        int strikeHeight = Math.max(16, plan.strikeHeight());
        double spawnX = target.getX() + 0.5D;
        double spawnY = Math.min(level.getMaxBuildHeight() - 2D, target.getY() + strikeHeight);
        double spawnZ = target.getZ() + 0.5D;

        OrbitalPayloadEntity payload = new OrbitalPayloadEntity(ModEntities.ORBITAL_PAYLOAD.get(), level);
        payload.setOrbitalData(plan, spawnX, spawnY, spawnZ, gameTime);
        // Only an added entity is tracked as active and pushes the chunk deadline to 200 ticks
        // after launch.
        if (level.addFreshEntity(payload)) {
            ACTIVE_PAYLOADS.add(payload.getUUID());
            forceTargetChunk(level, target, gameTime + FORCE_LOAD_TIMEOUT_TICKS);
        }
    }

    /**
     * Prunes first so that expired timestamps free room; with a limit of 5, a sixth request within
     * 1200 ticks is refused.
     */
    private static boolean consumeRateBudget(long now) {
        pruneStrikeWindow(now);
        if (STRIKE_TIMESTAMPS.size() >= BackendServerConfig.maxStrikesPerMinute()) {
            return false;
        }
        STRIKE_TIMESTAMPS.addLast(now);
        return true;
    }

    // Drops launch timestamps older than one minute (1200 ticks).
    private static void pruneStrikeWindow(long now) {
        long threshold = now - 1200L;
        // A timestamp exactly 1200 ticks old is kept, because the test is strictly less-than.
        while (!STRIKE_TIMESTAMPS.isEmpty() && STRIKE_TIMESTAMPS.peekFirst() < threshold) {
            STRIKE_TIMESTAMPS.removeFirst();
        }
    }

    private static void forceTargetChunk(ServerLevel level, BlockPos target, long untilTick) {
        ChunkPos chunkPos = new ChunkPos(target);
        level.setChunkForced(chunkPos.x, chunkPos.z, true);
        FORCED_CHUNKS.put(new ForcedChunkKey(level.dimension(), chunkPos), untilTick);
    }

    private static void cleanupForcedChunks(MinecraftServer server, long gameTime) {
        Iterator<Map.Entry<ForcedChunkKey, Long>> iterator = FORCED_CHUNKS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ForcedChunkKey, Long> entry = iterator.next();
            if (entry.getValue() > gameTime) {
                continue;
            }

            ForcedChunkKey key = entry.getKey();
            ServerLevel level = server.getLevel(key.dimension());
            if (level != null) {
                level.setChunkForced(key.chunkPos().x, key.chunkPos().z, false);
            }
            // Removed even when the dimension is missing, so no entry can linger.
            iterator.remove();
        }
    }

    private static void restoreEmpBlocks(MinecraftServer server, long gameTime) {
        Iterator<Map.Entry<EmpRestoreKey, DisabledRedstoneState>> iterator = DISABLED_REDSTONE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<EmpRestoreKey, DisabledRedstoneState> entry = iterator.next();
            DisabledRedstoneState state = entry.getValue();
            if (state.restoreTick() > gameTime) {
                continue;
            }

            EmpRestoreKey key = entry.getKey();
            ServerLevel level = server.getLevel(key.dimension());
            // Restores only in a loaded chunk; an entry for an unloaded one is still removed,
            // leaving the block disabled.
            if (level != null && level.hasChunkAt(key.pos())) {
                BlockState current = level.getBlockState(key.pos());
                // Written back only if the block type still matches, so a block broken or replaced
                // in the meantime is left alone.
                if (current.is(state.originalState().getBlock())) {
                    // UPDATE_ALL notifies neighbours and clients, so redstone reacts to the
                    // restored state.
                    level.setBlock(key.pos(), state.originalState(), Block.UPDATE_ALL);
                }
            }
            iterator.remove();
        }
    }

    private record QueuedStrike(ResourceKey<Level> dimension, OrbitalStrikePlan plan, long executeTick) {
    }

    private record ForcedChunkKey(ResourceKey<Level> dimension, ChunkPos chunkPos) {
    }

    private record EmpRestoreKey(ResourceKey<Level> dimension, BlockPos pos) {
    }

    private record DisabledRedstoneState(BlockState originalState, long restoreTick) {
    }
}
