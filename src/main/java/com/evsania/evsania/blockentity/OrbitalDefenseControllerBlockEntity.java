/*
 * Runs a server-side threat watch for a defense controller block. Every 100 ticks it checks
 * whether a radar node and an interceptor uplink both sit in a 49x13x49 box around it. While those
 * nodes are present and the block is powered or still tracking threats, it scans for threats every
 * 10 ticks and stores their count and a comparator signal. When powered, it engages up to two
 * threats. Each engagement first tries a radar-guided missile launch from 1.2 blocks above the
 * block centre, then falls back to a direct intercept with a randomly chosen mode. A rising
 * redstone edge triggers one manual intercept of the first threat, gated by the last operator's
 * permissions.
 */
package com.evsania.evsania.blockentity;

import com.evsania.evsania.aam.AamRuntime;
import com.evsania.evsania.aam.GuidanceType;
import com.evsania.evsania.backend.BackendAccess;
import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.defense.DefenseInterceptMode;
import com.evsania.evsania.defense.OrbitalDefenseRuntime;
import com.evsania.evsania.poi.PoiRuntime;
import com.evsania.evsania.poi.StrategicDomain;
import com.evsania.evsania.registry.ModBlockEntities;
import com.evsania.evsania.registry.ModBlocks;
import com.evsania.evsania.security.SecurityRuntime;
import com.evsania.evsania.security.WarfareAction;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class OrbitalDefenseControllerBlockEntity extends BlockEntity {
    /**
     * Scans happen at most once per 10 game ticks; nextScanTick holds the absolute game time at
     * which the next scan may run.
     */
    private static final int SCAN_INTERVAL_TICKS = 10;
    /**
     * Support-node presence is cached in nodesOnline and refreshed on this interval, because one
     * search can read up to 49*13*49 = 31,213 block states.
     */
    private static final int NODE_REVALIDATE_INTERVAL_TICKS = 100;
    /**
     * Last redstone state seen; onRedstoneSignalChanged compares against it to detect an off-to-on
     * edge.
     */
    private boolean powered;
    private int threatCount;
    private int comparatorOutput;
    private long nextScanTick;
    private long nextNodeValidationTick;
    private boolean nodesOnline;
    /**
     * Player set through setLastOperator, or null if none was set. It feeds the permission check,
     * the detection-radius modifier, the backend override and the missile launch.
     */
    @Nullable
    private UUID lastOperator;

    public OrbitalDefenseControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ORBITAL_DEFENSE_CONTROLLER.get(), pos, state);
    }

    public int comparatorOutput() {
        return this.comparatorOutput;
    }

    public int threatCount() {
        return this.threatCount;
    }

    public void setLastOperator(ServerPlayer player) {
        // Only marks the data for saving; unlike setChangedAndSync, it sends no block update to
        // clients.
        this.lastOperator = player.getUUID();
        setChanged();
    }

    public void onRedstoneSignalChanged(boolean nowPowered) {
        // Only a false-to-true change fires; true-to-true or turning off just stores the new
        // state.
        boolean risingEdge = !this.powered && nowPowered;
        this.powered = nowPowered;
        if (risingEdge) {
            forceManualIntercept();
        }
        // Syncs on every call, edge or not, so clients always see the current powered flag.
        setChangedAndSync();
    }

    public void forceManualIntercept() {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Relies on the cached threatCount and nodesOnline from periodic ticks. An unpowered
        // controller with no tracked threats never scans, so its first rising edge finds
        // threatCount 0 and does nothing.
        if (!BackendServerConfig.orbitalDefenseEnabled() || threatCount <= 0 || !nodesOnline) {
            return;
        }
        // With no stored operator, or one who is offline, the permission check is skipped and the
        // intercept proceeds.
        if (lastOperator != null) {
            ServerPlayer operator = serverLevel.getServer().getPlayerList().getPlayer(lastOperator);
            if (operator != null && !SecurityRuntime.isActionAllowed(operator, WarfareAction.DEFENSE_MANUAL_INTERCEPT, worldPosition)) {
                return;
            }
        }
        // Rescans instead of trusting the cached count; an empty result resets the count and
        // comparator to 0.
        List<Entity> threats = OrbitalDefenseRuntime.scanThreats(serverLevel, worldPosition, detectionRadius(serverLevel));
        if (threats.isEmpty()) {
            updateThreatState(0);
            return;
        }

        boolean backendOverride = isBackendOverride(serverLevel);
        // Only the first entity in the list returned by scanThreats is engaged.
        Entity threat = threats.get(0);
        Vec3 launchPos = Vec3.atCenterOf(worldPosition).add(0, 1.2, 0);
        Vec3 forward = threat.position().subtract(launchPos).normalize();
        boolean launched = AamRuntime.launchFromPosition(serverLevel, launchPos, forward, threat, GuidanceType.RADAR_GUIDED, lastOperator);
        if (launched) {
            return;
        }
        // No missile could be launched, so intercept directly
        OrbitalDefenseRuntime.tryIntercept(serverLevel, worldPosition, threat, chooseMode(serverLevel), backendOverride);
    }

    /**
     * Static ticker entry point; client-side levels are ignored, so all logic runs on the server.
     */
    public static void serverTick(Level level,
                                  BlockPos pos,
                                  BlockState state,
                                  OrbitalDefenseControllerBlockEntity be) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        be.serverTick(serverLevel);
    }

    private void serverTick(ServerLevel level) {
        if (!BackendServerConfig.orbitalDefenseEnabled()) {
            // The comparison keeps a disabled controller from sending a block update every tick;
            // state is cleared once.
            if (this.threatCount != 0 || this.comparatorOutput != 0) {
                updateThreatState(0);
            }
            return;
        }

        long gameTime = level.getGameTime();
        // nextNodeValidationTick starts at 0, so a fresh controller validates on its first tick.
        // After a load, the saved time is used instead.
        if (gameTime >= nextNodeValidationTick) {
            nodesOnline = hasSupportNodes(level);
            nextNodeValidationTick = gameTime + NODE_REVALIDATE_INTERVAL_TICKS;
        }
        if (!nodesOnline) {
            if (this.threatCount != 0 || this.comparatorOutput != 0) {
                updateThreatState(0);
            }
            return;
        }

        // Idle when unpowered with no tracked threats. If unpowered but threats are still counted,
        // scanning continues so the count and comparator can fall, but nothing is engaged.
        if (!powered && this.threatCount == 0) {
            return;
        }
        if (gameTime < nextScanTick) {
            return;
        }
        // The next slot is booked before scanning, so the 10-tick spacing holds whatever the scan
        // returns.
        nextScanTick = gameTime + SCAN_INTERVAL_TICKS;

        List<Entity> threats = OrbitalDefenseRuntime.scanThreats(level, worldPosition, detectionRadius(level));
        updateThreatState(threats.size());

        if (!powered || threats.isEmpty()) {
            return;
        }

        boolean backendOverride = isBackendOverride(level);
        // Engage at most two threats per scan
        int budget = Math.min(2, threats.size());
        for (int i = 0; i < budget; i++) {
            Entity threat = threats.get(i);
            Vec3 launchPos = Vec3.atCenterOf(worldPosition).add(0, 1.2, 0);
            Vec3 forward = threat.position().subtract(launchPos).normalize();
            boolean launched = AamRuntime.launchFromPosition(level, launchPos, forward, threat, GuidanceType.RADAR_GUIDED, lastOperator);
            if (launched) {
                continue;
            }

            // Reached only when the launch failed; the mode is rolled separately for each threat.
            OrbitalDefenseRuntime.tryIntercept(level, worldPosition, threat, chooseMode(level), backendOverride);
        }
    }

    // Both a radar node and an interceptor uplink must be nearby
    private boolean hasSupportNodes(ServerLevel level) {
        // The box spans 24 blocks horizontally and 6 vertically each way around the controller,
        // inclusive.
        int radius = 24;
        boolean hasRadar = false;
        boolean hasUplink = false;

        for (BlockPos scanPos : BlockPos.betweenClosed(worldPosition.offset(-radius, -6, -radius), worldPosition.offset(radius, 6, radius))) {
            BlockState scanState = level.getBlockState(scanPos);
            if (!hasRadar && scanState.is(ModBlocks.DEFENSE_RADAR_NODE.get())) {
                hasRadar = true;
            } else if (!hasUplink && scanState.is(ModBlocks.INTERCEPTOR_UPLINK.get())) {
                hasUplink = true;
            }

            // Stops at the first point where both kinds have been seen, so a nearby pair can end
            // the loop early.
            if (hasRadar && hasUplink) {
                return true;
            }
        }

        return false;
    }

    private DefenseInterceptMode chooseMode(ServerLevel level) {
        // With EMP enabled the bound is 3, so KINETIC, EXPLOSIVE and EMP each have a one-in-three
        // chance. With EMP disabled the bound is 2, and EMP can never be picked.
        int bound = BackendServerConfig.defenseEmpInterceptEnabled() ? 3 : 2;
        return switch (level.random.nextInt(bound)) {
            case 0 -> DefenseInterceptMode.KINETIC;
            case 1 -> DefenseInterceptMode.EXPLOSIVE;
            default -> DefenseInterceptMode.EMP;
        };
    }

    private int detectionRadius(ServerLevel level) {
        double modifier = PoiRuntime.strategicModifier(level, worldPosition, StrategicDomain.DEFENSE, lastOperator);
        // Example: a configured radius of 256 with modifier 1.5 gives 384. Modifier 0.1 gives
        // 25.6, which rounds to 26 and is then raised to 64.
        int scaled = (int) Math.round(BackendServerConfig.detectionRadius() * modifier);
        // The result always lies in 64..4096.
        return Math.max(64, Math.min(4096, scaled));
    }

    private boolean isBackendOverride(ServerLevel level) {
        // True only when the config allows it, an operator is stored, that player is online and
        // BackendAccess.hasInfinite accepts them.
        if (!BackendServerConfig.backendOverrideDefense() || lastOperator == null) {
            return false;
        }
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(lastOperator);
        return player != null && BackendAccess.hasInfinite(player);
    }

    private void updateThreatState(int newThreatCount) {
        // Negative input becomes 0, so the stored count is never negative.
        int clampedThreatCount = Math.max(0, newThreatCount);
        int newComparator = OrbitalDefenseRuntime.threatSignalStrength(clampedThreatCount);
        // Skipping unchanged values avoids a block update on every scan that finds the same count.
        if (this.threatCount == clampedThreatCount && this.comparatorOutput == newComparator) {
            return;
        }
        this.threatCount = clampedThreatCount;
        this.comparatorOutput = newComparator;
        setChangedAndSync();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("powered", this.powered);
        tag.putInt("threat_count", this.threatCount);
        tag.putInt("comparator", this.comparatorOutput);
        // Scan and node-check times are saved as absolute game times, so the schedule carries over
        // a reload.
        tag.putLong("next_scan", this.nextScanTick);
        tag.putLong("next_node_check", this.nextNodeValidationTick);
        tag.putBoolean("nodes_online", this.nodesOnline);
        if (lastOperator != null) {
            tag.putUUID("last_operator", lastOperator);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.powered = tag.getBoolean("powered");
        // Negative saved counts are raised to 0 on load.
        this.threatCount = Math.max(0, tag.getInt("threat_count"));
        this.comparatorOutput = Math.max(0, tag.getInt("comparator"));
        this.nextScanTick = tag.getLong("next_scan");
        this.nextNodeValidationTick = tag.getLong("next_node_check");
        this.nodesOnline = tag.getBoolean("nodes_online");
        // A missing key leaves the operator null.
        this.lastOperator = tag.hasUUID("last_operator") ? tag.getUUID("last_operator") : null;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client update tag is the full save data, so every saved field, including the
        // operator UUID, is sent to clients.
        return saveWithoutMetadata(registries);
    }

    /**
     * Marks the data for saving and, on the server only, sends a block update with unchanged old
     * and new states.
     */
    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            // UPDATE_ALL notifies neighbours and sends the change to clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
