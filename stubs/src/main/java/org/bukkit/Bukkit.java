// Stand-in for Bukkit's static access to the running server; it hands every call to the Server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;

public class Bukkit {
	private static Server server;

	public static void setServer(Server running) {
		server = running;
	}

	public static Server getServer() {
		return server;
	}

	public static World getWorld(String name) {
		return server.getWorld(name);
	}

	public static Collection<Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}

	public static void broadcastMessage(String message) {
		server.broadcastMessage(message);
	}

	/**
	 * Ignores the holder and checks no size, whereas Bukkit throws IllegalArgumentException when
	 * the size is not a multiple of 9.
	 */
	public static Inventory createInventory(Object holder, int size) {
		return new Inventory(size, "Chest");
	}

	public static Inventory createInventory(Object holder, int size, String title) {
		return new Inventory(size, title);
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}
}
