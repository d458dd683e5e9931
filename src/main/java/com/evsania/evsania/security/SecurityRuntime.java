/*
 * Stores each player's warfare roles as lowercase strings under "evsania_security"/"roles" in
 * their persistent data. It decides whether a player may perform an action and keeps a bounded
 * audit log in memory. isActionAllowed checks, in order: operator level 4 or infinite backend
 * access, then claim hooks for a target position, then, if role security is on, any one of the
 * roles the action requires. Granting or revoking rewrites the stored list and is audited only
 * when the set actually changes. All audit access synchronizes on the deque.
 */
package com.evsania.evsania.security;

import com.evsania.evsania.backend.BackendAccess;
import com.evsania.evsania.config.BackendServerConfig;

import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

public final class SecurityRuntime {
    private static final String ROOT = "evsania_security";
    private static final String ROLES = "roles";
    /**
     * Audit log cap; the oldest entries are dropped first.
     */
    private static final int MAX_AUDIT_ENTRIES = 2048;

    private static final ArrayDeque<AuditEntry> AUDIT = new ArrayDeque<>();

    private SecurityRuntime() {
    }

    public static EnumSet<WarfareRole> roles(ServerPlayer player) {
        CompoundTag root = root(player, false);
        // root(player, false) never creates the tag, so a player with no data reads as having no
        // roles.
        if (root == null || !root.contains(ROLES, Tag.TAG_LIST)) {
            return EnumSet.noneOf(WarfareRole.class);
        }

        EnumSet<WarfareRole> parsed = EnumSet.noneOf(WarfareRole.class);
        ListTag list = root.getList(ROLES, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            String value = list.getString(i);
            try {
                // Upper-casing matches the stored lowercase names to enum constants. Unknown names
                // are skipped and vanish the next time roles are written.
                parsed.add(WarfareRole.valueOf(value.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return parsed;
    }

    public static boolean hasRole(ServerPlayer player, WarfareRole role) {
        return roles(player).contains(role);
    }

    public static void grantRole(ServerPlayer player, WarfareRole role, @Nullable UUID grantedBy) {
        EnumSet<WarfareRole> current = roles(player);
        // add returns false when the role is already held, so nothing is written or audited.
        if (current.add(role)) {
            writeRoles(player, current);
            audit("role_grant", grantedBy, "player=" + player.getUUID() + " role=" + role.name());
        }
    }

    public static void revokeRole(ServerPlayer player, WarfareRole role, @Nullable UUID revokedBy) {
        EnumSet<WarfareRole> current = roles(player);
        if (current.remove(role)) {
            writeRoles(player, current);
            audit("role_revoke", revokedBy, "player=" + player.getUUID() + " role=" + role.name());
        }
    }

    public static boolean isActionAllowed(ServerPlayer player, WarfareAction action, @Nullable BlockPos targetPos) {
        // This bypass skips claim and role checks and writes no audit entry.
        if (player.hasPermissions(4) || BackendAccess.hasInfinite(player)) {
            return true;
        }

        // Claim hooks apply even when role security is off.
        if (targetPos != null && !ClaimsCompatHooks.canInteract(player, player.serverLevel(), targetPos)) {
            audit("auth_denied", player.getUUID(), "action=" + action.name() + " reason=claims_denied");
            return false;
        }

        if (!BackendServerConfig.roleSecurityEnabled()) {
            return true;
        }

        if (!hasRequiredRole(player, action)) {
            audit("auth_denied", player.getUUID(), "action=" + action.name() + " reason=missing_role");
            return false;
        }

        return true;
    }

    public static void audit(String action, @Nullable UUID actor, String details) {
        synchronized (AUDIT) {
            AUDIT.addLast(new AuditEntry(Instant.now().toEpochMilli(), action, actor, details));
            while (AUDIT.size() > MAX_AUDIT_ENTRIES) {
                AUDIT.removeFirst();
            }
        }
    }

    public static List<String> tail(int count) {
        // The count is clamped to 1 through 256, so 0 gives 1 and 1000 gives 256.
        int capped = Math.max(1, Math.min(256, count));
        List<String> lines = new ArrayList<>(capped);
        synchronized (AUDIT) {
            // With 300 entries and a cap of 256, 44 are skipped, leaving the newest 256, oldest
            // first.
            int skip = Math.max(0, AUDIT.size() - capped);
            int index = 0;
            for (AuditEntry entry : AUDIT) {
                if (index++ < skip) {
                    continue;
                }
                lines.add("[" + entry.epochMs() + "] action=" + entry.action() + " actor=" + (entry.actor() == null ? "none" : entry.actor()) + " details=" + entry.details());
            }
        }
        return lines;
    }

    public static Set<WarfareRole> requiredRoles(WarfareAction action) {
        // The switch has no default, so every new WarfareAction needs a case here before it
        // compiles.
        return switch (action) {
            case TERMINAL_CONTROL -> EnumSet.of(WarfareRole.OPERATOR, WarfareRole.COMMANDER, WarfareRole.ANALYST);
            case AAM_LAUNCH -> EnumSet.of(WarfareRole.PILOT, WarfareRole.OPERATOR);
            case COUNTERMEASURE_DEPLOY -> EnumSet.of(WarfareRole.PILOT, WarfareRole.DEFENDER);
            case ORBITAL_STRIKE -> EnumSet.of(WarfareRole.COMMANDER);
            case DEFENSE_MANUAL_INTERCEPT -> EnumSet.of(WarfareRole.DEFENDER, WarfareRole.COMMANDER);
            case POI_MANAGE -> EnumSet.of(WarfareRole.COMMANDER, WarfareRole.ANALYST);
        };
    }

    /**
     * Holding any one listed role is enough.
     */
    private static boolean hasRequiredRole(ServerPlayer player, WarfareAction action) {
        Set<WarfareRole> required = requiredRoles(action);
        EnumSet<WarfareRole> current = roles(player);
        for (WarfareRole role : required) {
            if (current.contains(role)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the whole list and creates the root compound if it is missing.
     */
    private static void writeRoles(ServerPlayer player, Set<WarfareRole> roles) {
        CompoundTag root = root(player, true);
        ListTag list = new ListTag();
        for (WarfareRole role : roles) {
            list.add(StringTag.valueOf(role.name().toLowerCase(Locale.ROOT)));
        }
        root.put(ROLES, list);
    }

    @Nullable
    private static CompoundTag root(ServerPlayer player, boolean create) {
        var data = player.getPersistentData();
        if (data.contains(ROOT, Tag.TAG_COMPOUND)) {
            return data.getCompound(ROOT);
        }
        if (!create) {
            return null;
        }
        CompoundTag root = new CompoundTag();
        data.put(ROOT, root);
        return root;
    }

    private record AuditEntry(long epochMs, String action, @Nullable UUID actor, String details) {
    }
}
