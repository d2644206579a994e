// Stand-in for Vault's Economy, and the stand-in server's provider of it: each player's balance.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.OfflinePlayer;

public class Economy {
	private final Map<String, Double> balances = new HashMap<String, Double>();

	public void depositPlayer(OfflinePlayer player, double amount) {
		double balance = getBalance(player) + amount;
		balances.put(player.getName(), balance);
		System.out.println("Deposit of " + amount + " to " + player.getName() + ", balance " + balance);
	}

	public double getBalance(OfflinePlayer player) {
		return balances.getOrDefault(player.getName(), 0.0);
	}
}
