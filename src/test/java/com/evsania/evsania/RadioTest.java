/*
 * Checks radio chat: /radio channel and /radio say queue a transmission that other players in
 * range receive some ticks later, as measured by await. The tests cover the base two-tick delay
 * and the limit set by radio_range. They also cover transmitter and relay blocks that widen reach,
 * and signal jammers that add delay and replace characters with '#'. Encryption keys programmed at
 * a terminal, and backend-infinite senders that bypass the jam, are checked too. Extra listeners
 * are joined and placed with joinAt.
 */
package com.evsania.evsania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.radio.EncryptionKeyData;
import com.evsania.evsania.registry.ModBlocks;
import com.evsania.evsania.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * Radio state (channels, pending messages, transmitters, jammers) lives in static maps, so each
 * test works in its own stretch of the world, 10000 blocks from the others.
 */
class RadioTest {
    /**
     * Exactly 100 characters, so the count of '#' in the received text equals the garbled
     * percentage.
     */
    private static final String HUNDRED = "x".repeat(100);

    @Test
    void sayReachesListenerAfterTwoTicks() {
        TestHost host = TestHost.start();
        host.player.setPos(0.5, 64, 0.5);
        // The listener stands 10 blocks from the sender, well inside the default range.
        ServerPlayer listener = joinAt(host, "Listener", new Vec3(10.5, 64, 0.5));

        assertEquals(1, host.command("/radio channel 5"));
        assertEquals(1, host.command("/radio status"));
        assertEquals("Active radio channel: 5", host.lastMessage());
        assertEquals(1, host.command("/radio say hello team"));
        assertEquals("Radio transmission queued on channel 5", host.lastMessage());

        // The listener gets the message on the second tick after it is queued, prefixed with the
        // channel and sender name.
        assertEquals(new Heard(2, "[RADIO CH 5] Player: hello team"), await(host, listener));
        assertFalse(host.messages().stream().anyMatch(m -> m.startsWith("[RADIO")), "the sender hears itself");
    }

    @Test
    void jamDelaysAndGarblesLessWhenEncrypted() {
        TestHost host = TestHost.start();
        BlockPos jammer = new BlockPos(10000, 64, 0);
        Vec3 inJam = Vec3.atCenterOf(jammer);
        host.player.setPos(inJam);
        ServerPlayer listener = joinAt(host, "JamListener", inJam);
        // The jammer is placed and powered on the spot where both players stand, and one tick
        // passes before anything is sent.
        host.place(jammer, ModBlocks.SIGNAL_JAMMER.get());
        host.power(jammer, true);
        host.tick(1);
        host.command("/radio channel 7");

        // Strength level 1 × 0.75 gives jam 0.75: 2 + 6 ticks, 33% garbled (15% with a key). A
        // 100-character message hits exactly that many characters.
        host.command("/radio say " + HUNDRED);
        Heard plain = await(host, listener);
        assertEquals(8, plain.ticks());
        assertEquals(33, garbled(plain));

        ItemStack key = new ItemStack(ModItems.ENCRYPTION_KEY.get());
        // A key set for channel 7, the channel in use, cuts garbling from 33 to 15 of the 100
        // characters.
        EncryptionKeyData.set(key, 7, "k", false);
        host.hold(key);
        host.command("/radio say " + HUNDRED);
        assertEquals(15, garbled(await(host, listener)));
        host.hold(ItemStack.EMPTY);

        // Level 4 gives jam 3.0: 2 + 24 ticks, and garbling stops at its cap of 80%.
        for (int i = 0; i < 3; i++) {
            // Each use raises the jammer's strength by one level, so three uses take it from 1 to
            // 4.
            host.useOn(jammer);
        }
        host.tick(1);
        host.command("/radio say " + HUNDRED);
        Heard heavy = await(host, listener);
        assertEquals(26, heavy.ticks());
        assertEquals(80, garbled(heavy));

        // A backend-infinite sender under the same jam sends at once and clean to a listener out of it.
        ServerPlayer backend = joinAt(host, "Backend", inJam);
        ServerPlayer clear = joinAt(host, "ClearListener", inJam.add(200, 0, 0));
        // Passing a player runs the command as that player, so infinite mode is turned on for
        // Backend only.
        assertEquals(1, host.command(backend, "/backend infinite on"));
        assertEquals(1, host.command(backend, "/radio say " + HUNDRED));
        Heard override = await(host, clear);
        assertEquals(1, override.ticks());
        assertEquals(0, garbled(override));
    }

    @Test
    void rangeEndsAtRadioRange() {
        TestHost host = TestHost.start();
        BackendServerConfig.RADIO_RANGE.set(16);
        host.player.setPos(20000.5, 64, 0.5);
        // Near is 15 blocks away and hears at tick 2; Far is 17 blocks away and hears nothing, so
        // range 16 is the cut-off.
        ServerPlayer near = joinAt(host, "Near", new Vec3(20015.5, 64, 0.5));
        ServerPlayer far = joinAt(host, "Far", new Vec3(20017.5, 64, 0.5));

        host.command("/radio say ping");
        assertEquals(2, await(host, near).ticks());
        assertTrue(far.messages.isEmpty(), "heard beyond radio_range");
    }

