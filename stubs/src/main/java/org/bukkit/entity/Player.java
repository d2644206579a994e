// Stand-in for Bukkit's Player: an online player of the stand-in server, printing what happens to it.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player implements Entity, OfflinePlayer, CommandSender {
	private final String name;
	private Location location;
	/** Permissions are granted one by one; a new player has none. */
	public final Set<String> permissions = new HashSet<String>();
	/** Every message received, with its colour codes. */
	public final List<String> messages = new ArrayList<String>();
	/** The inventory this player has open, or null. */
	public Inventory inventory;

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean hasPermission(String node) {
		return permissions.contains(node);
	}

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[" + name + "] " + ChatColor.stripColor(message));
	}

	public void teleport(Location to) {
		location = to;
		System.out.println(name + " teleported to " + to);
	}

	public void openInventory(Inventory opened) {
		inventory = opened;
		System.out.println(name + " opened " + opened);
	}

	public void closeInventory() {
		Bukkit.getServer().closeInventory(this);
	}
}
