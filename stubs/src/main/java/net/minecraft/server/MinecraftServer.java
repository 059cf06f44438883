// Stand-in for Minecraft 1.21.1's MinecraftServer: the server thread's task queue, registries, world folder and level name.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MinecraftServer {
    private final Path worldFolder;
    private final String levelName;
    private final Thread serverThread = Thread.currentThread();
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();

    /** The thread that constructs the server is its server thread. */
    public MinecraftServer(Path worldFolder, String levelName) {
        this.worldFolder = worldFolder;
        this.levelName = levelName;
    }

    /** On the server thread the task runs at once; from other threads it waits for runPendingTasks(). */
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    /** Runs the queued tasks (the game calls it on the server thread). */
    public void runPendingTasks() {
        Runnable task;
        while ((task = pendingTasks.poll()) != null) {
            task.run();
        }
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId()).normalize();
    }

    public WorldData getWorldData() {
        return () -> levelName;
    }
}
