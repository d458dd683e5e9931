/*
 * Registers the four entity types the mod spawns, each built from its class's constructor. A
 * builder inside a supplier sets each type's hitbox size, client tracking range and update rate.
 */
package com.evsania.evsania.registry;

import com.evsania.evsania.entity.AamMissileEntity;
import com.evsania.evsania.entity.CountermeasureEntity;
import com.evsania.evsania.entity.IsrDroneEntity;
import com.evsania.evsania.entity.OrbitalPayloadEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(
            Registries.ENTITY_TYPE,
            "evsania");

    /**
     * sized is 0.95 blocks wide by 3.2 tall. clientTrackingRange is in chunks and the server caps
     * it at its view distance, updateInterval 1 sends movement every tick, and fireImmune blocks
     * fire damage.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrbitalPayloadEntity>> ORBITAL_PAYLOAD = ENTITIES.register("orbital_payload", () -> EntityType.Builder.of(OrbitalPayloadEntity::new, MobCategory.MISC)
            .sized(0.95F, 3.2F)
            .clientTrackingRange(128)
            .updateInterval(1)
            .fireImmune()
            .build("evsania:orbital_payload"));

    /**
     * A 1.8 by 0.8 box, wider than it is tall, tracked to 256 chunks, double the payload's range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<IsrDroneEntity>> ISR_DRONE = ENTITIES.register("isr_drone", () -> EntityType.Builder.of(IsrDroneEntity::new, MobCategory.MISC)
            .sized(1.8F, 0.8F)
            .clientTrackingRange(256)
            .updateInterval(1)
            .fireImmune()
            .build("evsania:isr_drone"));

    /**
     * The smallest fire-immune type here, 0.4 blocks wide and tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AamMissileEntity>> AAM_MISSILE = ENTITIES.register("aam_missile", () -> EntityType.Builder.of(AamMissileEntity::new, MobCategory.MISC)
            .sized(0.4F, 0.4F)
            .clientTrackingRange(256)
            .updateInterval(1)
            .fireImmune()
            .build("evsania:aam_missile"));

    /**
     * The only type here without fireImmune, so it can burn, and with updateInterval 2 clients get
     * its position every second tick. Each build string repeats the registered namespace and path,
     * so keep it in step on a rename.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CountermeasureEntity>> COUNTERMEASURE = ENTITIES.register("countermeasure", () -> EntityType.Builder.of(CountermeasureEntity::new, MobCategory.MISC)
            .sized(0.35F, 0.35F)
            .clientTrackingRange(128)
            .updateInterval(2)
            .build("evsania:countermeasure"));

    private ModEntities() {
    }
}
