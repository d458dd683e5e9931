/*
 * Mirrors a linked drone's position and target onto a monitor block, either live or from recorded
 * replay frames. bindFromTool reads a drone id and target from an item stack and records the
 * operator. The static ticker hands server levels to the private serverTick. At most once per
 * refresh interval, serverTick either steps replay playback or reads the drone entity, falling
 * back to IsrDataStore live data, and then sets feedOnline. State changes go through
 * setChangedAndSync, whose block update carries the same tag that saveAdditional writes, so
 * clients see the server's fields.
 */
package com.evsania.evsania.blockentity;

import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.entity.IsrDroneEntity;
import com.evsania.evsania.isr.IsrBindingData;
import com.evsania.evsania.isr.IsrDataStore;
import com.evsania.evsania.isr.Mq9IntegrationHooks;
import com.evsania.evsania.registry.ModBlockEntities;
import com.evsania.evsania.replay.ReplayFrame;
import com.evsania.evsania.replay.ReplayManager;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SurveillanceMonitorBlockEntity extends BlockEntity {
    /**
     * Minimum gap in game ticks between refreshes; at 20 ticks per second this gives two refreshes
     * a second.
     */
    private static final int UPDATE_INTERVAL_TICKS = 10;

    @Nullable
    private UUID linkedDroneId;
    @Nullable
    private UUID operatorId;
    /**
     * Stays at the origin until a binding or a feed supplies a position.
     */
    private BlockPos targetPos = BlockPos.ZERO;
    private BlockPos dronePos = BlockPos.ZERO;
    /**
     * Game time of the last refresh; set to 0 on binding so the next tick refreshes once game time
     * reaches 10.
     */
    private long lastUpdateTick;
    /**
     * Index cycled through 0, 1 and 2 by cycleMode; here it is only stored and synced.
     */
    private int mode;
    private boolean feedOnline;
    private boolean redstoneAuthorized;
    private boolean replayMode;
    private boolean replayPlaying = true;
    /**
     * Game time of the replay frame to show; 0 or less means start from the latest recorded frame.
     */
    private long replayCursor;
    /**
     * Rounded to whole ticks per step, with a floor of one: 0.4 advances one tick and 2.6 advances
     * three.
     */
    private float replaySpeed = 1.0F;

    public SurveillanceMonitorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SURVEILLANCE_MONITOR.get(), pos, state);
    }

    /**
     * Both values must be present on the stack; if either is missing, the method returns and
     * leaves the binding unchanged.
     */
    public void bindFromTool(ItemStack stack, ServerPlayer operator) {
        Optional<UUID> droneId = IsrBindingData.readDroneId(stack);
        Optional<BlockPos> target = IsrBindingData.readTarget(stack);
        if (droneId.isEmpty() || target.isEmpty()) {
            return;
        }

        this.linkedDroneId = droneId.get();
        this.operatorId = operator.getUUID();
        this.targetPos = target.get().immutable();
        // Zeroing the timestamp lets the next server tick refresh at once instead of waiting out
        // the interval left from the previous binding.
        this.lastUpdateTick = 0L;
        setChangedAndSync();
    }

    public void cycleMode() {
        // Wraps 2 back to 0.
        this.mode = (this.mode + 1) % 3;
        setChangedAndSync();
    }

    public void toggleReplayMode() {
        this.replayMode = !this.replayMode;
        // Entering replay resets the cursor to 0 so playback starts from the latest frame; leaving
        // replay keeps the cursor, which is reset on the next entry.
        if (this.replayMode) {
            this.replayCursor = 0L;
            this.replayPlaying = true;
        }
        setChangedAndSync();
    }

    public int mode() {
        return mode;
    }

    public BlockPos targetPos() {
        return targetPos;
    }

    public BlockPos dronePos() {
        return dronePos;
    }

    public boolean feedOnline() {
        return feedOnline;
    }

    /**
     * Full signal 15 while the feed is online, otherwise 0.
     */
    public int comparatorOutput() {
        return feedOnline ? 15 : 0;
    }

    public void setRedstoneAuthorized(boolean authorized) {
        // An unchanged value returns early, so repeated redstone updates with the same power send
        // no block update.
        if (redstoneAuthorized == authorized) {
            return;
        }
        redstoneAuthorized = authorized;
        setChangedAndSync();
    }

    /**
     * Client-side levels are ignored, so feed lookups and syncing run only on the server.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, SurveillanceMonitorBlockEntity be) {
        if (level instanceof ServerLevel serverLevel) {
            be.serverTick(serverLevel);
        }
    }

    private void serverTick(ServerLevel level) {
        // When monitors are disabled or no drone is linked, only feedOnline is cleared and synced
        // on the transition; the last positions are kept.
        if (!BackendServerConfig.surveillanceMonitorsEnabled()) {
            if (feedOnline) {
                feedOnline = false;
                setChangedAndSync();
            }
            return;
        }

        if (linkedDroneId == null) {
            if (feedOnline) {
                feedOnline = false;
                setChangedAndSync();
            }
            return;
        }

        // Rate limit: with lastUpdateTick at 100, ticks 100 to 109 return here and tick 110
        // refreshes.
        if (level.getGameTime() < lastUpdateTick + UPDATE_INTERVAL_TICKS) {
            return;
        }
        lastUpdateTick = level.getGameTime();

        // In replay mode the frame path handles the whole refresh; tickReplayFrame returns false
        // only when no drone is linked, which was excluded above.
        if (replayMode && tickReplayFrame()) {
            return;
        }

        boolean changed = false;
        boolean online = false;
        // Prefers the drone entity loaded in this level; otherwise it uses the latest stored live
        // data for the same id.
        Entity entity = level.getEntity(linkedDroneId);
        if (entity instanceof IsrDroneEntity drone) {
            dronePos = BlockPos.containing(drone.position());
            targetPos = drone.targetPos().immutable();
            online = true;
            // Set whenever fresh data was read, even if the positions did not move, so an online
            // feed syncs and pushes a target update on every refresh.
            changed = true;
        } else {
            Optional<IsrDataStore.IsrLiveData> liveData = IsrDataStore.latestForDrone(linkedDroneId);
            if (liveData.isPresent()) {
                dronePos = liveData.get().dronePos().immutable();
                targetPos = liveData.get().targetPos().immutable();
                online = true;
                changed = true;
            }
        }

        // Covers the change from online to offline when neither source has data.
        if (feedOnline != online) {
            feedOnline = online;
            changed = true;
        }

        if (changed) {
            // Pushes the target only while online and with a known operator, passing the redstone
            // authorization flag along.
            if (online && operatorId != null) {
                Mq9IntegrationHooks.pushTargetUpdate(level, operatorId, targetPos, true, redstoneAuthorized);
            }
            setChangedAndSync();
        }
    }

    /**
     * Returns true when it handled the refresh, either by showing a frame or by taking the feed
     * offline.
     */
    private boolean tickReplayFrame() {
        if (linkedDroneId == null) {
            return false;
        }

        Optional<ReplayFrame> frame;
        // A cursor of 0 takes the latest frame and jumps the cursor to that frame's game time;
        // later refreshes look up frames at the cursor.
        if (replayCursor <= 0L) {
            frame = ReplayManager.latestFrame(linkedDroneId);
            frame.ifPresent(value -> replayCursor = value.gameTime());
        } else {
            frame = ReplayManager.frameAt(linkedDroneId, replayCursor);
        }

        // With no frame at the cursor, the feed goes offline but true is still returned, so live
        // data is not used while replay is on.
        if (frame.isEmpty()) {
            if (feedOnline) {
                feedOnline = false;
                setChangedAndSync();
            }
            return true;
        }

        ReplayFrame replayFrame = frame.get();
        dronePos = BlockPos.containing(replayFrame.position());
        // A frame without a target keeps the previous target.
        targetPos = replayFrame.target() == null ? targetPos : replayFrame.target();
        feedOnline = true;

        if (replayPlaying) {
            // At speed 1.0 a cursor of 5000 becomes 5001 on the next refresh; refreshes come every
            // 10 ticks, so replay advances one recorded tick per 10 game ticks.
            replayCursor += Math.max(1L, Math.round(replaySpeed));
        }
        // Syncs every shown frame, paused or not.
        setChangedAndSync();
        return true;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // UUIDs are written only when set; loadAdditional checks hasUUID, so absent keys load back
        // as null.
        if (linkedDroneId != null) {
            tag.putUUID("linked_drone", linkedDroneId);
        }
        if (operatorId != null) {
            tag.putUUID("operator", operatorId);
        }
        // Positions are packed with asLong and decoded with BlockPos.of on load.
        tag.putLong("target", targetPos.asLong());
        tag.putLong("drone", dronePos.asLong());
        tag.putLong("last_update", lastUpdateTick);
        tag.putInt("mode", mode);
        tag.putBoolean("feed_online", feedOnline);
        tag.putBoolean("redstone_auth", redstoneAuthorized);
        tag.putBoolean("replay_mode", replayMode);
        tag.putBoolean("replay_playing", replayPlaying);
        tag.putLong("replay_cursor", replayCursor);
        tag.putFloat("replay_speed", replaySpeed);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        linkedDroneId = tag.hasUUID("linked_drone") ? tag.getUUID("linked_drone") : null;
        operatorId = tag.hasUUID("operator") ? tag.getUUID("operator") : null;
        targetPos = BlockPos.of(tag.getLong("target"));
        dronePos = BlockPos.of(tag.getLong("drone"));
        lastUpdateTick = tag.getLong("last_update");
        mode = tag.getInt("mode");
        feedOnline = tag.getBoolean("feed_online");
        redstoneAuthorized = tag.getBoolean("redstone_auth");
        replayMode = tag.getBoolean("replay_mode");
        replayPlaying = tag.getBoolean("replay_playing");
        replayCursor = tag.getLong("replay_cursor");
        // Falls back to 1.0 when the key is absent instead of reading a missing float as 0.
        replaySpeed = tag.contains("replay_speed") ? tag.getFloat("replay_speed") : 1.0F;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet is built from getUpdateTag, so clients receive the same fields that are
        // saved.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full saved state, without the block entity's id and position metadata.
        return saveWithoutMetadata(registries);
    }

    /**
     * setChanged marks the block entity for saving; the block update to clients is sent only from
     * the server side.
     */
    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            // UPDATE_ALL combines neighbour notification with sending the update to clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
