// Stand-in for a Paper/Bukkit server (not the real one): the console server that runs Plugin1.
package org.obvebex.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs tasks by the tick: sync ones on the console's thread, async ones on a thread of their own.
 * A tick ends once the async tasks that fell due in it have finished.
 */
final class Scheduler implements BukkitScheduler {
    private final PriorityQueue<Task> queue =
            new PriorityQueue<>(Comparator.comparingLong((Task task) -> task.due).thenComparingInt(Task::getTaskId));
    private final ExecutorService asyncThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Stand-in async task");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;
    private int lastId;

    private final class Task implements BukkitTask {
        private final int id = ++lastId;
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private final boolean async;
        private long due;

        private Task(Plugin plugin, Runnable runnable, long delay, long period, boolean async) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
            this.async = async;
            this.due = currentTick + Math.max(1, delay);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        private void run() {
            try {
                runnable.run();
            } catch (Throwable e) {
                plugin.getLogger().log(Level.WARNING, "Plugin " + plugin.getName()
                        + " generated an exception while executing task " + id, e);
            }
        }
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period, boolean async) {
        Task scheduled = new Task(plugin, task, delay, period, async);
        queue.add(scheduled);
        return scheduled;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0, false);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0, false);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period), false);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period), true);
    }

    /** Advances the clock one tick and runs what falls due. */
    void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            while (!queue.isEmpty() && queue.peek().due <= currentTick) {
                Task task = queue.poll();
                due.add(task);
                if (task.period > 0) {
                    task.due += task.period;
                    queue.add(task);
                }
            }
        }
        for (Task task : due) {
            if (!task.async) {
                task.run();
                continue;
            }
            try {
                // Unlike Bukkit, whose async tasks run on a pool alongside the main thread, each
                // async task here runs on the one daemon thread while the ticking thread waits for
                // it to end, so async tasks never overlap each other or the sync tasks.
                asyncThread.submit(task::run).get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    void shutdown() {
        asyncThread.shutdownNow();
    }
}
