// Stand-in for the host (NeoForge): the ids of the loaded mods.
package net.neoforged.fml;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return ModLoader.getMods().stream().anyMatch(mod -> mod.getModId().equals(modId));
    }
}
