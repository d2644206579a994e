// The stand-in server's console: loads the plug-in jars named as arguments, each on a class loader
// of its own, then plays the server's part from the lines read on standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Console {
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		for (String jar : args) {
			server.load(new File(jar));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			String[] words = line.trim().split(" +");
			Player player = words.length > 1 ? server.getPlayer(words[1]) : null;
			try {
				switch (words[0]) {
				case "" -> {
				}
				case "join" -> server.join(words[1]);
				case "tp" -> player.teleport(new Location(player.getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
				case "perm" -> player.permissions.add(words[2]);
				case "rank" -> PermissionsEx.getUser(player).setRank(Integer.parseInt(words[2]), "default");
				case "put" -> player.inventory.setItem(Integer.parseInt(words[2]), new ItemStack(words[3], Integer.parseInt(words[4])));
				case "close" -> server.closeInventory(player);
				case "kill" -> server.kill(player);
				case "wait" -> server.getScheduler().advance(Long.parseLong(words[1]));
				default -> server.command(server.getPlayer(words[0]), line.trim().substring(words[0].length()).trim());
				}
			} catch (RuntimeException e) {
				System.out.println("Could not do \"" + line + "\": " + e);
			}
		}
		server.stop();
	}
}
