/*
 * Applies the server-side effects of an orbital strike landing at a block position. executeImpact
 * checks the enabled setting, downgrades a nuclear payload to HE_PAYLOAD when nuclear payloads are
 * off, dispatches to one routine per payload, then draws a particle ring. Every routine calls
 * impactExplosive at least once, which sets off an explosion credited to the owner and adds
 * distance-scaled damage to nearby living entities. Most sizes are clamped against the configured
 * maximum payload radius.
 */
package com.evsania.evsania.orbital;

import com.evsania.evsania.config.BackendServerConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

public final class OrbitalImpactLogic {
    private OrbitalImpactLogic() {
    }

    public static void executeImpact(ServerLevel level, BlockPos target, OrbitalPayloadType payloadType, ServerPlayer owner) {
        // With the cannon disabled nothing happens, not even the particle ring.
        if (!BackendServerConfig.orbitalCannonEnabled()) {
            return;
        }

        OrbitalPayloadType effectivePayload = payloadType;
        // Only nuclear payloads are downgraded, and the ring below then uses the downgraded type's
        // radius.
        if (payloadType.isNuclear() && !BackendServerConfig.nuclearPayloadEnabled()) {
            effectivePayload = OrbitalPayloadType.HE_PAYLOAD;
        }

        switch (effectivePayload) {
            case KINETIC_ROD -> impactKinetic(level, target, owner);
            case HE_PAYLOAD -> impactExplosive(level, target, owner, effectivePayload.effectiveRadius());
            case BUNKER_PAYLOAD -> impactBunker(level, target, owner);
            case EMP_STRIKE -> impactEmp(level, target, owner);
            case NUCLEAR -> impactNuclear(level, target, owner);
        }

        spawnShockwave(level, target, effectivePayload.effectiveRadius());
    }

    private static void impactKinetic(ServerLevel level, BlockPos target, ServerPlayer owner) {
        // Example: with a maximum radius of 16, the shaft radius is min(5, 16/4 + 1) = 5 and its
        // depth is min(60, 32) = 32 blocks.
        int radius = Math.min(5, BackendServerConfig.maxPayloadRadius() / 4 + 1);
        int depth = Math.min(60, BackendServerConfig.maxPayloadRadius() * 2);
        int broken = 0;
        // Each loop level tests this cap, so the sweep stops as soon as 2500 blocks are gone.
        int hardCap = 2500;

        // Layers are cleared from the target downward, so if the cap is hit, the deepest layers
        // are the ones left standing.
        for (int y = target.getY(); y >= target.getY() - depth && broken < hardCap; y--) {
            for (int x = target.getX() - radius; x <= target.getX() + radius && broken < hardCap; x++) {
                for (int z = target.getZ() - radius; z <= target.getZ() + radius && broken < hardCap; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.hasChunkAt(pos)) {
                        continue;
                    }
                    double dx = x - target.getX();
                    double dz = z - target.getZ();
                    // Keeps the shaft round. For example, with radius 5 the corner offset (4, 4)
                    // gives 32 > 25 and is skipped.
                    if (dx * dx + dz * dz > radius * radius) {
                        continue;
                    }
                    BlockState state = level.getBlockState(pos);
                    // A negative destroy speed marks an unbreakable block. Air is skipped and does
                    // not count toward the cap.
                    if (state.isAir() || state.getDestroySpeed(level, pos) < 0.0F) {
                        continue;
                    }
                    // false means the destroyed blocks drop nothing.
                    level.destroyBlock(pos, false);
                    broken++;
                }
            }
        }

