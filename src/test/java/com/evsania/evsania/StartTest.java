/*
 * Runs the console server's Main.main with System.in fed a fixed script and System.out captured,
 * then checks the printed text.
 */
package com.evsania.evsania;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;

/** The README's start: the console server loads the mod and answers typed lines until "stop". */
class StartTest {
    @Test
    void consoleServerRunsTypedCommandsUntilStop() throws Exception {
        // Lines with and without a leading slash are both run, the line after "stop" must not be,
        // and the final empty element ends the script with a newline.
        String typed = String.join("\n", "backend status", "/poi register airbase Alpha", "poi list",
                "radio channel 7", "stop", "radio channel 9", "");
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(typed.getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            Main.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String printed = captured.toString(StandardCharsets.UTF_8);

        assertTrue(printed.contains("backend_enabled=true, authorized=true, infinite=false"), printed);
        // The id is matched as 36 hex digits and dashes, the UUID text form.
        assertTrue(printed.matches("(?s).*POI registered id=[0-9a-f-]{36} type=airbase name=Alpha\n.*"), printed);
        assertTrue(printed.matches("(?s).*POIs: 1\n[0-9a-f-]{36} \\[airbase] Alpha state=active owner=[0-9a-f-]{36} @ 0 0 0\n.*"), printed);
        assertTrue(printed.contains("Radio channel set to 7"), printed);
        // Nothing may be printed after the shutdown line.
        assertTrue(printed.endsWith("Server stopped.\n"), printed);
        assertFalse(printed.contains("Radio channel set to 9"), printed);
    }
}
