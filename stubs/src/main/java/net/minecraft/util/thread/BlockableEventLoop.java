// Stand-in for Minecraft 1.21.1's BlockableEventLoop: the task queue that the client and the server share.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BlockableEventLoop {
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();

    /** On the thread that made the loop the task runs at once; from other threads it waits for runPendingTasks(). */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    /** Stand-in only: the game runs the tasks other threads handed over. */
    public void runPendingTasks() {
        Runnable task;
        while ((task = pendingTasks.poll()) != null) {
            task.run();
        }
    }
}
