/*
 * Models one duel arena with two fixed spawn points. A player is placed in each slot and
 * teleported to that slot's spawn. As soon as both slots are filled, start() registers both
 * players in the static SimpleDuel.onDuel map and schedules two one-shot tasks: a halfway notice
 * and a timeout. The timeout sends both players to SimpleDuel.Lobby and frees the slots. stop()
 * also frees the slots and cancels both tasks, but it leaves removing the onDuel entries to the
 * caller.
 */
package me.norvoza;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class DuelArena {

    Location sp1;
    Location sp2;
    Player pl1;
    Player pl2;
    Plugin plug;
    /**
     * Duel length in seconds: delays are timer*10 and timer*20 ticks, so at 20 ticks per second
     * the default 600 gives a notice after 6000 ticks (5 min) and a timeout after 12000 ticks (10
     * min).
     */
    int timer;
    /**
     * Scheduler task ids kept so stop() can cancel both pending tasks when a duel ends early.
     */
    int halfTask, endTask;
    public DuelArena(Plugin plug, Location sp1, Location sp2, int timer) {
        this.plug = plug;
        this.sp1 = sp1;
        this.sp2 = sp2;
        this.timer = timer;
    }
    
    /**
     * Whichever slot is filled second triggers start(), so the two add methods may be called in
     * either order.
     */
    public void addPlayer1(Player p) {
    	this.pl1 = p;
    	this.pl1.teleport(sp1);
    	if (this.pl2 != null) {
    		start();
    	}
    }
    public void addPlayer2(Player p) {
    	this.pl2 = p;
    	this.pl2.teleport(sp2);
    	if (this.pl1 != null) {
    		start();
    	}
    }
    public Player getPlayer1() {
    	return this.pl1;
    }
    public Player getPlayer2() {
    	return this.pl2;
    }
    public boolean hasPlayer1() {
    	if (this.pl1 == null) {
    		return false;
    	} else 
    		return true;
    }
    public boolean hasPlayer2() {
    	if (this.pl2 == null) {
    		return false;
    	} else
    	return true;
    }
    /**
     * Does not touch onDuel; callers remove both players from it before calling this, while
     * getPlayer1/2 still return them.
     */
    public void stop() {
    	this.pl1 = null;
    	this.pl2 = null;
    	Bukkit.getServer().getScheduler().cancelTask(halfTask);
    	Bukkit.getServer().getScheduler().cancelTask(endTask);
    }
    
    private void start() {
    	SimpleDuel.onDuel.put(pl1, this);
    	SimpleDuel.onDuel.put(pl2, this);
    	halfTask = Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plug, new Runnable() {
    		@Override
    		public void run() {
    			// The notice is sent only while pl1 is still mapped in onDuel, that is, while the
    			// duel has not already ended.
    			if (SimpleDuel.onDuel.containsKey(pl1)) {
	    				pl1.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD +"Simple" +ChatColor.YELLOW +"Duels" + ChatColor.GRAY + "]" + ChatColor.WHITE + "Half of the time has passed");
	    				pl2.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD +"Simple" +ChatColor.YELLOW +"Duels" + ChatColor.GRAY + "]" + ChatColor.WHITE + "Half of the time has passed");
    			}
    		}
    	}, (timer * 10L));
    	
    	endTask = Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plug, new Runnable() {
    		@Override
    		public void run() {
    			// Same cleanup as a death in SimpleDuel.onDeath, but without any payout; nulling
    			// the slots lets the arena be picked again.
    			if (SimpleDuel.onDuel.containsKey(pl1)) {
	    				pl1.teleport(SimpleDuel.Lobby);
	    				pl2.teleport(SimpleDuel.Lobby);
	    				SimpleDuel.onDuel.remove(pl1);
            			SimpleDuel.onDuel.remove(pl2);
	                    pl1.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD +"Simple" +ChatColor.YELLOW +"Duels" + ChatColor.GRAY + "]" + ChatColor.WHITE + "Time out");
	                    pl2.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD +"Simple" +ChatColor.YELLOW +"Duels" + ChatColor.GRAY + "]" + ChatColor.WHITE + "Time out");
	                    pl1 = null;
	                    pl2 = null;
    			}
    		}
    	}, (timer * 20L));
    }
}
