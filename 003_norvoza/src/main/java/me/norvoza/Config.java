/*
 * Keeps the plugin's settings in one YAML file on disk. load() creates the file with defaults if
 * it is missing and then reads it. Each setter changes the in-memory YAML and at once rewrites the
 * whole file. Load and save failures are not thrown; instead a message is broadcast to every
 * online player.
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
	
	public Config(File configFile) {
		this.configFile = configFile;
	}
	public boolean load() {
		try {
			if (!configFile.exists()) {
                configFile.createNewFile();
                // Defaults are written into the new empty file first, so the load below reads them
                // back like any other file.
                loadDefaults();
			}
			config.load(configFile);
			return true;
		} catch (Exception e) {
			Bukkit.broadcastMessage("Failed to load config");
			return false;
		}
	}
	
	private void loadDefaults() {
		String[] arenas = new String[0];
		config.addDefault("Lobby.world", "world");
		config.addDefault("Lobby.x", 0);
		config.addDefault("Lobby.y", 0);
		config.addDefault("Lobby.z", 0);
		config.addDefault("Arenas", Arrays.asList(arenas));
		config.addDefault("st.timer", 600);
		// Without copyDefaults(true), save would leave the registered defaults out of the new
		// file.
		config.options().copyDefaults(true);
		this.save();
	}
	
	public void save() {
		try {
			config.save(configFile);
		} catch (Exception e) {
			Bukkit.broadcastMessage("Config failed to save");
		}
	}
	
	public int getInt(String s) {
		return config.getInt(s);
	}
	public void setInt(String s, int i) {
		config.set(s, i);
		this.save();
	}
	public List getList(String s) {
		return config.getList(s);
	}
	public void setString(String s, String s1) {
		config.set(s, s1);
		this.save();
	}
	public String getString(String s) {
		return config.getString(s);
	}
	/**
	 * Appends to the string list at the given key and saves it back; duplicates are not checked.
	 */
	public void addtolist(String s, String s1) {
		List<String> list = config.getStringList(s);
		list.add(s1);
		config.set(s, list);
		this.save();
	}
}
