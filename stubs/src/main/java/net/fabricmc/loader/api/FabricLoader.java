// Stand-in for Fabric Loader's FabricLoader: the game and config folders (under the process's working folder)
// and the two mods there are: "cobblemon" (the stand-in jar or classes folder, with Cobblemon's data) and
// "cobblemon_home" (wherever fabric.mod.json is). Only the members HOME calls.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of("").toAbsolutePath();
    }

    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    public Optional<ModContainer> getModContainer(String id) {
        try {
            URI where;
            // Only these two ids resolve, by where files lie; Fabric Loader finds any loaded mod
            // by the id in its metadata.
            if (id.equals("cobblemon")) {
                where = FabricLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI();
            } else if (id.equals("cobblemon_home")) {
                URL json = FabricLoader.class.getClassLoader().getResource("fabric.mod.json");
                if (json == null) {
                    return Optional.empty();
                }
                String text = json.toString();
                where = URI.create(text.startsWith("jar:") ? text.substring(4, text.indexOf("!/"))
                    : text.substring(0, text.length() - "fabric.mod.json".length()));
            } else {
                return Optional.empty();
            }
            return Optional.of(new ModContainer(rootOf(where)));
        } catch (IOException | URISyntaxException e) {
            // Fabric Loader's lookup reads no files and does not throw; this opens the mod on each
            // call.
            throw new IllegalStateException("Cannot open mod " + id, e);
        }
    }

    private static Path rootOf(URI location) throws IOException {
        Path path = Path.of(location);
        if (Files.isDirectory(path)) {
            return path;
        }
        URI jar = URI.create("jar:" + path.toUri());
        try {
            return FileSystems.newFileSystem(jar, Map.of()).getPath("/");
        } catch (FileSystemAlreadyExistsException e) {
            return FileSystems.getFileSystem(jar).getPath("/");
        }
    }
}
