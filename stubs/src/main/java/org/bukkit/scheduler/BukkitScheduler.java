// Stand-in for Bukkit's scheduler: delayed tasks run, in order, as the host advances the ticks.
package org.bukkit.scheduler;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private record Task(long due, Runnable task) {
	}

	private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
	private long tick;
	private int lastId;

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.put(++lastId, new Task(tick + delay, task));
		return lastId;
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	/**
	 * Host-driven clock, unlike Bukkit's: due tasks run by due tick, ties in scheduling order.
	 */
	public void advance(long ticks) {
		long end = tick + ticks;
		while (true) {
			Map.Entry<Integer, Task> next = null;
			for (Map.Entry<Integer, Task> entry : tasks.entrySet()) {
				if (entry.getValue().due() <= end && (next == null || entry.getValue().due() < next.getValue().due())) {
					next = entry;
				}
			}
			if (next == null) {
				break;
			}
			tasks.remove(next.getKey());
			tick = next.getValue().due();
			next.getValue().task().run();
		}
		tick = end;
	}
}
