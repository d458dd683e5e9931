/*
 * Checks the mod's role, action and claim rules through chat commands on a fresh server per test,
 * run as the level-2 "Player", as an extra joined player or as the console. Each command's int
 * result is compared along with the last chat line, and "/warfare audit tail" reads back the audit
 * entries that grants, revokes and refusals leave. BackendServerConfig.ENABLE_ROLE_SECURITY and
 * ClaimsCompatHooks are set directly between commands to switch which rules apply.
 */
package com.evsania.evsania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.security.ClaimsCompatHooks;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class SecurityTest {
    @Test
    void warfareRolesCheckAndAuditTail() {
        TestHost host = TestHost.start();

        // A successful grant returns 1 and echoes the role in lower case.
        assertEquals(1, host.command("/warfare role grant Player commander"));
        assertEquals("Granted role commander to Player", host.lastMessage());
        host.command("/warfare role grant Player pilot");
        // list returns how many roles the player holds: commander and pilot, so 2.
        assertEquals(2, host.command("/warfare role list"));
        assertEquals("Player roles: commander, pilot", host.lastMessage());
        assertEquals(1, host.command("/warfare check orbital_strike"));
        assertEquals("Action orbital_strike allowed=true required_roles=[COMMANDER]", host.lastMessage());

        assertEquals(1, host.command("/warfare role revoke Player pilot"));
        assertEquals("Revoked role pilot from Player", host.lastMessage());
        // The console names the player; only commander is left after the revoke, so 1.
        assertEquals(1, host.console("/warfare role list Player"));
        assertEquals(0, host.command("/warfare role list Nobody"));
        // The last two audit entries are the pilot grant and revoke, so the allowed check and both
        // lists in between left no entry.
        assertEquals(2, host.command("/warfare audit tail 2"));
        List<String> messages = host.messages();
        String uuid = host.player.getUUID().toString();
        // Actor and target are the same UUID because Player granted the role to itself; the audit
        // writes the role in upper case.
        assertTrue(messages.get(messages.size() - 2).contains("action=role_grant actor=" + uuid + " details=player=" + uuid + " role=PILOT"));
        assertTrue(messages.get(messages.size() - 1).contains("action=role_revoke actor=" + uuid + " details=player=" + uuid + " role=PILOT"));
    }

    @Test
    void roleSecurityDeniesWithoutRoleAllowsWithOneAndAudits() {
        TestHost host = TestHost.start();
        // With role security on, Player, who holds no roles on this fresh server, is refused.
        BackendServerConfig.ENABLE_ROLE_SECURITY.set(true);

        assertEquals(0, host.command("/warfare check orbital_strike"));
        assertEquals("Action orbital_strike allowed=false required_roles=[COMMANDER]", host.lastMessage());
        host.command("/warfare audit tail 1");
        // A refusal is audited with the action's upper-case name and reason missing_role.
        assertTrue(host.lastMessage().endsWith("action=auth_denied actor=" + host.player.getUUID()
                + " details=action=ORBITAL_STRIKE reason=missing_role"), host.lastMessage());
        // POI registration goes through the same gate and gives one message for role and claim
        // refusals.
        assertEquals(0, host.command("/poi register fob Denied"));
        assertEquals("POI register denied by role/claims policy.", host.lastMessage());

        host.command("/warfare role grant Player analyst");
        // Analyst is enough for POI registration but not for orbital_strike, which needs
        // COMMANDER.
        assertEquals(1, host.command("/poi register fob Allowed"));
        assertEquals(0, host.command("/warfare check orbital_strike"));

        BackendServerConfig.ENABLE_ROLE_SECURITY.set(false);
        assertEquals(1, host.command("/warfare check orbital_strike"));
    }

    @Test
    void adminsAndInfinitePlayersBypassRoleSecurity() {
        TestHost host = TestHost.start();
        BackendServerConfig.ENABLE_ROLE_SECURITY.set(true);
        ServerPlayer admin = host.join("Admin", 4);

        // The level-4 player passes without any role, while Player is refused until infinite mode
        // is on and again after it is off.
        assertEquals(1, host.command(admin, "/warfare check defense_manual_intercept"));
        assertEquals(0, host.command("/warfare check defense_manual_intercept"));
        host.command("/backend infinite on");
        assertEquals(1, host.command("/warfare check defense_manual_intercept"));
        host.command("/backend infinite off");
        assertEquals(0, host.command("/warfare check defense_manual_intercept"));
    }

    @Test
    void claimHooksDenyEvenWithRoleSecurityOff() {
        TestHost host = TestHost.start();
        ServerPlayer admin = host.join("HookAdmin", 4);
        try {
            ClaimsCompatHooks.registerHook("test:allow", (player, level, pos) -> true);
            // Refuses any position with x of 1000 or more; one refusing hook outweighs the
            // allowing one.
            ClaimsCompatHooks.registerHook("test:deny", (player, level, pos) -> pos.getX() < 1000);
            host.player.setPos(2000, 0, 0);
            assertEquals(0, host.command("/poi register fob Claimed"));
            assertEquals("POI register denied by role/claims policy.", host.lastMessage());
            host.command("/warfare audit tail 1");
            // A claim refusal is audited under POI_MANAGE with reason claims_denied.
            assertTrue(host.lastMessage().endsWith("details=action=POI_MANAGE reason=claims_denied"), host.lastMessage());
            admin.setPos(2000, 0, 0);
            // The level-4 player registers at the same refused spot, so claim hooks don't bind it.
            assertEquals(1, host.command(admin, "/poi register fob AdminSite"));

            host.player.setPos(0, 0, 0);
            assertEquals(1, host.command("/poi register fob Open"));
            // Registering under an existing key replaces that hook; a hook that throws counts as a
            // refusal.
            ClaimsCompatHooks.registerHook("test:deny", (player, level, pos) -> {
                throw new IllegalStateException("claims mod failed");
            });
            assertEquals(0, host.command("/warfare check poi_manage"));
        } finally {
            // Puts an allowing hook under the same key, so a failed assertion can't leave a
            // refusing or throwing hook behind for later tests.
            ClaimsCompatHooks.registerHook("test:deny", (player, level, pos) -> true);
        }
        assertEquals(1, host.command("/warfare check poi_manage"));
    }

    @Test
    void roleAndActionNamesMatchAnyCaseAndFallBack() {
        TestHost host = TestHost.start();

        host.command("/warfare role grant Player DeFeNdEr");
        assertEquals("Granted role defender to Player", host.lastMessage());
        // An unknown role name falls back to operator.
        host.command("/warfare role grant Player wizard");
        assertEquals("Granted role operator to Player", host.lastMessage());
        assertEquals(2, host.command("/warfare role list"));
        assertEquals("Player roles: defender, operator", host.lastMessage());

        // Action names match in any case; aam_launch accepts OPERATOR or PILOT.
        host.command("/warfare check AAM_Launch");
        assertEquals("Action aam_launch allowed=true required_roles=[OPERATOR, PILOT]", host.lastMessage());
        host.command("/warfare check launch_everything");
        // An unknown action falls back to terminal_control.
        assertTrue(host.lastMessage().startsWith("Action terminal_control allowed=true"), host.lastMessage());
    }
}
