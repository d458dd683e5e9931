/*
 * Shares a per-tick work budget among subsystems: beginServerTick refills it from config when the
 * overworld time changes, and consume deducts a cost or, when too little remains, counts a drop
 * for that subsystem. Before the first refill the budget is zero.
 */
package com.evsania.evsania.performance;

import com.evsania.evsania.config.BackendServerConfig;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

public final class TickBudgetRuntime {
    private static volatile long currentGameTime = Long.MIN_VALUE;
    private static volatile int remainingBudget;
    private static final Map<String, Integer> DROPPED = new ConcurrentHashMap<>();

    private TickBudgetRuntime() {
    }

    public static void beginServerTick(MinecraftServer server) {
        if (server == null || server.overworld() == null) {
            return;
        }
        long tick = server.overworld().getGameTime();
        // Repeated calls within one tick do nothing, so the refill and drop reset happen once per
        // tick.
        if (tick == currentGameTime) {
            return;
        }

        currentGameTime = tick;
        remainingBudget = BackendServerConfig.tickBudgetPerTick();
        DROPPED.clear();
    }

    public static boolean consume(String subsystem, int units) {
        // Costs below 1 are charged as 1, so no call is free.
        int cost = Math.max(1, units);
        if (remainingBudget >= cost) {
            remainingBudget -= cost;
            return true;
        }
        DROPPED.merge(subsystem, 1, Integer::sum);
        return false;
    }

    public static int remainingBudget() {
        return Math.max(0, remainingBudget);
    }

    public static Map<String, Integer> droppedSummary() {
        // A read-only view of the live map, so it reflects later drops and empties at the next
        // refill.
        return Collections.unmodifiableMap(DROPPED);
    }
}
