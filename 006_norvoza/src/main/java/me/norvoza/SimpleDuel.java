/*
 * Runs one-on-one duels on a Bukkit server. Arenas are read from a YAML-backed config at enable,
 * and players enter them through the /duel command. Shared state lives in maps: arenas by name,
 * pending invites from invitee to inviter, and the static onDuel map from each fighter to their
 * arena. An invitee accepts or declines, and accepting places both players in the first free arena
 * found. When a duelist dies, the opponent may be paid through Vault, both go to the lobby, and
 * the arena is stopped.
 */
package me.norvoza;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class SimpleDuel extends JavaPlugin implements Listener {
	/**
	 * Static so other classes can reach it; loadConfig sets it, and that must happen before any
	 * read below.
	 */
	public static Config config = null;
	/**
	 * Keyed by each fighter, so both players of a duel map to the same arena; entries are added on
	 * accept and removed on death.
	 */
	public static final HashMap<Player, DuelArena> onDuel = new HashMap<Player, DuelArena>();
	public final HashMap<String, DuelArena> arenas = new HashMap<String, DuelArena>();
	/**
	 * Maps an invited player to the player who invited them.
	 */
	public final HashMap<Player, Player> onInvite = new HashMap<Player, Player>();
	List<String> arenaNames;

	/**
	 * First spawn point of an arena being built; non-null only between createarena and setsecond,
	 * or until the 15 second reset runs.
	 */
	private Location create1;
	private Location create2;
	/**
	 * Scheduler id of the pending reset of create1, kept so a repeated createarena can cancel it.
	 */
	private int createTask;
	/**
	 * Where both duelists are sent when a duel ends; built from config at enable and replaced by
	 * setlobby.
	 */
	public static Location Lobby;

	/**
	 * Stays null when no Vault economy provider is registered, and then death rewards are skipped.
	 */
	public static Economy economy = null;
	Plugin plug = this;

	/**
	 * Looks up the Economy service registered with the server and stores its provider; returns
	 * whether one was found, though onEnable ignores the result.
	 */
	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> economyProvider = getServer()
				.getServicesManager()
				.getRegistration(net.milkbowl.vault.economy.Economy.class);
		if (economyProvider != null) {
			economy = economyProvider.getProvider();
		}
		return (economy != null);
	}

	public void onEnable() {

		// Config must be loaded first because loadArenas and the lobby lookup below both read it.
		loadConfig();
		loadArenas();

		getServer().getPluginManager().registerEvents(this, this);

		setupEconomy();

		// Bukkit.getWorld returns null when no loaded world has that name; coordinates are whole
		// blocks because they are stored as ints.
		Lobby = new Location(Bukkit.getWorld(config.getString("Lobby.world")),
				config.getInt("Lobby.x"), config.getInt("Lobby.y"),
				config.getInt("Lobby.z"));
	}

	public void onDisable() {

	}

	/**
	 * Creates the plugin data folder if absent, then binds a Config to config.yml inside it and
	 * loads it into the static field.
	 */
	private void loadConfig() {
		File dir = this.getDataFolder();
		if (!dir.exists()) {
			dir.mkdir();
		}
		final File file = new File(dir, "config.yml");
		config = new Config(file);
		config.load();
	}

	/**
	 * For each name in the Arenas list, reads one world and two spawn points stored under that
	 * name, e.g. arena1.world, arena1.sp1.x through arena1.sp2.z, and registers a DuelArena under
	 * the same name; a repeated name replaces the earlier entry.
	 */
	public void loadArenas() {
		arenaNames = config.getList("Arenas");
		for (String st : arenaNames) {
			Location s1 = new Location(Bukkit.getWorld(config
					.getString(st + ".world")), config.getInt(st + ".sp1.x"),
					config.getInt(st + ".sp1.y"), config.getInt(st + ".sp1.z"));

			Location s2 = new Location(Bukkit.getWorld(config
					.getString(st + ".world")), config.getInt(st + ".sp2.x"),
					config.getInt(st + ".sp2.y"), config.getInt(st + ".sp2.z"));
			arenas.put(st,
					new DuelArena(plug, s1, s2, config.getInt("st.timer")));
		}
	}

	/**
	 * Deaths of non-players, or of players not in onDuel, are ignored.
	 */
	@EventHandler
	public void onDeath(final EntityDeathEvent event) {
		if (event.getEntity() instanceof Player) {
			Player died = (Player) event.getEntity();
			DuelArena ar;
			// Both duelists are teleported and removed from onDuel before stop, and the surviving
			// opponent is paid 500 when an economy is registered.
			if (onDuel.containsKey(died)) {
				ar = onDuel.get(died);
				// The dead player is compared by reference to player1; anyone else is treated as
				// player2, so the opposite fighter is paid.
				if (ar.getPlayer1() == died) {
					if (economy != null) economy.depositPlayer(ar.getPlayer2(), 500);
					ar.getPlayer1().teleport(Lobby);
					ar.getPlayer2().teleport(Lobby);
					onDuel.remove(ar.getPlayer1());
					onDuel.remove(ar.getPlayer2());
					ar.stop();
				} else {
					if (economy != null) economy.depositPlayer(ar.getPlayer1(), 500);
					ar.getPlayer1().teleport(Lobby);
					ar.getPlayer2().teleport(Lobby);
					onDuel.remove(ar.getPlayer1());
					onDuel.remove(ar.getPlayer2());
					ar.stop();
				}
			}
		}
	}

	/**
	 * Subcommands are tested in turn, and several branches do not return, so one call can pass
	 * through later checks too. Returns false only for non-player senders or another command name,
	 * which lets Bukkit show the usage.
	 */
	public boolean onCommand(CommandSender SenderOfCommand, Command cmd,
			String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("duel")
				&& SenderOfCommand instanceof Player) {
			Player send = (Player) SenderOfCommand;

			if (args.length == 0) {
				send.sendMessage("/duel join - join an arena and wait for oponent");
				send.sendMessage("/duel <player> - ask a player for duel");
				send.sendMessage("/duel about - info about the plugin");
				return true;
			}

			if (args[0].equalsIgnoreCase("accept")) {
				if (send.hasPermission("simpleduel.use") == false) {
					send.sendMessage("You don't have permission to use this command");
					return true;
				}
				if (onInvite.containsKey(send)) {
					Player ch = onInvite.get(send);
					// Takes the first arena, in HashMap iteration order, with both slots empty.
					// The accepter becomes player1 and the inviter player2, and both are recorded
					// in onDuel before the arena is told.
					for (DuelArena aren : arenas.values()) {
						if (aren.hasPlayer1() == false
								&& aren.hasPlayer2() == false) {
							onDuel.put(send, aren);
							onDuel.put(ch, aren);
							aren.addPlayer1(send);
							aren.addPlayer2(ch);
							send.sendMessage(ChatColor.GRAY + "["
									+ ChatColor.GOLD + "Simple"
									+ ChatColor.YELLOW + "Duels"
									+ ChatColor.GRAY + "]" + ChatColor.WHITE
									+ "Duel accepted");
							ch.sendMessage(ChatColor.GRAY + "["
									+ ChatColor.GOLD + "Simple"
									+ ChatColor.YELLOW + "Duels"
									+ ChatColor.GRAY + "]" + ChatColor.WHITE
									+ "Duel accepted");
							break;
						}
					}
					// If no empty arena was found, the accepter is still absent from onDuel, which
					// is how the full case is detected.
					if (!onDuel.containsKey(send)) {
						send.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD
								+ "Simple" + ChatColor.YELLOW + "Duels"
								+ ChatColor.GRAY + "]" + ChatColor.WHITE
								+ "All Arenas are full");
						ch.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD
								+ "Simple" + ChatColor.YELLOW + "Duels"
								+ ChatColor.GRAY + "]" + ChatColor.WHITE
								+ "All Arenas are full");
					}
					// The invite is dropped either way, so after a full-arena failure the inviter
					// must invite again.
					onInvite.remove(send);
				} else {
					send.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD
							+ "Simple" + ChatColor.YELLOW + "Duels"
							+ ChatColor.GRAY + "]" + ChatColor.WHITE
							+ "You are not invited to any duel");
				}
				return true;
			} else if (args[0].equalsIgnoreCase("decline")) {
				if (send.hasPermission("simpleduel.use") == false) {
					send.sendMessage("You don't have permission to use this command");
					return true;
				}
				// The inviter is looked up and messaged before the invite is removed.
				if (onInvite.containsKey(send)) {
					send.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD
							+ "Simple" + ChatColor.YELLOW + "Duels"
							+ ChatColor.GRAY + "]" + ChatColor.WHITE
							+ "Duel declined");
					onInvite.get(send)
							.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD
									+ "Complex" + ChatColor.YELLOW + "Duels"
									+ ChatColor.GRAY + "]" + ChatColor.WHITE
									+ "Duel declined");
					onInvite.remove(send);
				} else {
					send.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD
							+ "Simple" + ChatColor.YELLOW + "Duels"
							+ ChatColor.GRAY + "]" + ChatColor.WHITE
							+ "You are not invited to any duel");
				}
				return true;
			} else if (args[0].equalsIgnoreCase("about")) {
				send.sendMessage(ChatColor.GOLD
						+ "Plugin developed by "
						+ ChatColor.DARK_GREEN
						+ "Alex Sample - DevSample");
			}

			if (args[0].equalsIgnoreCase("setlobby")
					&& send.hasPermission("simpleduel.admin")) {
				// Saved coordinates are floored to whole blocks: standing at x 12.7, y 64.0, z
				// -3.2 saves 12, 64, -4. The in-memory Lobby keeps the exact position.
				Lobby = send.getLocation();
				config.setString("Lobby.world", Lobby.getWorld().getName());
				config.setInt("Lobby.x", Lobby.getBlockX());
				config.setInt("Lobby.y", Lobby.getBlockY());
				config.setInt("Lobby.z", Lobby.getBlockZ());
				send.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD
						+ "Simple" + ChatColor.YELLOW + "Duels" + ChatColor.GRAY
						+ "]" + ChatColor.WHITE + "Lobby set!");
				return true;
			}

			// Saves the admin's current position as the first spawn and opens the window in which
			// setsecond must follow.
			if (args[0].equalsIgnoreCase("createarena")
					&& send.hasPermission("simpleduel.admin")) {
				create1 = send.getLocation();
				send.sendMessage(ChatColor.GRAY + "["
						+ ChatColor.GOLD
						+ "Simple"
						+ ChatColor.YELLOW
						+ "Duels"
						+ ChatColor.GRAY
						+ "]"
						+ ChatColor.WHITE
						+ "You have 15 seconds to do /duel setsecond <ArenaName> to set the second spawn point");
				// 300 ticks is 15 seconds at 20 ticks per second. A newer createarena cancels the
				// earlier reset.
				Bukkit.getServer().getScheduler().cancelTask(createTask);
				createTask = Bukkit.getServer().getScheduler()
						.scheduleSyncDelayedTask(this, new Runnable() {
							public void run() {
								create1 = null;
							}
						}, 300L); // 15 seconds
				return true;
			}

			// Needs exactly two arguments and a first spawn still set, so it does nothing after
			// the 15 second reset.
			if (args.length == 2 && args[0].equalsIgnoreCase("setsecond")
					&& create1 != null
					&& send.hasPermission("simpleduel.admin")) {
				// The arena's world is taken from where the admin stands now, not from the first
				// spawn.
				create2 = send.getLocation();
				arenaNames.add(args[1]);
				config.setString(args[1] + ".world", send.getWorld().getName());
				config.setInt(args[1] + ".sp1.x", create1.getBlockX());
				config.setInt(args[1] + ".sp1.y", create1.getBlockY());
				config.setInt(args[1] + ".sp1.z", create1.getBlockZ());
				config.setInt(args[1] + ".sp2.x", create2.getBlockX());
				config.setInt(args[1] + ".sp2.y", create2.getBlockY());
				config.setInt(args[1] + ".sp2.z", create2.getBlockZ());
				arenas.put(args[1],
						new DuelArena(plug, create1, create2, config
								.getInt("st.timer")));
				// Clearing both points makes the next arena start again from createarena.
				create1 = null;
				create2 = null;
				send.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD
						+ "Simple" + ChatColor.YELLOW + "Duels" + ChatColor.GRAY
						+ "]" + ChatColor.WHITE + "Arena created");
			}

			if (args[0].equalsIgnoreCase("join")) {
				if (send.hasPermission("simpleduel.use") == false) {
					send.sendMessage("You don't have permission to use this command");
					return true;
				}
				DuelArena ar = null;
				// Example: with arenas A (empty) and B (player2 only), visited in that order, ar
				// is set to A, then the player fills B's free slot and the method returns. With
				// only empty arenas, ar ends as the last one visited and the player becomes its
				// player1.
				for (DuelArena is : arenas.values()) {
					if (is.hasPlayer1() == false && is.hasPlayer2() == false)
						ar = is;

					if (is.hasPlayer1() == false && is.hasPlayer2() == true) {
						is.addPlayer1(send);
						return true;
					}
					if (is.hasPlayer1() == true && is.hasPlayer2() == false) {
						is.addPlayer2(send);
						return true;
					}
				}
				if (ar != null) {
					ar.addPlayer1(send);
				} else {
					send.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD
							+ "Simple" + ChatColor.YELLOW + "Duels"
							+ ChatColor.GRAY + "]" + ChatColor.WHITE
							+ "All Arenas are full");
				}
			}

			// A single argument is treated as a player name and compared case-insensitively
			// against every online player.
			if (args.length == 1) {
				// The about subcommand is exempt from the use permission here.
				if (!args[0].equalsIgnoreCase("about")
						&& send.hasPermission("simpleduel.use") == false) {
					send.sendMessage("You don't have permission to use this command");
					return true;
				}
				for (Player ch : Bukkit.getOnlinePlayers()) {
					if (ch.getName().equalsIgnoreCase(args[0])) {
						send.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD
								+ "Simple" + ChatColor.YELLOW + "Duels"
								+ ChatColor.GRAY + "]" + ChatColor.WHITE
								+ ch.getName() + " has been invited to duel");
						ch.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD
								+ "Simple" + ChatColor.YELLOW + "Duels"
								+ ChatColor.GRAY + "]" + ChatColor.WHITE
								+ "You have been invited to duel by "
								+ send.getName());
						// The invitee is the key, so a later invite to the same player from
						// someone else overwrites this one.
						onInvite.put(ch, send);
						// 400 ticks is 20 seconds. The task removes the invite only while it is
						// still this sender's.
						Bukkit.getServer()
								.getScheduler()
								.scheduleSyncDelayedTask(this, new Runnable() {
									public void run() {
										onInvite.remove(ch, send);
									}
								}, 400L); // 20 seconds
					}
				}
			}

			// Every path for a player sender reports success, so Bukkit never prints the command
			// usage for it.
			return true;
		}

		return false;
	}
}
