/*
 * Cancels a /pay command before it runs when the named online recipient has a larger rank number
 * on the PermissionsEx "default" ladder than the sender, and tells the sender why.
 */
package me.norvoza;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Payable extends JavaPlugin implements Listener {
	public void onEnable() {
		// Registers this plugin as its own listener so myCmd receives command events.
		getServer().getPluginManager().registerEvents(this, this);
	}
	
	public void onDisable() {
		
	}
	
	@EventHandler
	public void myCmd(PlayerCommandPreprocessEvent event) {
		String cmd = event.getMessage();
		if (cmd.toLowerCase().startsWith("/pay ")) {
			// For "/pay Bob 5", parts is [/pay, Bob, 5], so parts[1] is the recipient's name.
			String[] parts = cmd.split(" ");
			if (parts.length >= 3) {
				PermissionUser send = PermissionsEx.getUser(event.getPlayer());
				for (Player target : Bukkit.getOnlinePlayers()) {
					if (target.getName().equalsIgnoreCase(parts[1])) {
						PermissionUser receiver = PermissionsEx.getUser(target);
						// In the "default" ladder a smaller rank number means a higher rank
						if (send.getRank("default") < receiver.getRank("default")) {
							event.getPlayer().sendMessage(ChatColor.RED + "You can't pay this player because he's a lower rank");
							// Cancelling stops the /pay command from executing.
							event.setCancelled(true);
						}
					}
				}
			}
		}
	}
}
