package com.evsania.evsania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BootTest {
    @Test
    void playerBackendStatusAnswersThroughTheLoadedMod() {
        TestHost host = TestHost.start();

        assertEquals(1, host.command("/backend status"));
        assertTrue(host.lastMessage().startsWith("backend_enabled=true, authorized=true, infinite=false"), host.lastMessage());
    }
}
