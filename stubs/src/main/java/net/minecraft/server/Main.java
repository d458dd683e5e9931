// Stand-in for the host (Minecraft): a console dedicated server that loads the mod, joins one player and runs typed lines as that player's commands.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

public final class Main {
    private Main() {
    }

    /**
     * Loads the mod (once per process) as the given side and starts a server in the directory.
     */
    public static MinecraftServer startServer(Dist dist, Path serverDirectory) {
        ModLoader.loadMods(dist);
        return new MinecraftServer(serverDirectory).start();
    }

    public static ServerPlayer joinPlayer(MinecraftServer server, String name, int permissionLevel) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
        player.setPermissionLevel(permissionLevel);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /**
     * Unlike the game's Main, which parses launch options and runs a real dedicated server, this
     * reads console lines as one player's commands, runs 20 ticks after each and prints that
     * player's new messages.
     */
    public static void main(String[] args) throws IOException {
        MinecraftServer server = startServer(Dist.DEDICATED_SERVER, Path.of("."));
        ServerPlayer player = joinPlayer(server, "Player", 2);
        System.out.println("Player joined. Type commands (a leading / is optional); 'stop' ends the server.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        int shown = 0;
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (line.isBlank()) {
                continue;
            }
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.trim());
            for (int tick = 0; tick < 20; tick++) {
                server.tickServer();
            }
            List<Component> received = player.messages;
            for (; shown < received.size(); shown++) {
                System.out.println(received.get(shown).getString());
            }
        }
        server.stopServer();
        System.out.println("Server stopped.");
    }
}
