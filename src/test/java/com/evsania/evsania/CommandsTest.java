/*
 * Runs the /backend, /replay and /poi commands as a player through host.command, and as the server
 * through host.console. Each test checks the returned count and the last message sent. Server
 * config values are switched on the fly to test refusals, and are set back where later tests in a
 * class expect them. The POI tests clear PoiRuntime's static state first, so lists and counts see
 * only their own registrations.
 */
package com.evsania.evsania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.poi.PoiRuntime;
import com.evsania.evsania.poi.StrategicDomain;
import com.evsania.evsania.registry.ModItems;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class CommandsTest {
    @Test
    void giveAddsModItemsAndRefusesUnknown() {
        TestHost host = TestHost.start();

        // Success returns 1, and the uppercase item name is shown as a lowercase id in the evsania
        // namespace.
        assertEquals(1, host.command("/backend give CIRCUIT_CARTRIDGE 70"));
        assertEquals("Given 70x evsania:circuit_cartridge.", host.lastMessage());
        assertEquals(70, TestHost.count(host.player, ModItems.CIRCUIT_CARTRIDGE.get()));

        // give all returns the number of item types given, which must equal the number of registry
        // ids in the evsania namespace.
        int types = host.command("/backend give all");
        long modTypes = BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("evsania")).count();
        assertEquals(modTypes, types);
        assertEquals("Given 1x of each mod item (" + types + " total types).", host.lastMessage());
        assertEquals(1, TestHost.count(host.player, ModItems.PULSE_RIFLE.get()));
        assertEquals(1, TestHost.count(host.player, ModItems.ORBITAL_CANNON_UPLINK.get()));

        // An unknown name returns 0 and names the full namespaced id it looked up.
        assertEquals(0, host.command("/backend give no_such_item"));
        assertEquals("Unknown mod item: evsania:no_such_item", host.lastMessage());
        // The console has no inventory, so give is refused with a player-only message.
        assertEquals(0, host.console("/backend give pulse_rifle"));
        assertEquals("This command can only be used by a player.", TestHost.last(host.server.consoleMessages));

        BackendServerConfig.BACKEND_ENABLED.set(false);
        assertEquals(0, host.command("/backend give pulse_rifle"));
        assertEquals(0, host.command("/backend give all"));
        assertEquals("Backend is globally disabled by server config.", host.lastMessage());
        BackendServerConfig.BACKEND_ENABLED.set(true);
        // The single pulse rifle is the one from give all, which shows that the give made while
        // the backend was disabled added nothing.
        assertEquals(1, TestHost.count(host.player, ModItems.PULSE_RIFLE.get()));
    }

    @Test
    void infiniteIsPerPlayerAndRefusedFromConsoleOrWhenDisabled() {
        TestHost host = TestHost.start();

        assertEquals(1, host.command("/backend infinite on"));
        assertEquals("Backend infinite mode: ON", host.lastMessage());
        host.command("/backend status");
        assertTrue(host.lastMessage().contains("infinite=true"), host.lastMessage());
        assertEquals(1, host.command("/backend infinite off"));
        host.command("/backend status");
        assertTrue(host.lastMessage().contains("infinite=false"), host.lastMessage());

        // The console cannot toggle infinite mode, for the same player-only reason as give.
        assertEquals(0, host.console("/backend infinite on"));
        assertEquals("This command can only be used by a player.", TestHost.last(host.server.consoleMessages));

        BackendServerConfig.BACKEND_ENABLED.set(false);
        assertEquals(0, host.command("/backend infinite on"));
        assertEquals("Backend is globally disabled by server config.", host.lastMessage());
        BackendServerConfig.BACKEND_ENABLED.set(true);
        // The refused toggle left the mode off.
        host.command("/backend status");
        assertTrue(host.lastMessage().contains("infinite=false"), host.lastMessage());
    }

    @Test
    void statusHasPlayerAndConsoleViews() {
        TestHost host = TestHost.start();
        // TNT infinity is turned off only to show that status reads the live config value.
        BackendServerConfig.INFINITE_TNT_ENABLED.set(false);

        assertEquals(1, host.command("/backend status"));
        assertEquals("backend_enabled=true, authorized=true, infinite=false, infinite_tnt_enabled=false, "
                + "infinite_redstone_enabled=true", host.lastMessage());
        // The console view leaves out the two fields that belong to a player, authorized and
        // infinite.
        assertEquals(1, host.console("/backend status"));
        assertEquals("backend_enabled=true, infinite_tnt_enabled=false, infinite_redstone_enabled=true", TestHost.last(host.server.consoleMessages));
    }

    @Test
    void replayCommandsDriveTheCallersSession() {
        TestHost host = TestHost.start();
        ServerPlayer viewer = host.join("ReplayViewer", 2);
        UUID source = UUID.randomUUID();

        // Speed 3 over two ticks of play moves the cursor to 2 × 3 = 6. The frame is none because
        // nothing was recorded for the random source.
        assertEquals(1, host.command(viewer, "/replay speed 3"));
        assertEquals(1, host.command(viewer, "/replay mode drone"));
        assertEquals(1, host.command(viewer, "/replay source " + source));
        assertEquals(1, host.command(viewer, "/replay play"));
        host.tick(2);
        assertEquals(1, host.command(viewer, "/replay status"));
        assertEquals("playing=true, speed=3.0, cursor=6, mode=DRONE_POV, source=" + source + ", frame=none", TestHost.last(viewer.messages));

        host.command(viewer, "/replay pause");
        host.command(viewer, "/replay mode free");
        host.command(viewer, "/replay clear_source");
        // Paused, the cursor stays at 6 through two more ticks. Free mode shows as FREE_CAM, and
        // clear_source resets the source to null.
        host.tick(2);
        host.command(viewer, "/replay status");
        assertEquals("playing=false, speed=3.0, cursor=6, mode=FREE_CAM, source=null, frame=none", TestHost.last(viewer.messages));
        // Replay sessions belong to players, so the console gets 0 and the message "Player
        // required."
        assertEquals(0, host.console("/replay status"));
        assertEquals("Player required.", TestHost.last(host.server.consoleMessages));
    }

    @Test
    void replaySpeedOutOfRangeIsRejectedAndScrubClampsAtZero() {
        TestHost host = TestHost.start();
        ServerPlayer viewer = host.join("ReplayClamp", 2);

        // A speed of 25 is refused with a message that names the 20.0 limit. A speed of 0.05 is
        // also refused, so the speed stays at 1.0.
        assertEquals(0, host.command(viewer, "/replay speed 25"));
        assertTrue(TestHost.last(viewer.messages).contains("20.0"), TestHost.last(viewer.messages));
        assertEquals(0, host.command(viewer, "/replay speed 0.05"));
        // A scrub of 40 and then -15 leaves the cursor at 25.
        assertEquals(1, host.command(viewer, "/replay scrub 40"));
        assertEquals(1, host.command(viewer, "/replay scrub -15"));
        host.command(viewer, "/replay status");
        assertTrue(TestHost.last(viewer.messages).startsWith("playing=false, speed=1.0, cursor=25, mode=TACTICAL_TOPDOWN"), TestHost.last(viewer.messages));
        // Scrubbing -100 from 25 stops at 0 instead of going to -75.
        assertEquals(1, host.command(viewer, "/replay scrub -100"));
        host.command(viewer, "/replay status");
        assertTrue(TestHost.last(viewer.messages).contains("cursor=0,"), TestHost.last(viewer.messages));
    }

    private static UUID registeredId(String message) {
        // Cuts out the text between the fixed prefix and " type=", which is the id.
        return UUID.fromString(message.substring("POI registered id=".length(), message.indexOf(" type=")));
    }

    @Test
    void poiRegisterClaimStateListAndUnknownId() {
        TestHost host = TestHost.start();
        PoiRuntime.clearAll();
        ServerPlayer rival = host.join("Rival", 2);

        // RADAR_SITE is stored as radar_site, and the remaining words become the name.
        assertEquals(1, host.command("/poi register RADAR_SITE North Ridge"));
        assertTrue(host.lastMessage().endsWith(" type=radar_site name=North Ridge"), host.lastMessage());
        UUID id = registeredId(host.lastMessage());
        // "castle" gives a POI of type fob with the name unnamed.
        host.command("/poi register castle");
        assertTrue(host.lastMessage().endsWith(" type=fob name=unnamed"), host.lastMessage());

        assertEquals(1, host.command(rival, "/poi claim " + id));
        assertEquals("POI claimed: " + id, TestHost.last(rival.messages));
        assertEquals(1, host.command("/poi state " + id + " CONTESTED"));
        // list returns how many POIs it printed: here 2. The line for the first one shows its
        // lowercase state, its rival owner and the registrant's position of 0 0 0.
        assertEquals(2, host.command("/poi list"));
        assertTrue(host.messages().contains(id + " [radar_site] North Ridge state=contested owner=" + rival.getUUID() + " @ 0 0 0"),
                host.messages().toString());

        UUID unknown = UUID.randomUUID();
        assertEquals(0, host.command("/poi claim " + unknown));
        assertEquals("POI not found: " + unknown, host.lastMessage());
        // Setting the state of an unknown id fails with the same not-found message as a claim.
        assertEquals(0, host.command("/poi state " + unknown + " lost"));
        assertEquals("POI not found: " + unknown, host.lastMessage());
    }

    @Test
    void discoverFindsPoisWithinRadiusOnce() {
        TestHost host = TestHost.start();
        PoiRuntime.clearAll();
        // Near is registered at the origin. Far is registered after the registrant moves 300
        // blocks along x.
        host.command("/poi register airbase Near");
        host.player.setPos(300, 0, 0);
        host.command("/poi register silo Far");
        ServerPlayer scout = host.join("Scout", 2);

        assertEquals(1, host.command(scout, "/poi discover"));
        assertEquals("Discovered 1 POI(s) via local ISR sweep.", TestHost.last(scout.messages));
        // A POI found once is not counted again by a later sweep.
        assertEquals(1, host.command(scout, "/poi discover"));
        assertEquals("No new POIs discovered.", TestHost.last(scout.messages));

        // A radius of 400 reaches Far, 300 blocks away, on the next sweep.
        BackendServerConfig.POI_DISCOVERY_RADIUS.set(400);
        assertEquals(1, host.command(scout, "/poi discover"));
        assertEquals("Discovered 1 POI(s) via local ISR sweep.", TestHost.last(scout.messages));
    }

    @Test
    void radarSiteRaisesDefenseModifierForOwnerAndDiscoverer() {
        TestHost host = TestHost.start();
        PoiRuntime.clearAll();
        host.command("/poi register radar_site Radar");
        ServerPlayer scout = host.join("RadarScout", 2);
        scout.setPos(0, 0, 100);

        // For its owner, the site gives 1.24 at its own position and 1.12 at 256 blocks away, half
        // the bonus.
        assertEquals(1.24, PoiRuntime.strategicModifier(host.level(), BlockPos.ZERO, StrategicDomain.DEFENSE, host.player.getUUID()), 1e-9);
        assertEquals(1.12, PoiRuntime.strategicModifier(host.level(), new BlockPos(256, 0, 0), StrategicDomain.DEFENSE, host.player.getUUID()), 1e-3);
        // A player who has not discovered the site gets no bonus, 1.0.
        assertEquals(1.0, PoiRuntime.strategicModifier(host.level(), BlockPos.ZERO, StrategicDomain.DEFENSE, scout.getUUID()), 1e-9);

        host.command(scout, "/poi discover");
        // Once the scout discovers the site, it gets the same 1.24 defense bonus as the owner,
        // plus 1.05 for air combat.
        assertEquals(1.24, PoiRuntime.strategicModifier(host.level(), BlockPos.ZERO, StrategicDomain.DEFENSE, scout.getUUID()), 1e-9);
        assertEquals(1.05, PoiRuntime.strategicModifier(host.level(), BlockPos.ZERO, StrategicDomain.AIR_COMBAT, scout.getUUID()), 1e-9);
    }
}
