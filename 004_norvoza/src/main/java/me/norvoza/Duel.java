/*
 * Runs one-on-one duels on a Bukkit server. A challenger invites an online player with /duel
 * <name>, which fills the two shared maps and starts a 20-second lapse task. /duel accept moves
 * both players to the two arena spots and starts a warning task and a timeout task. A death on
 * either side pays and returns the survivor and cancels both tasks. Since onDuel must be empty
 * before a new invitation, the single set of task ids and saved locations is only ever used by one
 * pair at a time.
 */
package me.norvoza;

import java.util.HashMap;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Duel extends JavaPlugin implements Listener {

	/**
	 * Keyed by the invited player's name, holding the challenger who invited them.
	 */
	public final HashMap<String, Player> onDuel = new HashMap<String, Player>();
	/**
	 * The reverse map, keyed by the challenger's name, holding the invited player, so a death can
	 * be looked up from either side.
	 */
	public final HashMap<String, Player> onDuelWith = new HashMap<String, Player>();
	/**
	 * The open invitation's lapse task, cancelled when the invitation is accepted.
	 */
	public int inviteTask;
	/**
	 * The accepted duel's 5- and 10-minute tasks, cancelled when a death ends the duel.
	 */
	public int warnTask;
	public int endTask;

	/**
	 * Arena start points read from config in onEnable: the challenger goes to spawn1 and the
	 * invited player to spawn2.
	 */
	public Location spawn1;
	public Location spawn2;

	/**
	 * Positions saved at accept time, just before the teleport; the winner is sent back to their
	 * own one.
	 */
	public Location prev1;
	public Location prev2;

	public static Economy economy = null;

	/**
	 * Looks up Vault's Economy service. The boolean result is unused by onEnable, so deaths test
	 * economy for null before paying.
	 */
	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> economyProvider = getServer()
				.getServicesManager().getRegistration(
						net.milkbowl.vault.economy.Economy.class);
		if (economyProvider != null) {
			economy = economyProvider.getProvider();
		}

		return (economy != null);
	}

	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);
		setupEconomy();
		// Copying defaults before saving writes any missing keys to the config file, so the World
		// and Spawn keys read next fall back to the defaults.
		getConfig().options().copyDefaults(true);
		saveConfig();
		spawn1 = new Location(Bukkit.getWorld(getConfig().getString("World")),
				getConfig().getDouble("Spawn1.x"),
				getConfig().getDouble("Spawn1.y"),
				getConfig().getDouble("Spawn1.z"));
		spawn2 = new Location(Bukkit.getWorld(getConfig().getString("World")),
				getConfig().getDouble("Spawn2.x"),
				getConfig().getDouble("Spawn2.y"),
				getConfig().getDouble("Spawn2.z"));
	}

	public void onDisable() {
	}

	/**
	 * A death ends a duel only if the dead player's name is a key in one of the two maps; other
	 * deaths pass through untouched.
	 */
	@EventHandler
	public void onDeath(EntityDeathEvent event) {
		if (event.getEntity() instanceof Player) {
			Player died = (Player) event.getEntity();
			if (onDuel.containsKey(died.getName())) {
				// The winner is the challenger: they get 500, when an economy is registered, and return to prev1.
				if (economy != null) economy.depositPlayer(onDuel.get(died.getName()), 500.0);
				onDuel.get(died.getName()).teleport(prev1);
				// The winner is read from onDuel before that entry is removed; removing it first
				// would make the lookup return null.
				onDuelWith.remove(onDuel.get(died.getName()).getName());
				onDuel.remove(died.getName());
				Bukkit.getServer().getScheduler().cancelTask(warnTask);
				Bukkit.getServer().getScheduler().cancelTask(endTask);
			}
			if (onDuelWith.containsKey(died.getName())) {
				// The challenger died, so the invited player gets 500, when an economy is registered, and returns to prev2.
				if (economy != null) economy.depositPlayer(onDuelWith.get(died.getName()), 500.0);
				onDuelWith.get(died.getName()).teleport(prev2);
				// Here too the winner is looked up before the dead challenger's entry is removed,
				// for the same reason.
				onDuel.remove(onDuelWith.get(died.getName()).getName());
				onDuelWith.remove(died.getName());
				Bukkit.getServer().getScheduler().cancelTask(warnTask);
				Bukkit.getServer().getScheduler().cancelTask(endTask);
			}
		}
	}

	/**
	 * Returns false only when the command isn't duel or the sender isn't a player, so Bukkit then
	 * shows the command's usage.
	 */
	public boolean onCommand(CommandSender SenderOfCommand, Command cmd,
			String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("duel")) {
			if (SenderOfCommand instanceof Player) {
				final Player send = (Player) SenderOfCommand;

				if (args.length == 0) {
					send.sendMessage("/duel <player>");
					send.sendMessage("/duel about");
				} else {
					if (args[0].equalsIgnoreCase("accept")) {
						if (onDuel.containsKey(send.getName())) {
							send.sendMessage(ChatColor.GRAY + "["
									+ ChatColor.GOLD + "Complex"
									+ ChatColor.YELLOW + "Duels"
									+ ChatColor.GRAY + "]" + ChatColor.WHITE
									+ "Duel accepted");
							// For example, if A ran /duel B, then B accepting finds A here, so
							// prev1 is A's position and prev2 is B's.
							final Player ch = onDuel.get(send.getName());
							Bukkit.getServer().getScheduler().cancelTask(inviteTask);
							prev1 = ch.getLocation();
							prev2 = send.getLocation();
							ch.teleport(spawn1);
							send.teleport(spawn2);
							// Both scheduled tasks re-check that the invited player is still in
							// onDuel, so they do nothing for a duel that has already been cleared.
							warnTask = Bukkit.getServer().getScheduler()
									.scheduleSyncDelayedTask(this, new Runnable() {
										public void run() {
											if (onDuel.containsKey(send
													.getName())) {
												send.sendMessage(ChatColor.GRAY
														+ "["
														+ ChatColor.GOLD
														+ "Complex"
														+ ChatColor.YELLOW
														+ "Duels"
														+ ChatColor.GRAY
														+ "]"
														+ ChatColor.WHITE
														+ "5 minutes have passed");
												ch.sendMessage(ChatColor.GRAY
														+ "["
														+ ChatColor.GOLD
														+ "Complex"
														+ ChatColor.YELLOW
														+ "Duels"
														+ ChatColor.GRAY
														+ "]"
														+ ChatColor.WHITE
														+ "5 minutes have passed");
											}
										}
									}, 6000L);
							endTask = Bukkit.getServer().getScheduler()
									.scheduleSyncDelayedTask(this, new Runnable() {
										public void run() {
											if (onDuel.containsKey(send
													.getName())) {
												// On timeout there is no winner: both go to their
												// world's spawn rather than to prev1 or prev2, and
												// both map entries are cleared.
												ch.teleport(ch.getWorld()
														.getSpawnLocation());
												send.teleport(send.getWorld()
														.getSpawnLocation());
												onDuel.remove(send.getName());
												onDuelWith.remove(ch.getName());
												send.sendMessage(ChatColor.GRAY
														+ "["
														+ ChatColor.GOLD
														+ "Complex"
														+ ChatColor.YELLOW
														+ "Duels"
														+ ChatColor.GRAY
														+ "]"
														+ ChatColor.WHITE
														+ "Time out");
												ch.sendMessage(ChatColor.GRAY
														+ "["
														+ ChatColor.GOLD
														+ "Complex"
														+ ChatColor.YELLOW
														+ "Duels"
														+ ChatColor.GRAY
														+ "]"
														+ ChatColor.WHITE
														+ "Time out");
											}
										}
									}, 12000L);
						} else {
							send.sendMessage(ChatColor.GRAY + "["
									+ ChatColor.GOLD + "Complex"
									+ ChatColor.YELLOW + "Duels"
									+ ChatColor.GRAY + "]" + ChatColor.WHITE
									+ "You are not invited to any duel");
						}
						return true;
					}
					if (args[0].equalsIgnoreCase("decline")) {
						if (onDuel.containsKey(send.getName())) {
							send.sendMessage(ChatColor.GRAY + "["
									+ ChatColor.GOLD + "Complex"
									+ ChatColor.YELLOW + "Duels"
									+ ChatColor.GRAY + "]" + ChatColor.WHITE
									+ "Duel declined");
							// Clears the challenger's reverse entry first, while onDuel still
							// holds the challenger for this sender.
							onDuelWith.remove(onDuel.get(send.getName()).getName());
							onDuel.remove(send.getName());
						} else {
							send.sendMessage(ChatColor.GRAY + "["
									+ ChatColor.GOLD + "Complex"
									+ ChatColor.YELLOW + "Duels"
									+ ChatColor.GRAY + "]" + ChatColor.WHITE
									+ "You are not invited to any duel");
						}
						return true;
					}
					if (args[0].equalsIgnoreCase("about")) {
						send.sendMessage("Plugin developed by Jane Doe - ExampleDev");
					}
					// The player search runs for any single argument, including about.
					if (args.length == 1) {
						// A name match ignores case, so /duel steve finds Steve.
						for (Entity e : Bukkit.getOnlinePlayers()) {
							if (e instanceof Player) {
								if (((Player) e).getName().equalsIgnoreCase(
										args[0])) {
									// An invitation or duel in progress keeps onDuel non-empty,
									// which blocks every new invitation until the current one
									// lapses, is declined or ends.
									if (onDuel.isEmpty()) {
										final Player ch = (Player) e;
										send.sendMessage(ChatColor.GRAY + "["
												+ ChatColor.GOLD + "Complex"
												+ ChatColor.YELLOW + "Duels"
												+ ChatColor.GRAY + "]"
												+ ChatColor.WHITE + ch.getName()
												+ " has been invited to duel");
										ch.sendMessage(ChatColor.GRAY + "["
												+ ChatColor.GOLD + "Complex"
												+ ChatColor.YELLOW + "Duels"
												+ ChatColor.GRAY + "]"
												+ ChatColor.WHITE
												+ "You have been invited to duel by "
												+ send.getName());
										// Keys use the players' exact names, so accept and decline
										// must come from the invited player.
										onDuel.put(ch.getName(), send);
										onDuelWith.put(send.getName(), ch);
										// Removes the invitation 400 ticks (20 seconds) after it
										// is sent, unless it was accepted.
										inviteTask = Bukkit.getServer()
												.getScheduler()
												.scheduleSyncDelayedTask(
														this, new Runnable() {
															public void run() {
																onDuel.remove(ch
																		.getName());
																onDuelWith.remove(send.getName());
															}
														}, 400L);
									} else {
										send.sendMessage("There is already a duel in the arena");
									}
								}
							}
						}
						return true;
					}
				}
				return true;
			}
		}
		return false;
	}
}
