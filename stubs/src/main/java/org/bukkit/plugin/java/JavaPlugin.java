// Stand-in for Bukkit's JavaPlugin: the base class of a plug-in, set up by the stand-in PluginManager.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Unlike Bukkit, which sets a plug-in's server, data folder and class loader while constructing
 * it, this stub leaves them null until init is called, so getConfig and saveConfig need init
 * first.
 */
public abstract class JavaPlugin implements Plugin {
	private Server server;
	private File dataFolder;
	private URLClassLoader loader;
	private YamlConfiguration config;

	public final void init(Server server, File dataFolder, URLClassLoader loader) {
		this.server = server;
		this.dataFolder = dataFolder;
		this.loader = loader;
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	/** The data folder's config.yml, with the plug-in's own config.yml resource as its defaults. */
	public YamlConfiguration getConfig() {
		if (config == null) {
			config = new YamlConfiguration();
			try {
				File file = new File(dataFolder, "config.yml");
				if (file.exists()) {
					config.load(file);
				}
				URL resource = loader.findResource("config.yml");
				if (resource != null) {
					YamlConfiguration defaults = new YamlConfiguration();
					try (InputStream in = resource.openStream()) {
						defaults.load(in);
					}
					config.setDefaults(defaults);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return config;
	}

	public void saveConfig() {
		dataFolder.mkdirs();
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
