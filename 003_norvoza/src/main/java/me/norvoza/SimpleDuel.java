/*
 * Plugin entry point and the /duel command handler. On enable it loads config.yml, builds one
 * DuelArena per configured arena name, registers itself for death events, hooks a Vault economy if
 * one is present, and reads the lobby location. Players invite others by name, and the invitee
 * accepts or declines. Players can also join an arena to wait for an opponent. Admins set the
 * lobby and create arenas in two steps. The static onDuel map (player to arena) is shared with
 * DuelArena. When a player in a duel dies, the duel ends and the opponent is paid 500 if an
 * economy exists.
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
	public static Config config = null;
	
	public static final HashMap<Player,DuelArena> onDuel = new HashMap<Player,DuelArena>();
	public final HashMap<String,DuelArena> arenas = new HashMap<String,DuelArena>();
	/**
	 * Keyed by the invited player, valued by the inviter, so accept and decline can find the
	 * challenger.
	 */
	public final HashMap<Player,Player> onInvite = new HashMap<Player,Player>();
	List<String> arenaNames;
	private Location create1;
	private Location create2;
	private int createTask;
	public static Location Lobby;
	public static Economy economy = null;
	Plugin plug = this;
	 /**
	  * Leaves economy null when no Vault economy provider is registered; every payout checks for
	  * null.
	  */
	 private boolean setupEconomy() {
	        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
	        if (economyProvider != null) {
	            economy = economyProvider.getProvider();
	        }


	        return (economy != null);
	    }
	@Override
	public void onEnable() {
		// Config must be loaded first because loadArenas and the Lobby line both read from it.
		loadConfig();
		loadArenas();
		getServer().getPluginManager().registerEvents(this, this);
		setupEconomy();
		// Lobby is rebuilt from the whole-block coordinates saved by setlobby.
		Lobby = new Location(Bukkit.getWorld(config.getString("Lobby.world")),config.getInt("Lobby.x"), config.getInt("Lobby.y"), config.getInt("Lobby.z"));
		
	}
	
	@Override
	public void onDisable(){
		
	}
	
	
	
	private void loadConfig() {
		File dir = this.getDataFolder();
		if (!dir.exists()) {
			dir.mkdir();
		}
		File file = new File(dir, "config.yml");
		config = new Config(file);
		config.load();
	}
	public void loadArenas() {
		// Each name in "Arenas" is also a config section holding world, sp1.x/y/z and sp2.x/y/z;
		// both spawns use the one world.
		arenaNames = config.getList("Arenas");
		for (String st : arenaNames) {
			Location s1 = new Location(Bukkit.getWorld(config.getString(st + ".world")), config.getInt(st + ".sp1.x"), config.getInt(st + ".sp1.y"), config.getInt(st + ".sp1.z"));
			Location s2 = new Location(Bukkit.getWorld(config.getString(st + ".world")), config.getInt(st + ".sp2.x"), config.getInt(st + ".sp2.y"), config.getInt(st + ".sp2.z"));
			// The literal key "st.timer" (default 600) gives every arena the same duel length.
			arenas.put(st, new DuelArena(plug, s1, s2, config.getInt("st.timer")));
		}
	}
	@EventHandler
	public void onDeath(EntityDeathEvent event) {
		if (event.getEntity() instanceof Player) {
			Player died = (Player) event.getEntity();
			if(onDuel.containsKey(died)) {
				DuelArena ar = onDuel.get(died);
				// Compared by reference to tell which slot died; the other slot's player gets the
				// 500 payout.
				if(ar.getPlayer1() == died) {
					if (economy != null) economy.depositPlayer(ar.getPlayer2(), 500);
	    			ar.getPlayer1().teleport(Lobby);
	    			ar.getPlayer2().teleport(Lobby);
	    			// Entries are removed before stop(), because stop() nulls the slots and
	    			// getPlayer1/2 would then return null.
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
	 * Handles only "duel" sent by a player; any other case returns false. Subcommand checks run in
	 * sequence, and a branch without a return falls through to the later checks.
	 */
	public boolean onCommand(CommandSender SenderOfCommand,Command cmd,String commandLabel,String[] args) {
		if(cmd.getName().equalsIgnoreCase("duel")&&(SenderOfCommand instanceof Player)) {
			final Player send = (Player) SenderOfCommand;
			if(args.length==0) {
				send.sendMessage("/duel join - join an arena and wait for oponent");
				send.sendMessage("/duel <player> - ask a player for duel");
				send.sendMessage("/duel about - info about the plugin");
				return true;
			}
			if(args[0].equalsIgnoreCase("accept")) {
				if (!send.hasPermission("simpleduel.use")) {
					send.sendMessage("You don't have permission to use this command");
					return true;
				}
				if(onInvite.containsKey(send)) {
					Player ch = onInvite.get(send);
					// Takes the first arena with both slots free; arenas is a HashMap, so which
					// free arena is chosen is not ordered.
					for(DuelArena aren : arenas.values()) {
						if(!aren.hasPlayer1() && !aren.hasPlayer2()) {
							onDuel.put(send , aren);
							onDuel.put(ch , aren);
							aren.addPlayer1(send);
							// Filling the second slot runs start(), which puts both players into
							// onDuel again and schedules the timers.
							aren.addPlayer2(ch);
							send.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD +"Complex" +ChatColor.YELLOW +"Duels" + ChatColor.GRAY + "]" + ChatColor.WHITE +"Duel accepted");
							ch.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD +"Complex" +ChatColor.YELLOW +"Duels" + ChatColor.GRAY + "]" + ChatColor.WHITE +"Duel accepted");
							break;
						}
					}
					// Sender is absent from onDuel here only if the loop found no free arena.
					if(!onDuel.containsKey(send)) {
						send.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD +"Complex" +ChatColor.YELLOW +"Duels" + ChatColor.GRAY + "]" + ChatColor.WHITE + "All Arenas are full");
						ch.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD +"Complex" +ChatColor.YELLOW +"Duels" + ChatColor.GRAY + "]" + ChatColor.WHITE + "All Arenas are full");
					}
					// The invite is used up whether or not an arena was found.
					onInvite.remove(send);
					return true;
				} else {
					send.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD +"Complex" +ChatColor.YELLOW +"Duels" + ChatColor.GRAY + "]" + ChatColor.WHITE +"You are not invited to any duel");
					return true;
				}
			}
			if(args[0].equalsIgnoreCase("decline")) {
				if (!send.hasPermission("simpleduel.use")) {
					send.sendMessage("You don't have permission to use this command");
					return true;
				}
				if(onInvite.containsKey(send)) {
					send.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD +"Complex" +ChatColor.YELLOW +"Duels" + ChatColor.GRAY + "]" + ChatColor.WHITE +"Duel declined");
					onInvite.get(send).sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD +"Complex" +ChatColor.YELLOW +"Duels" + ChatColor.GRAY + "]" + ChatColor.WHITE +"Duel declined");
					onInvite.remove(send);
				} else {
					send.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD +"Complex" +ChatColor.YELLOW +"Duels" + ChatColor.GRAY + "]" + ChatColor.WHITE +"You are not invited to any duel");
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("about")) {
				send.sendMessage(ChatColor.GOLD + "Plugin developed by " + ChatColor.DARK_GREEN + "Alex Doe - Plumcraft");
			}
			// Any single word that reached this point is also treated as a player name. This
			// includes join, setlobby, createarena and about, so each of them runs this name
			// search first.
			if(args.length==1) {
				if (!args[0].equalsIgnoreCase("about")) {
					if (!send.hasPermission("simpleduel.use")) {
						send.sendMessage("You don't have permission to use this command");
						return true;
					}
				}
				for(final Player ch : Bukkit.getOnlinePlayers()) {
					if(ch.getName().equalsIgnoreCase(args[0])) {
						send.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD +"Simple" +ChatColor.YELLOW +"Duels" + ChatColor.GRAY + "]" + ChatColor.WHITE + ch.getName() + " has been invited to duel");
						ch.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD +"Simple" +ChatColor.YELLOW +"Duels" + ChatColor.GRAY + "]" + ChatColor.WHITE +"You have been invited to duel by " + send.getName());
						// A newer invite to the same player replaces the earlier inviter.
						onInvite.put(ch, send);
						// Expires after 400 ticks (20 s). remove(key, value) only deletes the
						// entry if it still maps to this inviter, so a later invite from someone
						// else survives.
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
							@Override
							public void run() {
								onInvite.remove(ch, send);
							}
						}, 400);
					}
				}
			}
			// Stores whole-block coordinates; each setter saves the file, so this writes
			// config.yml four times.
			if(args[0].equalsIgnoreCase("setlobby") && send.hasPermission("simpleduel.admin")) {
				Lobby = send.getLocation();
				config.setString("Lobby.world", Lobby.getWorld().getName());
				config.setInt("Lobby.x", Lobby.getBlockX());
				config.setInt("Lobby.y", Lobby.getBlockY());
				config.setInt("Lobby.z", Lobby.getBlockZ());
			}
			if(args[0].equalsIgnoreCase("createarena") && send.hasPermission("simpleduel.admin")) {
				create1 = send.getLocation();
				send.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD +"Simple" +ChatColor.YELLOW +"Duels" + ChatColor.GRAY + "]" + ChatColor.WHITE + "You have 15 seconds to do /duel setsecond <ArenaName>");
				// Cancelling the previous reset task restarts the 15-second window on a repeated
				// createarena; 300 ticks at 20 per second is the 15 s in the message.
				Bukkit.getServer().getScheduler().cancelTask(createTask);
				createTask = Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
					@Override
					public void run() {
						create1 = null;
					}
				}, 300);
			}
			// Requires a pending first spawn from createarena; the second spawn is the sender's
			// current position, and the sender's world is saved for both.
			if(args.length==2&&args[0].equalsIgnoreCase("setsecond")&&send.hasPermission("simpleduel.admin")) {
				if(create1!=null) {
					create2 = send.getLocation();
					arenaNames.add(args[1]);
					config.setString(args[1] + ".world" , send.getWorld().getName());
					config.setInt(args[1] + ".sp1.x", create1.getBlockX());
					config.setInt(args[1] + ".sp1.y", create1.getBlockY());
					config.setInt(args[1] + ".sp1.z", create1.getBlockZ());
					config.setInt(args[1] + ".sp2.x", create2.getBlockX());
					config.setInt(args[1] + ".sp2.y", create2.getBlockY());
					config.setInt(args[1] + ".sp2.z", create2.getBlockZ());
					// The new arena is usable at once without reloading the config.
					arenas.put(args[1],new DuelArena(plug, create1, create2, config.getInt("st.timer")));
					// Ends the creation window; the pending createTask still runs later and only
					// sets create1 to null again.
					create1 = null;
					create2 = null;
					send.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD +"Simple" +ChatColor.YELLOW +"Duels" + ChatColor.GRAY + "]" + ChatColor.WHITE + "Arena created");
				}
			}
			if(args[0].equalsIgnoreCase("join")) {
					DuelArena ar = null;
					// a half-filled arena is joined at once; otherwise the last empty one is used
					for(DuelArena is : arenas.values()) {
						if(!is.hasPlayer1() && !is.hasPlayer2()) {
							ar = is;
						}
						if(!is.hasPlayer1() && is.hasPlayer2()) {
							// Taking the free slot of a half-filled arena fills both slots, which
							// starts the duel.
							is.addPlayer1(send);
							return true;
						}
						if(is.hasPlayer1() && !is.hasPlayer2()) {
							is.addPlayer2(send);
							return true;
						}
					}
					// Only reached when no arena was half-filled; the player waits in slot 1 until
					// someone else joins.
					if (ar != null)
						ar.addPlayer1(send);
					else
						send.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD +"Simple" +ChatColor.YELLOW +"Duels" + ChatColor.GRAY + "]" + ChatColor.WHITE + "All Arenas are full");
			}
			// Every player /duel command reports itself handled, so Bukkit prints no usage text
			// even for unknown subcommands.
			return true;
		}
		return false;
	}
	
	
}
