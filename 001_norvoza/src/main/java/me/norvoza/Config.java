/*
 * Wraps a YamlConfiguration bound to one file, creating the file with an empty Players.list on
 * first load. Every setter writes the whole file at once, and failures are broadcast to the server
 * rather than thrown.
 */
package me.norvoza;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config {
	private YamlConfiguration config = new YamlConfiguration();
	  private File configFile;
	 public Config(File file)
	 {
	    this.configFile = file;
	 }
	 /**
	  * Returns false if creating or parsing the file fails; for a new file, the defaults are
	  * written before config.load reads them back.
	  */
	 public boolean load() {
		    try {
		      if (!this.configFile.exists()) {
		        this.configFile.createNewFile();
		        loadDefaults();
		      }
		      this.config.load(this.configFile);
		      return true;
		    }catch (Exception e) {
		    Bukkit.broadcastMessage("Failed to load config");
		    }
		    return false;

		  }
	 /**
	  * copyDefaults turns the empty default into a real entry, so save writes Players.list to
	  * disk.
	  */
	 private void loadDefaults() {
			String[] players = {};
			this.config.addDefault("Players.list", Arrays.asList(players));
		
		this.config.options().copyDefaults(true);
		save();
	}
	 public void save() {
		    try {
		      this.config.save(this.configFile);
		    }
		    catch (Exception e) {
		    	Bukkit.broadcastMessage("Config failed to save");
		    }
		  }
	 public int getInt(String path) {
		    return this.config.getInt(path);
		  }
	
	 public void setInt(String path, int i) {
		    this.config.set(path, i);
		    save();
		  }
	 public List getList(String path) {
		    return this.config.getList(path);
		  }
	 public void setString(String path, String i) {
		    this.config.set(path, i);
		    save();
		  }
	 public String getString(String path) {
		    return this.config.getString(path);
		  }
	 /**
	  * Duplicates are not checked here, so callers check first. Example: a list of [a] plus b
	  * becomes [a, b] and is saved.
	  */
	 public void addtolist(String path, String i)
	 {
		 List<String> l = this.config.getStringList(path);
		 l.add(i);
		 config.set(path, l);
		 save();
	 }
	 
}