        impactExplosive(level, target, owner, Math.min(8, BackendServerConfig.maxPayloadRadius()));
    }

    private static void impactExplosive(ServerLevel level, BlockPos target, ServerPlayer owner, int radius) {
        // Blast strength is at least 4 and at most the configured maximum. For example, radius 2
        // gives 4, and radius 40 with a maximum of 16 gives 16. The damage pass below uses the
        // unclamped radius.
        float blast = Math.max(4.0F, Math.min(radius, BackendServerConfig.maxPayloadRadius()));
        level.explode(
                owner,
                target.getX() + 0.5,
                target.getY() + 0.5,
                target.getZ() + 0.5,
                blast,
                Level.ExplosionInteraction.BLOCK
        );
        scaleEntityDamage(level, target, radius, 28.0F);
    }

    private static void impactBunker(ServerLevel level, BlockPos target, ServerPlayer owner) {
        int radius = Math.min(10, BackendServerConfig.maxPayloadRadius());
        // Four blasts stacked straight down, at 0, 6, 12 and 18 blocks below the target.
        for (int step = 0; step < 4; step++) {
            BlockPos depthPos = target.below(step * 6);
            impactExplosive(level, depthPos, owner, radius);
        }
    }

    private static void impactEmp(ServerLevel level, BlockPos target, ServerPlayer owner) {
        int radius = Math.min(14, BackendServerConfig.maxPayloadRadius());
        int affected = 0;
        int cap = 3000;

        // The box spans the radius sideways and half the radius vertically, so radius 14 covers 29
        // by 15 by 29 positions.
        for (BlockPos pos : BlockPos.betweenClosed(
                target.offset(-radius, -radius / 2, -radius),
                target.offset(radius, radius / 2, radius)
        )) {
            // Once the cap is reached, the remaining positions are still walked but left
            // unchanged.
            if (affected >= cap || !level.hasChunkAt(pos)) {
                continue;
            }

            BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                continue;
            }

            BlockState modified = state;
            // POWERED and LIT are switched off only when they are on. The LIT check reads
            // modified, which still holds the original LIT value.
            if (state.hasProperty(BlockStateProperties.POWERED) && state.getValue(BlockStateProperties.POWERED)) {
                modified = modified.setValue(BlockStateProperties.POWERED, false);
            }
            if (state.hasProperty(BlockStateProperties.LIT) && modified.getValue(BlockStateProperties.LIT)) {
                modified = modified.setValue(BlockStateProperties.LIT, false);
            }
            // Any integer property named power, such as redstone wire's signal level, is dropped
            // to its lowest allowed value.
            for (Property<?> property : state.getProperties()) {
                if (property instanceof IntegerProperty integerProperty
                        && "power".equals(integerProperty.getName())) {
                    int minValue = integerProperty.getPossibleValues().stream().min(Integer::compareTo).orElse(0);
                    modified = modified.setValue(integerProperty, minValue);
                }
            }
            // Block states are shared per property combination, so a different reference means at
            // least one property changed. UPDATE_ALL_IMMEDIATE combines neighbour updates, client
            // sync and immediate re-render.
            if (modified != state) {
                // Records the position with its original state before the state is overwritten.
                OrbitalStrikeRuntime.registerEmpDisabledBlock(level, pos.immutable(), state);
                level.setBlock(pos, modified, Block.UPDATE_ALL_IMMEDIATE);
                affected++;
            }
        }

        // The closing blast asks for at most radius 6, which impactExplosive then raises to at
        // least 4.
        impactExplosive(level, target, owner, Math.min(6, BackendServerConfig.maxPayloadRadius()));
    }

    private static void impactNuclear(ServerLevel level, BlockPos target, ServerPlayer owner) {
        int radius = Math.min(40, BackendServerConfig.maxPayloadRadius());
        impactExplosive(level, target, owner, radius);

        // Fallout is optional, and the blast above happens either way.
        if (!BackendServerConfig.falloutEnabled()) {
            return;
        }

        // Example: radius 40 reaches 64 blocks out sideways and 40 blocks up and down.
        AABB area = new AABB(target).inflate(radius * 1.6, radius, radius * 1.6);
        List<LivingEntity> victims = level.getEntitiesOfClass(LivingEntity.class, area);
        for (LivingEntity entity : victims) {
            // Durations are in ticks at 20 per second: 45 s of Poison III and Weakness II, and 20
            // s of Slowness II, since amplifiers count from zero.
            entity.addEffect(new MobEffectInstance(MobEffects.POISON, 20 * 45, 2));
            entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 20 * 45, 1));
            entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20 * 20, 1));
        }
    }

    private static void scaleEntityDamage(ServerLevel level, BlockPos center, int radius, float maxDamage) {
        // A half-width of 1.75 times the radius just covers the reach of radius times the square
        // root of 3 tested below.
        AABB area = new AABB(center).inflate(radius * 1.75);
        List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class, area);
        for (LivingEntity entity : entities) {
            double dist = entity.position().distanceToSqr(center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5);
            // maxDist is a squared distance. For example, radius 4 gives 48, and an entity at
            // squared distance 12 takes 28 × 0.75 = 21 damage.
            double maxDist = radius * radius * 3.0;
            if (dist > maxDist) {
                continue;
            }
            float scale = 1.0F - (float) Mth.clamp(dist / maxDist, 0.0, 1.0);
            // Every entity within reach takes at least 1 damage, even at the edge.
            float damage = Math.max(1.0F, maxDamage * scale);
            entity.hurt(level.damageSources().explosion(null, null), damage);
        }
    }

    private static void spawnShockwave(ServerLevel level, BlockPos center, int radius) {
        // At least 24 points, otherwise 8 per block of radius; for example, radius 10 places 80
        // points evenly around the circle.
        int points = Math.max(24, radius * 8);
        float y = center.getY() + 0.6F;
        for (int i = 0; i < points; i++) {
            double angle = (2.0 * Math.PI * i) / points;
            double x = center.getX() + 0.5 + Math.cos(angle) * radius;
            double z = center.getZ() + 0.5 + Math.sin(angle) * radius;
            level.sendParticles(new DustParticleOptions(new Vector3f(0.85F, 0.85F, 0.9F), 1.2F), x, y, z, 3, 0.12, 0.05, 0.12, 0.01);
            level.sendParticles(ParticleTypes.CLOUD, x, y, z, 2, 0.1, 0.04, 0.1, 0.01);
        }
    }
}
