// Stand-in for the host (Minecraft): registry lookups handed to saving code; nothing here needs them.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
