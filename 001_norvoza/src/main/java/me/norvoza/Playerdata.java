/*
 * Per-player YAML store with the same pattern as Config: load creates the file with Player.name
 * and Player.invsize 9 defaults, setters save at once, and errors are broadcast.
 */
package me.norvoza;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

public class Playerdata {
	private YamlConfiguration Playerdata = new YamlConfiguration();
	private File Playerdatafile;
	private String playername;
	public Playerdata(File fil, String playername)
	{
		this.Playerdatafile = fil;
		this.playername = playername;
	}
	public boolean load() {
		    try {
		      if (!this.Playerdatafile.exists()) {
		    	  this.Playerdatafile.createNewFile();
		        loadDefaults();
		      }
		      this.Playerdata.load(this.Playerdatafile);
		      return true;
		    }catch (Exception e) {
		    Bukkit.broadcastMessage("Failed to load playerdata");
		    }
		    return false;

		  }
	/**
	 * The result is true in every case; a failed write shows only in the broadcast message.
	 */
	public boolean save()
	{
		try {
			this.Playerdata.save(this.Playerdatafile);
		} catch (Exception e) {
			Bukkit.broadcastMessage("Failed to save playerdata");
		}
		return true;
	}
	public void loadDefaults() {
		this.Playerdata.addDefault("Player.name", this.playername);
		this.Playerdata.addDefault("Player.invsize", 9);
		this.Playerdata.options().copyDefaults(true);
		save();
	}
	public void setString(String path, String i) {
	    this.Playerdata.set(path, i);
	    save();
	  }
	public String getString(String path) {
	   return this.Playerdata.getString(path);
	  }
	public void setInt(String path, int i) {
		this.Playerdata.set(path, i);
		save();
	}
	/**
	 * Bukkit returns 0 for a missing path, but files created by load always hold Player.invsize.
	 */
	public int getInt(String path) {
		return this.Playerdata.getInt(path);
	}
}
