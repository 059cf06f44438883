// Stand-in for Minecraft 1.21.1's MinecraftServer: the server thread's task queue, registries, world folder and level name.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

import java.nio.file.Path;

public class MinecraftServer extends BlockableEventLoop {
    private final Path worldFolder;
    private final String levelName;

    /** The thread that constructs the server is its server thread. */
    public MinecraftServer(Path worldFolder, String levelName) {
        this.worldFolder = worldFolder;
        this.levelName = levelName;
    }

    public RegistryAccess registryAccess() {
        // Always empty here, unlike Minecraft, which returns the server's loaded registries.
        return RegistryAccess.EMPTY;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId()).normalize();
    }

    public WorldData getWorldData() {
        return () -> levelName;
    }
}
