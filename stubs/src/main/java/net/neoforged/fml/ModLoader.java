// Stand-in for the host (NeoForge): finds the @Mod class beside META-INF/neoforge.mods.toml, constructs it and runs the loading events.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Reads only the first META-INF/neoforge.mods.toml on the class path and the classes beside it,
 * whereas NeoForge's loader discovers every mod file.
 */
public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final List<ModContainer> MODS = new ArrayList<>();

    private ModLoader() {
    }

    public static List<ModContainer> getMods() {
        return MODS;
    }

    /**
     * Loads the mod once per process, as the game's loader does at start-up: constructs its @Mod
     * class with a mod bus, registers its client subscribers on a client, then posts the registry,
     * payload and (on a client) renderer and screen events on the mod bus.
     */
    public static synchronized void loadMods(Dist dist) {
        if (!MODS.isEmpty()) {
            return;
        }
        FMLEnvironment.dist = dist;
        // Vanilla content registers before any mod, as the game's bootstrap does.
        Items.AIR.getClass();
        EntityType.PLAYER.getClass();
        try {
            URL toml = ModLoader.class.getClassLoader().getResource(MODS_TOML);
            if (toml == null) {
                throw new IllegalStateException("No " + MODS_TOML + " on the class path");
            }
            List<String> modIds = readModIds(toml);
            List<Class<?>> classes = scanClasses(Path.of(toml.toURI()).getParent().getParent());
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null) {
                    if (!modIds.contains(mod.value())) {
                        throw new IllegalStateException("@Mod(\"" + mod.value() + "\") is not declared in " + MODS_TOML);
                    }
                    MODS.add(construct(type, mod.value(), classes, dist));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException | ReflectiveOperationException exception) {
            throw new IllegalStateException("Mod loading failed", exception);
        }
        BuiltInRegistries.REGISTRATION_ORDER.forEach(registry -> postToMods(new RegisterEvent(registry)));
        postToMods(new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) {
            postToMods(new EntityRenderersEvent.RegisterLayerDefinitions());
            postToMods(new EntityRenderersEvent.RegisterRenderers());
            postToMods(new RegisterMenuScreensEvent());
        }
    }

    /**
     * Reads each loaded mod's server config from "modid-server.toml" in the given folder.
     */
    public static void loadServerConfigs(Path configDirectory) {
        for (ModContainer mod : MODS) {
            var spec = mod.getConfigs().get(ModConfig.Type.SERVER);
            if (spec != null) {
                spec.load(configDirectory.resolve(mod.getModId() + "-server.toml"));
            }
        }
    }

    private static ModContainer construct(Class<?> modClass, String modId, List<Class<?>> classes, Dist dist) throws ReflectiveOperationException {
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId, modBus);
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // Only mod-bus subscribers are registered here; NeoForge's loader also puts game-bus
            // subscribers on NeoForge.EVENT_BUS.
            if (subscriber != null && subscriber.bus() == EventBusSubscriber.Bus.MOD && subscriber.modid().equals(modId)
                    && Arrays.asList(subscriber.value()).contains(dist)) {
                modBus.register(type);
            }
        }
        for (Constructor<?> constructor : modClass.getConstructors()) {
            // Any parameter that is neither IEventBus nor ModContainer is handed the Dist, whereas
            // NeoForge rejects unsupported constructor parameter types with an error.
            Object[] arguments = Arrays.stream(constructor.getParameterTypes())
                    .map(parameter -> parameter == IEventBus.class ? modBus : parameter == ModContainer.class ? container : dist)
                    .toArray();
            constructor.newInstance(arguments);
            return container;
        }
        throw new IllegalStateException(modClass + " has no public constructor");
    }

    private static List<String> readModIds(URL toml) throws IOException {
        try (InputStream in = toml.openStream()) {
            // Only the [[mods]] entries; the dependency entries that follow name other mods.
            String mods = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\[\\[dependencies")[0];
            Matcher matcher = MOD_ID.matcher(mods);
            List<String> ids = new ArrayList<>();
            while (matcher.find()) {
                ids.add(matcher.group(1));
            }
            return ids;
        }
    }

    private static List<Class<?>> scanClasses(Path root) throws IOException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String relative = root.relativize(file).toString();
                String name = relative.substring(0, relative.length() - ".class".length()).replace(file.getFileSystem().getSeparator(), ".");
                if (!name.endsWith("module-info")) {
                    // Every class file found is loaded, though not initialised; NeoForge instead
                    // reads annotations from bytecode without loading classes.
                    classes.add(Class.forName(name, false, ModLoader.class.getClassLoader()));
                }
            }
        }
        return classes;
    }

    private static void postToMods(Event event) {
        MODS.forEach(mod -> mod.getEventBus().post(event));
    }
}
