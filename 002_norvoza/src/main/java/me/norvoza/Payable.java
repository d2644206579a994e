/*
 * Blocks a player's "/pay" command when the receiver's rank number, plus a configured "RankDif"
 * offset, is greater than the sender's. On enable it loads config.yml into the shared static
 * Config, then registers itself to see each command before it runs. The handler reads that Config
 * on every matching command.
 */
package me.norvoza;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Payable extends JavaPlugin implements Listener
{

	public static Config config = null;

	
    public void onEnable()
    {
    	// The config is loaded before the listener is registered because the handler reads the
    	// static config.
    	this.loadConfig();
        this.getServer().getPluginManager().registerEvents(this, this);
    }
    
    public void onDisable()
    {
    }
	
    private void loadConfig() // function to load config
    {
		File dir = this.getDataFolder(); // get plugin data folder
		if (!dir.exists()) 
		{
			dir.mkdir();
		}		
		File file = new File(dir, "config.yml");
		config = new Config(file);
		config.load();
    }
    
   @EventHandler
	public void myCmd(PlayerCommandPreprocessEvent event)//command
	{
		String cmd = event.getMessage();
		
		// Lowercasing first means "/PAY name 5" is caught as well.
		if(cmd.toLowerCase().startsWith("/pay "))
		{
			String[] parts;
			
			parts = cmd.split(" ");
			
			// The command needs at least a target name and one more argument; parts[1] is the
			// target.
			if(parts.length >= 3)
			{
				PermissionUser sender = PermissionsEx.getUser(event.getPlayer());
				
				for(Player player : Bukkit.getOnlinePlayers())
				{
					if(player.getName().equalsIgnoreCase(parts[1]))
					{
						PermissionUser receiver = PermissionsEx.getUser(player);
						
						int sen = sender.getRank("default");
						// Example: sender rank 1, receiver rank 3, RankDif 0 gives 1 < 3, so the
						// payment is blocked; with RankDif -2 the sum is 1 and it is allowed.
						int rec = receiver.getRank("default") + config.getInt("RankDif");
						
						if(sen < rec)
						{
							event.getPlayer().sendMessage(ChatColor.RED + "You can't pay this player because he's a lower rank");
							// Cancelling stops the command from running; in every other case it
							// goes through.
							event.setCancelled(true);
						}
					}
				}
			}
		}
	}
}
