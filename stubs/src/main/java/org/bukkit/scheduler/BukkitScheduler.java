/* Stand-in for the Paper API (not Paper itself): only what the Dice plugin calls, as plain in-memory state. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;

/**
 * Sync tasks run on the tick clock that the server advances (a delay of 0 means the next tick);
 * async tasks run at once on other threads, and the server can wait for them.
 */
public class BukkitScheduler {
    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable body;
        final long period;
        long nextRun;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable body, long nextRun, long period) {
            this.id = id;
            this.owner = owner;
            this.body = body;
            this.nextRun = nextRun;
            this.period = period;
        }

        public int getTaskId() { return id; }
        public Plugin getOwner() { return owner; }
        public boolean isCancelled() { return cancelled; }
        public void cancel() { cancelTask(id); }
    }

    private final List<Task> tasks = new ArrayList<>();
    private final ConcurrentLinkedQueue<Future<?>> asyncRunning = new ConcurrentLinkedQueue<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Scheduler async");
        t.setDaemon(true);
        return t;
    });
    private int nextId = 1;
    private volatile long currentTick;

    public long getCurrentTick() { return currentTick; }

    /**
     * Nothing checks that the plugin is enabled, where Bukkit throws IllegalPluginAccessException
     * when a disabled plugin schedules a task.
     */
    private synchronized Task schedule(Plugin plugin, Runnable body, long delay, long period) {
        Task t = new Task(nextId++, plugin, body, currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, period); }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period).id;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        int id;
        synchronized (this) {
            id = nextId++;
        }
        Task t = new Task(id, plugin, task, -1, -1);
        asyncRunning.add(async.submit(() -> run(t)));
        return t;
    }

    public synchronized void cancelTask(int id) {
        for (Task t : tasks) if (t.id == id) t.cancelled = true;
        tasks.removeIf(t -> t.id == id);
    }

    public synchronized void cancelTasks(Plugin plugin) {
        for (Task t : tasks) if (t.owner == plugin) t.cancelled = true;
        tasks.removeIf(t -> t.owner == plugin);
    }

    /** Blocks until every async task, and any they started, has finished. */
    public void waitForAsync() {
        Future<?> f;
        while ((f = asyncRunning.poll()) != null) {
            try {
                f.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (ExecutionException e) {
                throw new IllegalStateException(e.getCause());
            }
        }
    }

    /** One tick: waits for async work, then runs the sync tasks that are due, in order. */
    public void tick() {
        waitForAsync();
        currentTick++;
        List<Task> due;
        synchronized (this) {
            due = new ArrayList<>();
            for (Task t : tasks) if (t.nextRun <= currentTick) due.add(t);
            due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            synchronized (this) {
                // A period of 0 runs the task once here, whereas Bukkit turns a period of 0 into 1
                // and repeats it every tick.
                if (t.period > 0) t.nextRun = currentTick + t.period;
                else tasks.remove(t);
            }
            run(t);
        }
    }

    private void run(Task t) {
        try {
            t.body.run();
        } catch (Throwable e) {
            t.owner.getLogger().log(Level.WARNING, "Task #" + t.id + " for " + t.owner.getName() + " generated an exception", e);
        }
    }

    public void shutdown() {
        waitForAsync();
        async.shutdown();
    }
}
