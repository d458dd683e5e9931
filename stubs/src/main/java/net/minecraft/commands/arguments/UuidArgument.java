// Stand-in for the host (Minecraft): a UUID argument in its usual 8-4-4-4-12 hex form.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.UUID;

/**
 * Needs the full 8-4-4-4-12 form, stricter than Minecraft, which hands any hex-and-dash run to
 * UUID.fromString.
 */
public class UuidArgument implements ArgumentType<UUID> {
    private static final String FORM = "[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}";

    private UuidArgument() {
    }

    public static UuidArgument uuid() {
        return new UuidArgument();
    }

    public static UUID getUuid(CommandContext<?> context, String name) {
        return context.getArgument(name, UUID.class);
    }

    @Override
    public UUID parse(StringReader reader) throws CommandSyntaxException {
        String token = reader.readUnquotedString();
        if (!token.matches(FORM)) {
            throw new CommandSyntaxException("Invalid UUID: " + token);
        }
        return UUID.fromString(token);
    }
}
