/*
 * Tests EvsaNiaApi from an addon's side. The tests cover registering through a registrar callback,
 * the namespaced spec ids, the addonapi command output, the version, duplicate and failure rules,
 * hooks that change jamming, weather and radio results, and the config switch that turns the API
 * off. Each test starts a TestHost and uses its own addon ids and its own far-off spots. Counts
 * are read from registeredAddons() instead of being fixed, so the assertions hold whatever other
 * addons are already registered.
 */
package com.evsania.evsania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsania.evsania.api.EvsaNiaApi;
import com.evsania.evsania.api.model.CountermeasureSpec;
import com.evsania.evsania.api.model.MissileSpec;
import com.evsania.evsania.api.model.PoiSpec;
import com.evsania.evsania.api.model.WeaponSpec;
import com.evsania.evsania.api.hook.WeatherHook;
import com.evsania.evsania.api.hook.WeatherContext;
import com.evsania.evsania.compat.ProtoManlyWeatherCompat;
import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.ew.JammingRuntime;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class AddonApiTest {
    @Test
    void addonApiCommandShowsStatusAndLists() {
        TestHost host = TestHost.start();
        // Returns true when the callback has run and the addon is accepted. Each register call on
        // the registrar adds one spec under this addon.
        assertTrue(EvsaNiaApi.registerAddon("listaddon", 1, registrar -> {
            registrar.registerWeapon(new WeaponSpec("blaster", 8, 10));
            registrar.registerMissile(new MissileSpec("dart", "ir", 2.0F));
            registrar.registerCountermeasure(new CountermeasureSpec("smoke", "flare", 1.5F));
            registrar.registerPoiType(new PoiSpec("outpost", "Outpost", 1.1));
        }));

        // The status command returns 1 and prints two lines: the second-to-last holds the enabled
        // flag, the version and the addon count, and the last lists the capabilities.
        assertEquals(1, host.command("/addonapi status"));
        List<String> messages = host.messages();
        assertEquals("Addon API enabled=true version=1 addons=" + EvsaNiaApi.registeredAddons().size(), messages.get(messages.size() - 2));
        assertTrue(host.lastMessage().startsWith("Capabilities: weapons, missiles"), host.lastMessage());

        // Listing addons returns the number of registered addons as its result.
        assertEquals(EvsaNiaApi.registeredAddons().size(), host.command("/addonapi list addons"));
        assertTrue(host.lastMessage().contains("listaddon"), host.lastMessage());
        host.command("/addonapi list weapons");
        // Specs are listed as addon id, colon, spec name, such as listaddon:blaster.
        assertTrue(host.lastMessage().startsWith("Weapons: [") && host.lastMessage().contains("listaddon:blaster"), host.lastMessage());
        host.command("/addonapi list missiles");
        assertTrue(host.lastMessage().contains("listaddon:dart"), host.lastMessage());
        host.command("/addonapi list countermeasures");
        assertTrue(host.lastMessage().contains("listaddon:smoke"), host.lastMessage());
        host.command("/addonapi list pois");
        assertTrue(host.lastMessage().startsWith("POI Types: [") && host.lastMessage().contains("listaddon:outpost"), host.lastMessage());

        // An unknown type returns 0 and prints the usage text with the accepted types.
        assertEquals(0, host.command("/addonapi list gadgets"));
        assertEquals("Unknown type. Use addons|weapons|missiles|countermeasures|pois", host.lastMessage());
    }

    @Test
    void registeredSpecsAreNamespacedAndHooksReachTheGame() {
        TestHost host = TestHost.start();
        Vec3 spot = new Vec3(9000.5, 70.0, 9000.5);
        boolean registered = EvsaNiaApi.registerAddon("foo", EvsaNiaApi.API_VERSION, registrar -> {
            registrar.registerWeapon(new WeaponSpec("gun", 8, 10));
            // A name that already contains a colon keeps its own namespace, so the test finds
            // bar:rifle and not foo:bar:rifle.
            registrar.registerWeapon(new WeaponSpec("bar:rifle", 6, 5));
            // The hook adds 1.5 only at this spot in the host level. No other source reaches this
            // spot, so interferenceAt returns exactly 1.5.
            registrar.addEwHook((context, value) -> context.level() == host.level() && context.position().equals(spot) ? value + 1.5F : value);
            registrar.addWeatherHook(new WeatherHook() {
                @Override
                public float modifyStorm(WeatherContext context, float storm) {
                    // Forces the storm factor for the host level to 0.5, whatever value it is
                    // given.
                    return context.level() == host.level() ? 0.5F : storm;
                }
            });
        });

        assertTrue(registered);
        assertTrue(EvsaNiaApi.registeredAddons().contains("foo"));
        assertEquals(new WeaponSpec("gun", 8, 10), EvsaNiaApi.weapons().get("foo:gun"));
        assertTrue(EvsaNiaApi.weapons().containsKey("bar:rifle"));
        assertFalse(EvsaNiaApi.weapons().containsKey("foo:bar:rifle"));
        assertEquals(1.5F, JammingRuntime.interferenceAt(host.level(), spot), 1e-6);
        assertEquals(0.5F, ProtoManlyWeatherCompat.stormFactor(host.level()), 1e-6);
    }

    @Test
    void versionMismatchDuplicateAndFailedCallbackRules() {
        TestHost.start();

        // Version 2 is refused here, while version 1 is accepted under the same id at the next
        // call but one. The refused attempt leaves no record.
        assertFalse(EvsaNiaApi.registerAddon("versioned", 2, registrar -> { }));
        assertFalse(EvsaNiaApi.registeredAddons().contains("versioned"));
        assertTrue(EvsaNiaApi.registerAddon("versioned", 1, registrar -> { }));
        // A second registration under an id already taken is refused, and the weapon from its
        // callback is not added.
        assertFalse(EvsaNiaApi.registerAddon("versioned", 1,
                registrar -> registrar.registerWeapon(new WeaponSpec("second", 1, 1))));
        assertFalse(EvsaNiaApi.weapons().containsKey("versioned:second"));

        // A callback that throws makes the registration fail and leaves the id unrecorded, which
        // is why flaky can register cleanly afterwards.
        assertFalse(EvsaNiaApi.registerAddon("flaky", 1, registrar -> {
            throw new IllegalStateException("not ready");
        }));
        assertFalse(EvsaNiaApi.registeredAddons().contains("flaky"));
        assertTrue(EvsaNiaApi.registerAddon("flaky", 1, registrar -> registrar.registerWeapon(new WeaponSpec("cannon", 9, 20))));
        assertTrue(EvsaNiaApi.weapons().containsKey("flaky:cannon"));
    }

    @Test
    void failingHookDoesNotStopTheOthers() {
        TestHost host = TestHost.start();
        ServerPlayer listener = host.join("Listener", 2);
        Vec3 spot = new Vec3(-7000.5, 70.0, -7000.5);
        assertTrue(EvsaNiaApi.registerAddon("hooks", 1, registrar -> {
            // The first radio hook and the first EW hook both throw. The assertions below show
            // that the hooks after them still run and apply their changes.
            registrar.addRadioHook((context, message) -> {
                throw new IllegalStateException("broken radio hook");
            });
            registrar.addRadioHook((context, message) -> context.sender() == host.player ? message + " [hooked]" : message);
            registrar.addEwHook((context, value) -> {
                throw new IllegalStateException("broken ew hook");
            });
            registrar.addEwHook((context, value) -> context.position().equals(spot) ? value + 1.0F : value);
        }));

        assertEquals(1, host.command("/radio say hello"));
        // Lets the radio message reach the listener before its last message is checked.
        host.tick(5);
        assertEquals("[RADIO CH 1] Player: hello [hooked]", TestHost.last(listener.messages));
        // Only the working EW hook adds to this spot, so the reading is 1.0.
        assertEquals(1.0F, JammingRuntime.interferenceAt(host.level(), spot), 1e-6);
    }

    @Test
    void disabledApiRefusesRegistrationAndSkipsHooks() {
        TestHost host = TestHost.start();
        Vec3 spot = new Vec3(-9000.5, 70.0, 9000.5);
        assertTrue(EvsaNiaApi.registerAddon("togglehook", 1, registrar ->
                registrar.addEwHook((context, value) -> context.position().equals(spot) ? value + 2.0F : value)));

        // With the switch off, new registrations are refused and hooks already registered are
        // skipped, so the 2.0 from togglehook disappears.
        BackendServerConfig.ENABLE_PUBLIC_ADDON_API.set(false);
        assertFalse(EvsaNiaApi.registerAddon("offaddon", 1, registrar -> registrar.registerWeapon(new WeaponSpec("gun", 1, 1))));
        assertFalse(EvsaNiaApi.weapons().containsKey("offaddon:gun"));
        assertEquals(0.0F, JammingRuntime.interferenceAt(host.level(), spot), 1e-6);
        host.command("/addonapi status");
        // The enabled flag is on the second-to-last line of the status output.
        assertTrue(host.messages().get(host.messages().size() - 2).startsWith("Addon API enabled=false"));

        // Turning the switch back on restores the hook's 2.0 without registering it again. The id
        // refused while the API was off can then be registered.
        BackendServerConfig.ENABLE_PUBLIC_ADDON_API.set(true);
        assertEquals(2.0F, JammingRuntime.interferenceAt(host.level(), spot), 1e-6);
        assertTrue(EvsaNiaApi.registerAddon("offaddon", 1, registrar -> { }));
    }
}
