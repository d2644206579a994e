// Stand-in for the Bukkit server: one world named "world", online players, plug-ins, events, a tick
// scheduler, the services registry with a Vault economy, and the players' typed commands.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final File folder;
	private final World world = new World("world");
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final PluginManager pluginManager = new PluginManager(this);
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();

	/** A server whose plug-ins keep their data under folder/plugins. */
	public Server(File folder) {
		this.folder = folder;
		new File(folder, "plugins").mkdirs();
		// Registers an Economy provider itself, whereas a Bukkit server has none until a plug-in
		// registers one.
		servicesManager.register(Economy.class, new Economy());
		Bukkit.setServer(this);
	}

	public File getFolder() {
		return folder;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public Player getPlayer(String name) {
		return players.get(name);
	}

	public World getWorld(String name) {
		// Knows one world only, named world, so every other name gives null.
		return world.getName().equals(name) ? world : null;
	}

	public void broadcastMessage(String message) {
		// Only prints the message. Unlike Bukkit, no online player receives it and no recipient
		// count is returned.
		System.out.println("[Broadcast] " + ChatColor.stripColor(message));
	}

	public JavaPlugin load(File jar) throws Exception {
		return pluginManager.loadPlugin(jar);
	}

	/** The player comes online at the world's spawn. */
	public Player join(String name) {
		Player player = new Player(name, world.getSpawnLocation());
		players.put(name, player);
		return player;
	}

	/** The player types a command line; returns false when a listener cancelled it. */
	public boolean command(Player player, String line) {
		PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, line);
		pluginManager.callEvent(event);
		if (event.isCancelled()) {
			return false;
		}
		String[] words = line.substring(1).split(" ");
		JavaPlugin owner = pluginManager.getCommandOwner(words[0]);
		if (owner == null) {
			System.out.println(player.getName() + " issued server command: " + line);
		} else {
			owner.onCommand(player, new Command(words[0].toLowerCase()), words[0], Arrays.copyOfRange(words, 1, words.length));
		}
		return true;
	}

	public void closeInventory(Player player) {
		Inventory closed = player.inventory;
		player.inventory = null;
		pluginManager.callEvent(new InventoryCloseEvent(player, closed));
	}

	public void kill(Player player) {
		pluginManager.callEvent(new EntityDeathEvent(player));
	}

	public void stop() {
		pluginManager.disablePlugins();
	}
}
