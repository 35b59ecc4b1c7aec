// Stand-in for Paper's API: runs tasks on the stand-in server's main thread, counted in ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static final class Task {
        final Runnable runnable;
        final long period;
        long due;

        Task(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    public synchronized void runTask(JavaPlugin plugin, Runnable task) {
        tasks.add(new Task(task, tick + 1, -1));
    }

    public synchronized void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, tick + Math.max(1, delay), period));
    }

    /** One server tick: runs every task that is due, in the order they were added. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            for (Task task : List.copyOf(tasks)) {
                if (task.due > tick) continue;
                due.add(task);
                if (task.period > 0) task.due = tick + task.period;
                else tasks.remove(task);
            }
        }
        for (Task task : due) {
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
