// Stand-in for Forge's mod loading: starts every mod whose META-INF/mods.toml is on the class path.
package net.minecraftforge.fml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

public final class ModLoader {
    /**
     * Finds only a modId = "..." at a line start, without parsing TOML; Forge reads each [[mods]]
     * table.
     */
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);

    private static boolean loaded;

    private ModLoader() {
    }

    /**
     * Once per JVM: every modId of every mods.toml becomes loaded; then for each one, the class annotated
     * with @Mod(thatId) in the same class-path entry is constructed, and that entry's classes annotated
     * with @Mod.EventBusSubscriber(modid = thatId, bus = FORGE) are registered on the event bus.
     */
    public static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            ClassLoader loader = ModLoader.class.getClassLoader();
            Map<String, List<Class<?>>> mods = new LinkedHashMap<>();
            for (URL toml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                List<Class<?>> classes = classesBeside(toml, loader);
                try (InputStream in = toml.openStream()) {
                    Matcher ids = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    while (ids.find()) {
                        mods.put(ids.group(1), classes);
                    }
                }
            }
            ModList.get().loaded.addAll(mods.keySet());
            for (Map.Entry<String, List<Class<?>>> mod : mods.entrySet()) {
                start(mod.getKey(), mod.getValue());
            }
        } catch (IOException | URISyntaxException | ReflectiveOperationException ex) {
            throw new IllegalStateException("Mod loading failed", ex);
        }
    }

    private static void start(String modId, List<Class<?>> classes) throws ReflectiveOperationException {
        Class<?> main = classes.stream()
                .filter(type -> type.isAnnotationPresent(Mod.class) && type.getAnnotation(Mod.class).value().equals(modId))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class for " + modId));
        main.getConstructor().newInstance();
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // MOD-bus subscribers are skipped here, while Forge registers them on the mod's own
            // event bus and posts lifecycle events there.
            if (subscriber != null && subscriber.modid().equals(modId)
                    && subscriber.bus() == Mod.EventBusSubscriber.Bus.FORGE) {
                MinecraftForge.EVENT_BUS.register(type);
            }
        }
    }

    /** The classes of the folder or jar that holds the mods.toml. */
    private static List<Class<?>> classesBeside(URL toml, ClassLoader loader)
            throws IOException, URISyntaxException, ClassNotFoundException {
        String location = toml.toString();
        List<String> files;
        if (location.startsWith("jar:")) {
            try (JarFile jar = new JarFile(new File(new URI(location.substring(4, location.indexOf("!/")))))) {
                files = jar.stream().map(entry -> entry.getName()).toList();
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> walk = Files.walk(root)) {
                files = walk.map(file -> root.relativize(file).toString().replace(File.separatorChar, '/')).toList();
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String file : files) {
            if (file.endsWith(".class") && !file.endsWith("-info.class")) {
                classes.add(Class.forName(file.substring(0, file.length() - 6).replace('/', '.'), false, loader));
            }
        }
        return classes;
    }
}
