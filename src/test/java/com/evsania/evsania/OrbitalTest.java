/*
 * Drives the orbital strike chain end to end: a payload terminal configured through updateConfig,
 * the orbital link tool used on terminal, target and cannon in that order, and the cannon uplink
 * fired by redstone power. The cannon's comparator output and the payload entities near the target
 * show how far a shot has got. Other tests call OrbitalStrikeRuntime.queueStrike directly with
 * plans from plan() to check the per-minute strike budget, forced chunk release and the EMP and
 * nuclear impacts. Runtime state and config values are static and outlive each server, so tests
 * use separate coordinates and tick until queued strikes have landed.
 */
package com.evsania.evsania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsania.evsania.blockentity.OrbitalPayloadTerminalBlockEntity;
import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.entity.OrbitalPayloadEntity;
import com.evsania.evsania.orbital.OrbitalPayloadType;
import com.evsania.evsania.orbital.OrbitalStrikePlan;
import com.evsania.evsania.orbital.OrbitalStrikeRuntime;
import com.evsania.evsania.registry.ModBlocks;
import com.evsania.evsania.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class OrbitalTest {
    /** A redstone-like block with a POWERED property, for the EMP to switch off. */
    private static final class PoweredBlock extends Block {
        PoweredBlock() {
            super(BlockBehaviour.Properties.of());
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            // Declaring POWERED gives the state the one property the EMP test sets to true and
            // reads back.
            builder.add(BlockStateProperties.POWERED);
        }
    }

    /** A fresh server; infinite mode is per player id and outlives servers, so it starts off. */
    private static TestHost start() {
        TestHost host = TestHost.start();
        host.command("/backend infinite off");
        return host;
    }

    /** Places a terminal and a cannon, configures the terminal, then uses the link tool on terminal, target and cannon. */
    private static ItemStack link(TestHost host, BlockPos terminal, BlockPos cannon, BlockPos target,
                                  OrbitalPayloadType type, boolean safety) {
        host.place(terminal, ModBlocks.ORBITAL_PAYLOAD_TERMINAL.get());
        host.place(cannon, ModBlocks.ORBITAL_CANNON_UPLINK.get());
        ((OrbitalPayloadTerminalBlockEntity) host.level().getBlockEntity(terminal)).updateConfig(type, 30, 0, safety);
        ItemStack tool = host.hold(new ItemStack(ModItems.ORBITAL_LINK_TOOL.get()));
        // The order matters: the terminal use captures the profile, the target use sets the target
        // and the cannon use binds the cannon and uploads the plan, as the link-tool test's
        // messages show.
        host.useOn(terminal);
        host.useOn(target);
        host.useOn(cannon);
        return tool;
    }

    private static OrbitalStrikePlan plan(BlockPos target, OrbitalPayloadType type, boolean override) {
        // Builds a plan for direct queueStrike calls; each gets a random id, and only the target,
        // payload type and override flag vary between tests.
        return new OrbitalStrikePlan(UUID.randomUUID(), BlockPos.ZERO, target, type, 16, 0, true, override, new UUID(0L, 0L));
    }

    private static List<OrbitalPayloadEntity> payloadsAt(TestHost host, BlockPos target) {
        // The box reaches 2 blocks sideways and 200 up and down from the target, so a payload
        // anywhere on its fall column is found.
        return host.level().getEntitiesOfClass(OrbitalPayloadEntity.class, new AABB(target).inflate(2, 200, 2));
    }

    private static void tickUntil(TestHost host, BooleanSupplier done) {
        // Ticks one at a time and stops as soon as done holds, for at most 200 ticks; the assert
        // after the loop fails the test if the limit ran out.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            host.tick(1);
        }
        assertTrue(done.getAsBoolean(), "condition not reached in 200 ticks");
    }

    @Test
    void linkedCannonFiresStrikeThatImpactsTarget() {
        TestHost host = start();
        BlockPos cannon = new BlockPos(4, 64, 0);
        BlockPos target = new BlockPos(40, 64, 40);
        // TNT at the target and three blocks below it must be gone after impact, while the TNT
        // seven blocks east must survive.
        host.place(target, Blocks.TNT);
        host.place(target.below(3), Blocks.TNT);
        host.place(target.offset(7, 0, 0), Blocks.TNT);
        link(host, new BlockPos(0, 64, 0), cannon, target, OrbitalPayloadType.KINETIC_ROD, true);
        assertEquals("Orbital Link Tool: strike plan uploaded to cannon.", host.lastMessage());
        // The active payload count is static and shared across tests, so it is checked relative to
        // this baseline.
        int active = OrbitalStrikeRuntime.activePayloadCount();

        host.power(cannon, true);
        // Power sets the comparator to 10 at once; it stays 10 through tick 39 and turns 15 on
        // tick 40, when one payload entity appears near the target.
        assertEquals(10, host.comparator(cannon));
        host.tick(39);
        assertEquals(10, host.comparator(cannon));
        assertTrue(payloadsAt(host, target).isEmpty());
        host.tick(1);
        assertEquals(15, host.comparator(cannon));
        assertEquals(1, payloadsAt(host, target).size());
        assertEquals(active + 1, OrbitalStrikeRuntime.activePayloadCount());

        // Twenty ticks later the payload has hit: it is gone, the active count is back at the
        // baseline, the comparator reads 5 and the two nearby TNT blocks are air.
        host.tick(20);
        assertEquals(5, host.comparator(cannon));
        assertTrue(payloadsAt(host, target).isEmpty());
        assertEquals(active, OrbitalStrikeRuntime.activePayloadCount());
        assertTrue(host.level().getBlockState(target).isAir());
        assertTrue(host.level().getBlockState(target.below(3)).isAir());
        assertTrue(host.level().getBlockState(target.offset(7, 0, 0)).is(Blocks.TNT));
        host.tick(100);
        // After 100 more ticks exactly one explosion has been recorded, centred on the target
        // block.
        assertEquals(1, host.level().explosions.size());
        assertEquals(Vec3.atCenterOf(target), host.level().explosions.get(0).position());
    }

    @Test
    void backendOverrideFiresByHandWithoutPowerOrSafety() {
        TestHost host = start();
        BlockPos cannon = new BlockPos(100, 64, 0);
        BlockPos target = new BlockPos(140, 64, 0);
        link(host, new BlockPos(96, 64, 0), cannon, target, OrbitalPayloadType.KINETIC_ROD, false);
        // With an empty hand, useOn acts on the cannon directly rather than through the link tool.
        host.hold(ItemStack.EMPTY);

        host.useOn(cannon);
        // Without infinite mode a hand use starts nothing, and the comparator stays 0.
        assertEquals(0, host.comparator(cannon));
        host.command("/backend infinite on");
        host.useOn(cannon);
        host.command("/backend infinite off");
        // With infinite mode the hand use starts the charge without redstone power, even though
        // this plan was linked with safety off.
        assertEquals(10, host.comparator(cannon));
        host.tick(40);
        assertEquals(15, host.comparator(cannon));
        assertEquals(1, payloadsAt(host, target).size());
    }

    @Test
    void linkToolCapturesProfileTargetAndCannon() {
        TestHost host = start();
        BlockPos terminal = new BlockPos(200, 64, 0);
        BlockPos cannon = new BlockPos(204, 64, 0);
        host.place(terminal, ModBlocks.ORBITAL_PAYLOAD_TERMINAL.get());
        host.place(cannon, ModBlocks.ORBITAL_CANNON_UPLINK.get());
        ((OrbitalPayloadTerminalBlockEntity) host.level().getBlockEntity(terminal))
                .updateConfig(OrbitalPayloadType.NUCLEAR, 90, 40, true);
        ItemStack tool = host.hold(new ItemStack(ModItems.ORBITAL_LINK_TOOL.get()));
        // A fresh tool shows these defaults before anything is captured.
        assertEquals(List.of("Cannon: unbound", "Target: unbound", "Payload: kinetic_rod", "Strike Height: 70", "Delay: 0 ticks"),
                TestHost.tooltip(tool));

        host.useOn(terminal);
        assertEquals("Orbital Link Tool: payload profile captured.", host.lastMessage());
        host.useOn(new BlockPos(230, 60, -5));
        assertEquals("Orbital Link Tool: target set to 230 60 -5.", host.lastMessage());
        host.useOn(cannon);
        assertEquals(List.of("Orbital Link Tool: cannon uplink bound.", "Orbital Link Tool: strike plan uploaded to cannon."),
                host.messages().subList(host.messages().size() - 2, host.messages().size()));
        // Nuclear payloads are off by default, so the captured profile carries HE instead.
        assertEquals(List.of("Cannon: 204, 64, 0", "Target: 230, 60, -5", "Payload: he_payload", "Strike Height: 90", "Delay: 40 ticks"),
                TestHost.tooltip(tool));

        // The uploaded height and delay shape the strike: it comes 40 ticks after firing, 90 above the target.
        host.power(cannon, true);
        host.tick(40);
        // The comparator reads 15 at tick 40, but the payload appears only 40 ticks later, at tick
        // 80, so the uploaded delay runs after that point.
        assertEquals(15, host.comparator(cannon));
        host.tick(39);
        BlockPos target = new BlockPos(230, 60, -5);
        assertTrue(payloadsAt(host, target).isEmpty());
        host.tick(1);
        // A spawn height of 150 is the target's y of 60 plus the uploaded height of 90.
        assertEquals(150.0, payloadsAt(host, target).get(0).getY());
        assertEquals(OrbitalPayloadType.HE_PAYLOAD, payloadsAt(host, target).get(0).getPayloadType());
    }

    @Test
    void cannonStaysArmedWithoutPlanSafetyOrAllowedPayload() {
        TestHost host = start();
        BlockPos bare = new BlockPos(300, 64, 0);
        host.place(bare, ModBlocks.ORBITAL_CANNON_UPLINK.get());
        host.power(bare, true);
        host.tick(60);
        // A cannon with no plan ends at 5 after 60 powered ticks and fires nothing.
        assertEquals(5, host.comparator(bare));

        BlockPos unsafe = new BlockPos(300, 64, 20);
        // Linked with safety off and no override, the powered cannon also ends at 5 without a
        // shot.
        link(host, unsafe.offset(-4, 0, 0), unsafe, new BlockPos(340, 64, 20), OrbitalPayloadType.HE_PAYLOAD, false);
        host.power(unsafe, true);
        host.tick(60);
        assertEquals(5, host.comparator(unsafe));

        BlockPos nuclear = new BlockPos(300, 64, 40);
        // Nuclear is enabled only while linking, so the plan uploads; once it is disabled, using
        // the cannon again fails the safety checks.
        BackendServerConfig.NUCLEAR_PAYLOAD_ENABLED.set(true);
        link(host, nuclear.offset(-4, 0, 0), nuclear, new BlockPos(340, 64, 40), OrbitalPayloadType.NUCLEAR, true);
        assertEquals("Orbital Link Tool: strike plan uploaded to cannon.", host.lastMessage());
        BackendServerConfig.NUCLEAR_PAYLOAD_ENABLED.set(false);
        host.useOn(nuclear);
        assertEquals("Orbital Link Tool: plan rejected by cannon safety checks.", host.lastMessage());
        host.power(nuclear, true);
        host.tick(60);
        assertEquals(5, host.comparator(nuclear));
        assertTrue(payloadsAt(host, new BlockPos(340, 64, 40)).isEmpty());

        // A requester who has logged out cannot be authorized, so the charged shot is refused.
        BlockPos orphan = new BlockPos(300, 64, 60);
        link(host, orphan.offset(-4, 0, 0), orphan, new BlockPos(340, 64, 60), OrbitalPayloadType.HE_PAYLOAD, true);
        // The requester is removed from the player list before the cannon is powered, so no one is
        // online to authorize the shot when the charge completes.
        host.server.getPlayerList().remove(host.player);
        host.power(orphan, true);
        host.tick(40);
        assertEquals(5, host.comparator(orphan));
        assertTrue(payloadsAt(host, new BlockPos(340, 64, 60)).isEmpty());
    }

    @Test
    void losingPowerWhileChargingAbortsTheShot() {
        TestHost host = start();
        BlockPos cannon = new BlockPos(400, 64, 0);
        BlockPos target = new BlockPos(440, 64, 0);
        link(host, cannon.offset(-4, 0, 0), cannon, target, OrbitalPayloadType.KINETIC_ROD, true);
        host.power(cannon, true);
        host.tick(20);
        // Cutting power 20 ticks into the 40-tick charge drops the comparator to 0, and it stays
        // at 0 with no payload for 60 more ticks.
        host.power(cannon, false);
        assertEquals(0, host.comparator(cannon));
        host.tick(60);
        assertEquals(0, host.comparator(cannon));
        assertTrue(payloadsAt(host, target).isEmpty());
    }

    @Test
    void normalShotStartsCooldownThatPowerCyclingCannotSkip() {
        TestHost host = start();
        BlockPos cannon = new BlockPos(500, 64, 0);
        link(host, cannon.offset(-4, 0, 0), cannon, new BlockPos(540, 64, 0), OrbitalPayloadType.KINETIC_ROD, true);
        host.power(cannon, true);
        host.tick(40);
        assertEquals(15, host.comparator(cannon));
        host.tick(20);
        assertEquals(5, host.comparator(cannon));

        // A power cycle right after the shot leaves the comparator at 5 instead of restarting the
        // charge.
        host.power(cannon, false);
        host.power(cannon, true);
        assertEquals(5, host.comparator(cannon));
        // Twenty ticks plus 279 puts the cannon 299 ticks past the tick the comparator turned 15,
        // and a power cycle still reads 5; one more tick makes it 300, and the next cycle restarts
        // charging at 10.
        host.tick(300 - 21);
        host.power(cannon, false);
        host.power(cannon, true);
        assertEquals(5, host.comparator(cannon));
        host.tick(1);
        host.power(cannon, false);
        host.power(cannon, true);
        assertEquals(10, host.comparator(cannon));
    }

    @Test
    void strikeBudgetRefusesNormalStrikesButNotOverrides() {
        TestHost host = start();
        // Strikes of earlier servers in this JVM stay in the static minute window until it passes.
        host.tick(2000);
        // With a budget of 2, the first two normal strikes are accepted, the third is refused, the
        // override is accepted anyway and the last normal one is refused, giving three explosions.
        BackendServerConfig.MAX_STRIKES_PER_MINUTE.set(2);
        BlockPos target = new BlockPos(600, 64, 0);
        List<Boolean> queued = new ArrayList<>();
        for (boolean override : new boolean[] {false, false, false, true, false}) {
            queued.add(OrbitalStrikeRuntime.queueStrike(host.level(), plan(target, OrbitalPayloadType.HE_PAYLOAD, override)));
        }
        // Let the accepted strikes land before asserting, so none is left queued for other tests.
        host.tick(40);
        assertEquals(List.of(true, true, false, true, false), queued);
        assertEquals(3, host.level().explosions.size());

        // A cannon whose strike the runtime refuses falls back to ARMED and queues nothing.
        BlockPos cannon = new BlockPos(600, 64, 40);
        BlockPos cannonTarget = new BlockPos(640, 64, 40);
        // This cannon charges normally, but the runtime refuses its strike at the 40-tick mark
        // because the minute's budget is spent, so it reads 5 and no payload appears.
        link(host, cannon.offset(-4, 0, 0), cannon, cannonTarget, OrbitalPayloadType.KINETIC_ROD, true);
        host.power(cannon, true);
        host.tick(40);
        assertEquals(5, host.comparator(cannon));
        assertTrue(payloadsAt(host, cannonTarget).isEmpty());
    }

    @Test
    void stoppingTheServerReleasesTheForcedTargetChunk() {
        TestHost host = start();
        BlockPos target = new BlockPos(900, 64, 0);
        assertTrue(OrbitalStrikeRuntime.queueStrike(host.level(), plan(target, OrbitalPayloadType.HE_PAYLOAD, true)));
        // Queueing the strike force-loads the target's chunk, and stopping the server releases it
        // even though the strike has not landed.
        assertTrue(host.level().forcedChunks.contains(new ChunkPos(target)));
        host.server.stopServer();
        assertFalse(host.level().forcedChunks.contains(new ChunkPos(target)));
        // Let the strike land, so none is left queued for other tests.
        tickUntil(host, () -> !host.level().explosions.isEmpty());
    }

    @Test
    void empImpactUnpowersBlocksUntilRestored() {
        TestHost host = start();
        // Redstone hit by an EMP stays disabled for 20 ticks.
        BackendServerConfig.EMP_REDSTONE_DISABLE_TICKS.set(20);
        BlockPos target = new BlockPos(700, 64, 0);
        PoweredBlock block = new PoweredBlock();
        BlockState on = block.defaultBlockState().setValue(BlockStateProperties.POWERED, true);
        // The block 3 blocks from the target loses power; the one 20 blocks away keeps it.
        BlockPos near = target.offset(3, 0, 0);
        BlockPos far = target.offset(20, 0, 0);
        host.level().setBlockAndUpdate(near, on);
        host.level().setBlockAndUpdate(far, on);

        assertTrue(OrbitalStrikeRuntime.queueStrike(host.level(), plan(target, OrbitalPayloadType.EMP_STRIKE, true)));
        tickUntil(host, () -> !host.level().explosions.isEmpty());
        assertFalse(host.level().getBlockState(near).getValue(BlockStateProperties.POWERED));
        assertTrue(host.level().getBlockState(far).getValue(BlockStateProperties.POWERED));
        // Counting from the tick the explosion appeared, the near block is still off after 19
        // ticks, and on the 20th its original powered state is back.
        host.tick(19);
        assertFalse(host.level().getBlockState(near).getValue(BlockStateProperties.POWERED));
        host.tick(1);
        assertEquals(on, host.level().getBlockState(near));
    }

    @Test
    void nuclearImpactFallsBackToHeWhenDisabled() {
        TestHost host = start();
        BlockPos target = new BlockPos(800, 64, 0);
        // An override NUCLEAR plan is queued while nuclear payloads are off, so the impact uses
        // the HE blast instead.
        assertTrue(OrbitalStrikeRuntime.queueStrike(host.level(), plan(target, OrbitalPayloadType.NUCLEAR, true)));
        tickUntil(host, () -> !host.level().explosions.isEmpty());
        // HE: blast min(14, max_payload_radius 32); a nuclear blast would be 32.
        assertEquals(14.0F, host.level().explosions.get(0).radius());
    }
}
