/*
 * Keeps a registry of claim-protection checks keyed by id; registering an existing id replaces its
 * hook. canInteract allows an action only if every hook allows it, so with no hooks it always
 * allows. A hook that throws is logged and counts as a denial.
 */
package com.evsania.evsania.security;

import com.evsania.evsania.EvsaNia;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ClaimsCompatHooks {
    @FunctionalInterface
    public interface ClaimAccessHook {
        boolean canInteract(ServerPlayer player, ServerLevel level, BlockPos pos);
    }

    private static final Map<String, ClaimAccessHook> HOOKS = new ConcurrentHashMap<>();

    private ClaimsCompatHooks() {
    }

    public static void registerHook(String id, ClaimAccessHook hook) {
        // Null or blank ids and null hooks are ignored without notice.
        if (id == null || id.isBlank() || hook == null) {
            return;
        }
        HOOKS.put(id, hook);
    }

    public static boolean canInteract(ServerPlayer player, ServerLevel level, BlockPos pos) {
        // Iteration order is unspecified, and the first denial stops the loop.
        for (Map.Entry<String, ClaimAccessHook> entry : HOOKS.entrySet()) {
            try {
                if (!entry.getValue().canInteract(player, level, pos)) {
                    return false;
                }
            } catch (Throwable throwable) {
                EvsaNia.LOGGER.warn("Claims hook {} failed: {}", entry.getKey(), throwable.toString());
                return false;
            }
        }
        return true;
    }
}
