/*
 * Holds in-memory replay history per source and playback sessions per player. record appends
 * frames to a deque per source and trims it to a cap. That cap, and the age pruning in serverTick,
 * are skipped while the source's owner is online with infinite backend access. serverTick also
 * advances the cursor of each playing session. currentFrame and frameAt return the first frame at
 * or after a cursor tick. Sessions are immutable records that every setter replaces in SESSIONS.
 */
package com.evsania.evsania.replay;

import com.evsania.evsania.backend.BackendAccess;
import com.evsania.evsania.config.BackendServerConfig;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class ReplayManager {
    /**
     * Per-source frame cap for sources that are not unlimited; the oldest frames go first.
     */
    private static final int NORMAL_MAX_FRAMES = 4096;

    /**
     * Frames are kept in record order, which the pruning and lookup loops treat as ascending game
     * time.
     */
    private static final Map<UUID, Deque<ReplayFrame>> FRAMES_BY_SOURCE = new ConcurrentHashMap<>();
    /**
     * Written only when a non-null owner is passed, so a later record with a null owner keeps the
     * earlier owner.
     */
    private static final Map<UUID, UUID> SOURCE_OWNER = new ConcurrentHashMap<>();
    private static final Map<UUID, ReplaySessionState> SESSIONS = new ConcurrentHashMap<>();
    /**
     * Marks sources exempt from both the cap and retention pruning.
     */
    private static final Map<UUID, Boolean> UNLIMITED_SOURCE = new ConcurrentHashMap<>();

    private ReplayManager() {
    }

    public static void record(
        UUID sourceId,
        @Nullable UUID ownerId,
        ReplayEventType eventType,
        ServerLevel level,
        Vec3 position,
        float yaw,
        float pitch,
        @Nullable BlockPos target,
        @Nullable String payloadType,
        @Nullable String result
    ) {
        if (!BackendServerConfig.replaysEnabled()) {
            return;
        }

        if (ownerId != null) {
            SOURCE_OWNER.put(sourceId, ownerId);
        }

        // Checked on every record, so a source is exempt from the cap and retention only while
        // its owner is online with infinite access.
        boolean unlimited = isOwnerBackendInfinite(level, sourceId);
        if (unlimited) {
            UNLIMITED_SOURCE.put(sourceId, Boolean.TRUE);
        } else {
            UNLIMITED_SOURCE.remove(sourceId);
        }

        // immutable() keeps the stored frame from changing if the caller later mutates a mutable
        // BlockPos.
        ReplayFrame frame = new ReplayFrame(sourceId, eventType, level.getGameTime(), level.dimension(), position, yaw, pitch, target == null ? null : target.immutable(), payloadType, result);
        Deque<ReplayFrame> frames = FRAMES_BY_SOURCE.computeIfAbsent(sourceId, ignored -> new ArrayDeque<>());
        frames.addLast(frame);
        if (!unlimited) {
            // For example, a 4097th frame pushes out the single oldest frame.
            while (frames.size() > NORMAL_MAX_FRAMES) {
                frames.removeFirst();
            }
        }
    }

    public static void serverTick(MinecraftServer server) {
        if (server == null || !BackendServerConfig.replaysEnabled()) {
            return;
        }

        // Overworld time is the clock for every source, whatever dimension its frames came from.
        long now = server.overworld().getGameTime();
        // For example, at tick 10000 with 6000 ticks of retention, frames stamped before 4000 are
        // dropped from the front, and the loop stops at the first newer frame.
        long threshold = now - BackendServerConfig.replayRetentionTicks();

        FRAMES_BY_SOURCE.entrySet().removeIf(framesEntry -> {
            UUID sourceId = framesEntry.getKey();
            Deque<ReplayFrame> frames = framesEntry.getValue();
            if (!Boolean.TRUE.equals(UNLIMITED_SOURCE.get(sourceId))) {
                while (!frames.isEmpty() && frames.peekFirst().gameTime() < threshold) {
                    frames.removeFirst();
                }
            }
            // Emptied sources are removed, but their SOURCE_OWNER and UNLIMITED_SOURCE entries
            // stay.
            return frames.isEmpty();
        });

        Iterator<Map.Entry<UUID, ReplaySessionState>> iterator = SESSIONS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ReplaySessionState> entry = iterator.next();
            ReplaySessionState state = entry.getValue();
            if (!state.playing()) {
                continue;
            }
            // Rounded speed, at least 1: speed 0.1 advances 1 tick, 2.4 advances 2 and 2.5
            // advances 3.
            long advanced = state.cursorTick() + Math.max(1L, Math.round(state.speed()));
            // Writes the advanced copy back through the map entry, since ReplaySessionState is
            // immutable.
            entry.setValue(state.withCursorTick(advanced));
        }
    }

    public static ReplaySessionState getOrCreateSession(UUID playerId) {
        // New sessions start paused at speed 1.0, cursor 0, top-down view and no source.
        return SESSIONS.computeIfAbsent(playerId, ignored -> new ReplaySessionState(false, 1.0F, 0L, ReplayCameraMode.TACTICAL_TOPDOWN, null));
    }

    public static void setPlaying(UUID playerId, boolean playing) {
        ReplaySessionState state = getOrCreateSession(playerId);
        SESSIONS.put(playerId, state.withPlaying(playing));
    }

    public static void setSpeed(UUID playerId, float speed) {
        ReplaySessionState state = getOrCreateSession(playerId);
        // Clamps speed to 0.1 through 20, so 50 becomes 20 and 0 becomes 0.1.
        float clamped = Math.max(0.1F, Math.min(20.0F, speed));
        SESSIONS.put(playerId, state.withSpeed(clamped));
    }

    public static void scrub(UUID playerId, long deltaTicks) {
        ReplaySessionState state = getOrCreateSession(playerId);
        // The cursor never goes below 0: scrubbing by -500 from 200 lands on 0.
        long next = Math.max(0L, state.cursorTick() + deltaTicks);
        SESSIONS.put(playerId, state.withCursorTick(next));
    }

    public static void setCameraMode(UUID playerId, ReplayCameraMode mode) {
        ReplaySessionState state = getOrCreateSession(playerId);
        SESSIONS.put(playerId, state.withCameraMode(mode));
    }

    public static void setSource(UUID playerId, @Nullable UUID sourceId) {
        ReplaySessionState state = getOrCreateSession(playerId);
        SESSIONS.put(playerId, state.withSourceId(sourceId));
    }

    /**
     * Unlike the setters, this does not create a session.
     */
    public static Optional<ReplayFrame> currentFrame(UUID playerId) {
        ReplaySessionState state = SESSIONS.get(playerId);
        if (state == null || state.sourceId() == null) {
            return Optional.empty();
        }
        Deque<ReplayFrame> frames = FRAMES_BY_SOURCE.get(state.sourceId());
        if (frames == null || frames.isEmpty()) {
            return Optional.empty();
        }

        // With frames at 100, 120 and 140, cursor 125 gives 140, cursor 0 gives 100, and cursor
        // 200 falls through to the last frame, 140.
        ReplayFrame candidate = null;
        for (ReplayFrame frame : frames) {
            candidate = frame;
            if (frame.gameTime() >= state.cursorTick()) {
                return Optional.of(frame);
            }
        }
        return Optional.ofNullable(candidate);
    }

    public static Optional<ReplayFrame> latestFrame(UUID sourceId) {
        Deque<ReplayFrame> frames = FRAMES_BY_SOURCE.get(sourceId);
        if (frames == null || frames.isEmpty()) {
            return Optional.empty();
        }
        return Optional.ofNullable(frames.peekLast());
    }

    /**
     * Same search as currentFrame, but with the source and tick given directly.
     */
    public static Optional<ReplayFrame> frameAt(UUID sourceId, long cursorTick) {
        Deque<ReplayFrame> frames = FRAMES_BY_SOURCE.get(sourceId);
        if (frames == null || frames.isEmpty()) {
            return Optional.empty();
        }
        ReplayFrame candidate = null;
        for (ReplayFrame frame : frames) {
            candidate = frame;
            if (frame.gameTime() >= cursorTick) {
                return Optional.of(frame);
            }
        }
        return Optional.ofNullable(candidate);
    }

    public static String sessionSummary(ServerPlayer player) {
        // Creates a default session for a player who has none.
        ReplaySessionState state = getOrCreateSession(player.getUUID());
        Optional<ReplayFrame> frame = currentFrame(player.getUUID());
        return "playing=" + state.playing()
            + ", speed=" + state.speed()
            + ", cursor=" + state.cursorTick()
            + ", mode=" + state.cameraMode()
            + ", source=" + state.sourceId()
            + ", frame=" + frame.map(f -> f.eventType() + "@" + f.gameTime()).orElse("none");
    }

    /**
     * True only for a known owner who is online on this server and has infinite backend access.
     */
    private static boolean isOwnerBackendInfinite(ServerLevel level, UUID sourceId) {
        UUID ownerId = SOURCE_OWNER.get(sourceId);
        if (ownerId == null) {
            return false;
        }
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(ownerId);
        return player != null && BackendAccess.hasInfinite(player);
    }

    /**
     * Each with-method returns a copy that differs in one field.
     */
    public record ReplaySessionState(
        boolean playing,
        float speed,
        long cursorTick,
        ReplayCameraMode cameraMode,
        @Nullable UUID sourceId
    ) {
        public ReplaySessionState withPlaying(boolean newPlaying) {
            return new ReplaySessionState(newPlaying, speed, cursorTick, cameraMode, sourceId);
        }

        public ReplaySessionState withSpeed(float newSpeed) {
            return new ReplaySessionState(playing, newSpeed, cursorTick, cameraMode, sourceId);
        }

        public ReplaySessionState withCursorTick(long newCursorTick) {
            return new ReplaySessionState(playing, speed, newCursorTick, cameraMode, sourceId);
        }

        public ReplaySessionState withCameraMode(ReplayCameraMode newCameraMode) {
            return new ReplaySessionState(playing, speed, cursorTick, newCameraMode, sourceId);
        }

        public ReplaySessionState withSourceId(@Nullable UUID newSourceId) {
            return new ReplaySessionState(playing, speed, cursorTick, cameraMode, newSourceId);
        }
    }
}