    @Test
    void transmitterAndRelayWidenRangeWhileTheyStand() {
        TestHost host = TestHost.start();
        BackendServerConfig.RADIO_RANGE.set(16);
        host.player.setPos(30000.5, 64, 0.5);
        // The listener is 100 blocks away, far beyond range 16, so only a range-widening block can
        // reach it.
        ServerPlayer listener = joinAt(host, "Distant", new Vec3(30100.5, 64, 0.5));
        BlockPos node = new BlockPos(30002, 64, 0);

        host.command("/radio say alone");
        // -1 means await saw nothing for 40 ticks.
        assertEquals(-1, await(host, listener).ticks());

        // A transmitter 2 blocks from the sender, given one tick, lets the same message reach the
        // listener in the normal 2 ticks.
        host.place(node, ModBlocks.RADIO_TRANSMITTER.get());
        host.tick(1);
        host.command("/radio say via transmitter");
        assertEquals(2, await(host, listener).ticks());

        // Replacing the transmitter with air and waiting 40 ticks takes away its extra range
        // again.
        host.place(node, Blocks.AIR);
        host.tick(40);
        host.command("/radio say gone");
        assertEquals(-1, await(host, listener).ticks());

        // A relay tower in the same spot restores reach to the distant listener.
        host.place(node, ModBlocks.RADIO_RELAY_TOWER.get());
        host.tick(1);
        host.command("/radio say via relay");
        assertTrue(await(host, listener).text().endsWith("via relay"));
    }

    @Test
    void terminalProgramsKeyThatUnlocksItsChannel() {
        TestHost host = TestHost.start();
        BackendServerConfig.RADIO_ENCRYPTION_REQUIRED.set(true);
        host.player.setPos(40000.5, 64, 0.5);
        ServerPlayer listener = joinAt(host, "KeyListener", new Vec3(40005.5, 64, 0.5));
        host.command("/radio channel 3");

        // With encryption required and no key held, say returns 0 and sends the refusal message.
        assertEquals(0, host.command("/radio say secret"));
        assertTrue(host.messages().contains("Radio channel requires encryption key."), host.messages().toString());

        // Two plain clicks: channel 1 → 3; a sneaking click: jam resistant; a click with a key programs it.
        BlockPos terminal = new BlockPos(40000, 64, 3);
        host.place(terminal, ModBlocks.ENCRYPTION_TERMINAL.get());
        host.useOn(terminal);
        host.useOn(terminal);
        host.player.setShiftKeyDown(true);
        host.useOn(terminal);
        host.player.setShiftKeyDown(false);
        ItemStack key = host.hold(new ItemStack(ModItems.ENCRYPTION_KEY.get()));
        // The fourth click, with the key in hand, writes the terminal's channel 3, a generated
        // value starting with ch3- and the jam-resistant flag into the key.
        host.useOn(terminal);

        List<String> tooltip = TestHost.tooltip(key);
        assertEquals("Channel: 3", tooltip.get(0));
        assertTrue(tooltip.get(1).startsWith("Key: ch3-"), tooltip.get(1));
        assertEquals("Jam Resistant: true", tooltip.get(2));

        assertEquals(1, host.command("/radio say secret"));
        assertEquals("[RADIO CH 3] Player: secret", await(host, listener).text());
        // On channel 4 the channel-3 key no longer lets say through, so it returns 0.
        host.command("/radio channel 4");
        assertEquals(0, host.command("/radio say elsewhere"));
    }

    @Test
    void blankKeyShowsUnprogrammed() {
        TestHost.start();
        assertEquals(List.of("Channel: unprogrammed", "Key: unset", "Jam Resistant: false"),
                TestHost.tooltip(new ItemStack(ModItems.ENCRYPTION_KEY.get())));
    }

    /**
     * ticks is the tick on which the first new message arrived, counted from 1, or -1 if none
     * came; text is that message.
     */
    private record Heard(int ticks, String text) {
    }

    /** Ticks (up to 40) until the listener is sent something; -1 if nothing came. */
    private static Heard await(TestHost host, ServerPlayer listener) {
        // Only messages arriving after this size count, so anything the listener already had is
        // ignored.
        int before = listener.messages.size();
        for (int tick = 1; tick <= 40; tick++) {
            host.tick(1);
            if (listener.messages.size() > before) {
                return new Heard(tick, listener.messages.get(before).getString());
            }
        }
        return new Heard(-1, "");
    }

    private static long garbled(Heard heard) {
        // Jamming replaces characters with '#', so counting them measures the garbling.
        return heard.text().chars().filter(c -> c == '#').count();
    }

    private static ServerPlayer joinAt(TestHost host, String name, Vec3 position) {
        // Radio reach depends on where players stand, so each joined player is moved to the given
        // position.
        ServerPlayer player = host.join(name, 2);
        player.setPos(position);
        return player;
    }
}
