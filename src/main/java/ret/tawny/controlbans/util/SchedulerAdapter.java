package ret.tawny.controlbans.util;

import org.bukkit.Bukkit;

import ret.tawny.controlbans.ControlBansPlugin;

/**
 * Runs tasks on the server's main thread for this plugin.
 */
public class SchedulerAdapter {
    private final ControlBansPlugin plugin;

    public SchedulerAdapter(ControlBansPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Runs the task on the next tick.
     */
    public void runTask(Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }

    public void runTaskTimer(Runnable task, long delayTicks, long periodTicks) {
        Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks);
    }
}
