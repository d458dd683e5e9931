/*
 * Holds in-memory ISR observations: a time-ordered history per drone, the newest reading per drone
 * and the newest target per operator. record writes all three. cleanup ages out history by game
 * time, then drops live entries whose history emptied and operator targets that no live drone
 * still backs.
 */
package com.evsania.evsania.isr;

import com.evsania.evsania.config.BackendServerConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

public final class IsrDataStore {
    private static final Map<UUID, Deque<IsrSample>> HISTORY = new ConcurrentHashMap<>();
    private static final Map<UUID, IsrLiveData> LIVE_BY_DRONE = new ConcurrentHashMap<>();
    private static final Map<UUID, BlockPos> LIVE_TARGET_BY_OPERATOR = new ConcurrentHashMap<>();

    private IsrDataStore() {
    }

    /**
     * The sample is added before pruning against its own time, so a freshly recorded sample always
     * survives; pruning from the front assumes samples arrive in non-decreasing game time.
     */
    public static void record(UUID droneId, UUID operatorId, BlockPos dronePos, BlockPos targetPos, long gameTime) {
        IsrSample sample = new IsrSample(gameTime, dronePos.immutable(), targetPos.immutable());
        Deque<IsrSample> deque = HISTORY.computeIfAbsent(droneId, ignored -> new ArrayDeque<>());
        deque.addLast(sample);
        LIVE_BY_DRONE.put(droneId, new IsrLiveData(operatorId, dronePos.immutable(), targetPos.immutable(), gameTime));
        LIVE_TARGET_BY_OPERATOR.put(operatorId, targetPos.immutable());
        pruneDeque(deque, gameTime);
    }

    public static Optional<IsrLiveData> latestForDrone(UUID droneId) {
        return Optional.ofNullable(LIVE_BY_DRONE.get(droneId));
    }

    public static Optional<BlockPos> latestTargetForOperator(UUID operatorId) {
        return Optional.ofNullable(LIVE_TARGET_BY_OPERATOR.get(operatorId));
    }

    /**
     * Returns a copy, oldest first, so callers cannot alter the stored deque.
     */
    public static List<IsrSample> historyForDrone(UUID droneId) {
        Deque<IsrSample> deque = HISTORY.get(droneId);
        if (deque == null || deque.isEmpty()) {
            return List.of();
        }
        return new ArrayList<>(deque);
    }

    public static void cleanup(long gameTime) {
        Iterator<Map.Entry<UUID, Deque<IsrSample>>> iterator = HISTORY.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Deque<IsrSample>> entry = iterator.next();
            Deque<IsrSample> deque = entry.getValue();
            pruneDeque(deque, gameTime);
            if (deque.isEmpty()) {
                iterator.remove();
                LIVE_BY_DRONE.remove(entry.getKey());
            }
        }
        // Runs after the history pass, so operators of drones just removed lose their target in
        // the same call; each operator is checked against every live entry.
        LIVE_TARGET_BY_OPERATOR.entrySet().removeIf(entry -> {
            UUID operatorId = entry.getKey();
            for (IsrLiveData liveData : LIVE_BY_DRONE.values()) {
                if (liveData.operatorId().equals(operatorId)) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * Removing a drone also clears its operator's target, even if that operator has other live
     * drones.
     */
    public static void removeDrone(UUID droneId) {
        HISTORY.remove(droneId);
        IsrLiveData liveData = LIVE_BY_DRONE.remove(droneId);
        if (liveData != null) {
            LIVE_TARGET_BY_OPERATOR.remove(liveData.operatorId());
        }
    }

    public static void clearOperator(UUID operatorId) {
        LIVE_TARGET_BY_OPERATOR.remove(operatorId);
    }

    /**
     * Drops samples from the front only. With 1200 retention ticks and game time 5000 the
     * threshold is 3800: a sample at 3799 goes and one at 3800 stays.
     */
    private static void pruneDeque(Deque<IsrSample> deque, long gameTime) {
        long threshold = gameTime - BackendServerConfig.isrDataRetentionTicks();
        while (!deque.isEmpty() && deque.peekFirst().gameTime() < threshold) {
            deque.removeFirst();
        }
    }

    public record IsrSample(long gameTime, BlockPos dronePos, BlockPos targetPos) {
    }

    public record IsrLiveData(UUID operatorId, BlockPos dronePos, BlockPos targetPos, long gameTime) {
    }
}
