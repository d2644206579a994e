// Stand-in for Bukkit's OfflinePlayer: what the economy needs of a player.
package org.bukkit;

public interface OfflinePlayer {
	String getName();
}
