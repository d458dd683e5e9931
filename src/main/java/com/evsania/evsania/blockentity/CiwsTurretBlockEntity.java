/*
 * Point-defence turret that removes the first threat entity within 72 blocks, with a hit chance
 * lowered by storm and jamming levels. Automatic attempts run while redstone-powered, on every
 * fourth game tick only. manualBurst skips the power check and has no cooldown. Both paths require
 * countermeasures enabled in the backend config. Only the powered flag is saved and synced.
 */
package com.evsania.evsania.blockentity;

import com.evsania.evsania.aam.AamRuntime;
import com.evsania.evsania.compat.ProtoManlyWeatherCompat;
import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.ew.JammingRuntime;
import com.evsania.evsania.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CiwsTurretBlockEntity extends BlockEntity {
    /**
     * The only persistent state; it gates automatic interception.
     */
    private boolean powered;

    public CiwsTurretBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CIWS_TURRET.get(), pos, state);
    }

    public void onRedstoneChanged(boolean powered) {
        this.powered = powered;
        setChangedAndSync();
    }

    /**
     * Returns true when a target was removed; false on the client, when disabled, when no target
     * is found, or on a missed roll.
     */
    public boolean manualBurst() {
        if (!(level instanceof ServerLevel server)) {
            return false;
        }
        if (!BackendServerConfig.countermeasuresEnabled()) {
            return false;
        }
        return attemptIntercept(server, worldPosition, this, true);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CiwsTurretBlockEntity be) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        if (!be.powered || !BackendServerConfig.countermeasuresEnabled()) {
            return;
        }
        // Attempts fall on game ticks divisible by 4, so five times per second at 20 ticks per
        // second.
        if (server.getGameTime() % 4L != 0L) {
            return;
        }
        attemptIntercept(server, pos, be, false);
    }

    private static boolean attemptIntercept(ServerLevel server, BlockPos pos, CiwsTurretBlockEntity be, boolean force) {
        // force is true for manual bursts, so they fire without power.
        if (!force && !be.powered) {
            return false;
        }
        // A cube reaching 72 blocks past each face of the block.
        AABB area = new AABB(pos).inflate(72.0);
        // Takes the first match in the returned list, not necessarily the closest.
        Entity target = server.getEntities((Entity) null, area, CiwsTurretBlockEntity::isThreat)
            .stream().findFirst().orElse(null);
        if (target == null) {
            return false;
        }
        float storm = ProtoManlyWeatherCompat.stormFactor(server);
        float jam = JammingRuntime.interferenceAt(server, Vec3.atCenterOf(pos));
        // Storms and jamming lower the base hit chance
        double chance = 0.90 - (storm * 0.25F) - (jam * 0.10F);
        // nextDouble draws from [0, 1), so a chance of 0.75 hits about three attempts in four.
        if (server.random.nextDouble() <= chance) {
            // The entity is removed outright, and the particles appear at the position it held
            // when removed.
            target.discard();
            server.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY(), target.getZ(), 12, 0.2, 0.2, 0.2, 0.04);
            return true;
        }
        // A miss changes nothing; the next automatic try comes four ticks later.
        return false;
    }

    /**
     * Same filter as the anti-missile launcher: any entity type whose registry path contains one
     * of the words, minus flagged interceptors.
     */
    private static boolean isThreat(Entity entity) {
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath();
        // The defenses' own interceptors are no threat.
        return !entity.getPersistentData().getBoolean(AamRuntime.INTERCEPTOR_FLAG)
                && (path.contains("aam_missile") || path.contains("missile") || path.contains("orbital_payload"));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("powered", powered);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as false, so the turret loads unpowered.
        powered = tag.getBoolean("powered");
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    private void setChangedAndSync() {
        // The update is sent only server-side; it makes clients fetch getUpdateTag, which carries
        // the powered flag.
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
