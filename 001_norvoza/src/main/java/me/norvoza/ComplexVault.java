/*
 * Gives each player a personal vault inventory, saved as Base64 text in a per-player YAML file.
 * The /vault command with no arguments loads the player's data file on first use, adds the name to
 * the shared config list, and opens the stored inventory. Closing a tracked inventory writes it
 * back to the file and removes it from the open-inventory map. With two arguments, /vault rebuilds
 * a named online player's vault at a new size that is a multiple of nine, then saves it. loadVault
 * must run before loadInventory or saveInventory, because both expect an entry already in
 * PlayerDataMap.
 */
package me.norvoza;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class ComplexVault extends JavaPlugin implements Listener{

	
	/**
	 * Set in onEnable by loadConfig; loadVault reads it, so it must be loaded before any command
	 * runs.
	 */
	public static Config config = null;
	/**
	 * Holds one Playerdata per player; entries are added by loadVault and are not removed anywhere
	 * in this class.
	 */
	public static HashMap<Player,Playerdata> PlayerDataMap = new HashMap<Player,Playerdata>();
	/**
	 * Maps a player to their vault inventory while it is open; the close handler checks its values
	 * to recognise vault windows, and saveInventory removes the entry.
	 */
	public static HashMap<Player,Inventory> PlayerInvMap = new HashMap<Player, Inventory>();
	Plugin plug = this;
	 public void onEnable() {
		 loadConfig();
		 getServer().getPluginManager().registerEvents(this, this);
	    }
	 public void onDisable() {
			
	    }
	 private void loadConfig()
	 {
	   File dir = getDataFolder();
	   if (!dir.exists()) {
	     dir.mkdir();
	   }
	   File file = new File(dir, "config.yml");
	   config = new Config(file);
	   config.load();
	 }
	 private void loadVault(String playername,Player pl)
	 {
		 // The path is looked up through the plugin manager by the name "ComplexVault"; mkdir
		 // creates only this last folder, and the parent data folder already exists after
		 // loadConfig.
		 File dir = new File(Bukkit.getPluginManager().getPlugin("ComplexVault").getDataFolder()+"/playerdata");
		 if(!dir.exists())
		 {
			 dir.mkdir();
		 }
		 File fil = new File(dir,playername+".yml");
		 // Constructing Playerdata does not read the file; loadInventory calls load() later.
		 Playerdata plydata = new Playerdata(fil,playername);
		 PlayerDataMap.put(pl, plydata);
		 // The name is appended once; a name already in the list is not added again.
		 if(!config.getList("Players.list").contains(playername))
		 {
			 config.addtolist("Players.list", playername);
		 }
	 }
	 private void saveInventory(Player p,String name)
	 {
		 Playerdata playerfile = PlayerDataMap.get(p);
		 int size = PlayerInvMap.get(p).getSize();
		 String invstring = InventorySerializer.toBase64(PlayerInvMap.get(p));
		 PlayerInvMap.remove(p);
		 playerfile.setInt("Player.invsize", size);
		 playerfile.setString("Backups.latest.inv", invstring);
	 }
	 /**
	  * The file is re-read from disk on each open. For a new player, the file gets Player.invsize
	  * 9 and no Backups.latest.inv, so data is null and an empty 9-slot vault opens. If
	  * deserializing fails, nothing opens and no map entry is added.
	  */
	 private void loadInventory(Player p, String name)
	 {
		Playerdata playerfile = PlayerDataMap.get(p);
		playerfile.load();
		int size = playerfile.getInt("Player.invsize");
			String data = playerfile.getString("Backups.latest.inv");
			if (data == null)
			{
				Inventory inv = Bukkit.createInventory(null, size, name+"'s vault");
				p.openInventory(inv);
				PlayerInvMap.put(p, inv);
				return;
			}
			try {
				Inventory inv = InventorySerializer.fromBase64(data);
				p.openInventory(inv);
				PlayerInvMap.put(p, inv);
				} catch (IOException e) {
				e.printStackTrace();
			}
	 }
	 @EventHandler
	 public void oncloseInv(InventoryCloseEvent event)
	 {
		 // Only inventories created by loadInventory or the resize path match; the put refreshes
		 // the entry, which saveInventory then reads and removes.
		 if(PlayerInvMap.containsValue(event.getInventory()))
		 {
			 PlayerInvMap.put((Player)event.getPlayer(),event.getInventory());
			 saveInventory((Player) event.getPlayer(),event.getPlayer().getName());
		 }
	 }
		 
	    @Override
	    public boolean onCommand(CommandSender SenderOfCommand, Command cmd, String label, String[] args)
	    {
	      // Non-player senders and other commands skip every branch and still return true.
	      boolean playercmd = cmd.getName().equalsIgnoreCase("vault");
	      if ((playercmd) && ((SenderOfCommand instanceof Player)))
	      {
	        Player send = (Player)SenderOfCommand;
	        if (args.length == 0 && send.hasPermission("vaults.use"))
	        {
	        	if(!PlayerDataMap.containsKey(send))
	        	{
	        		loadVault(send.getName(),send);
	        		
	        	}
	        	loadInventory(send,send.getName());
	        }
	        if(args.length == 2 && send.hasPermission("vaults.changesize"))
	        {
	        	// Example: "27" passes (27 % 9 == 0) and gives three rows; "20" or "-9" fails and
	        	// the sender gets the size message.
	        	if(args[1].matches("[0-9]+") && (Integer.parseInt(args[1])%9)==0)
	        	{
	        		// Names are compared ignoring case; if no online player matches, nothing
	        		// happens and the command still returns true.
	        		for(Player i: Bukkit.getServer().getOnlinePlayers())
		        	{
	        			if(i.getName().equalsIgnoreCase(args[0]))
		        		{
		        			if(!PlayerDataMap.containsKey(i))
		        			{
		        				loadVault(i.getName(),i);
		        			}
		        			// An open vault is closed first, so its contents are saved before the resize.
		        			if(PlayerInvMap.containsKey(i))
		        			{
		        				i.closeInventory();
		        			}
		        			Playerdata playerfile = PlayerDataMap.get(i);
		        			playerfile.load();
		        			int size = Integer.parseInt(args[1]);
		        			String data = playerfile.getString("Backups.latest.inv");
		        			Inventory inv = Bukkit.createInventory(null, size, i.getName()+"'s vault");
		        			if(data!=null){
				        			try {
										Inventory in = InventorySerializer.fromBase64(data);
										// Old contents are kept only if they fit into the new size
										if(inv.getSize()>=in.getSize())
										{
											inv.setContents(in.getContents());
										}
									} catch (IOException e) {
										e.printStackTrace();
										// Stored contents that can't be read are kept, not overwritten.
										continue;
									}
		        			}
		        			// saveInventory stores the new size and contents, then removes this
		        			// map entry again.
		        			PlayerInvMap.put(i, inv);
		        			saveInventory(i,i.getName());
		        			
		        		}
		        	}
	        		return true;
	        	}
	        	send.sendMessage("Invelid Size");
	        }

	      }
	      return true;
	    }
}
