package me.norvoza;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config
{

	private YamlConfiguration config = new YamlConfiguration();
	private File configFile;
	
	public Config(File file)
	{
		this.configFile = file;
	}
	
	public boolean load() // load configuration
	{
		try
		{
			// A new file is filled with the RankDif default and saved before loading, so the first
			// load already reads RankDif 0.
			if (!this.configFile.exists()) 
			{
				this.configFile.createNewFile();
				this.loadDefaults();
			}
				
		    config.load(this.configFile);
		    return true;
		} 
		catch (Exception e)
		{
		    // Failure is only broadcast to players; callers get false and the config stays empty.
		    Bukkit.broadcastMessage("Failed to load config");
		    return false;
		}
	}
	
	private void loadDefaults() //load defaults
	{
		this.config.addDefault("RankDif", 0);
		config.options().copyDefaults(true);
		this.save();
	}
		
	public void save() //save config
	{
		try 
		{
			this.config.save(configFile);
		} 
		catch (Exception e) 
		{
			Bukkit.broadcastMessage("Config failed to save");
		}	
	}	
	
	public int getInt(String path) // function to get int
	{
		// A missing path reads as 0.
		return config.getInt(path);
	}
	
	public void setInt(String path, int i) //function to set int
	{
		// Every setter saves straight away, so each change costs one file write.
		config.set(path, i);
		this.save();
	}
	
	public List getList(String path) // function to get a list
	{
		return config.getList(path);
	}
	
	public void setString(String path, String s) // function to set string
	{
		config.set(path, s);
		this.save();
	}

	
	public String getString(String path) // function to get string
	{
		return config.getString(path);
	}
	
	public void addtolist(String path, String s) // function to add to list 
	{
		// A missing path gives an empty list, so the first add creates it.
		List<String> list = config.getStringList(path);
		list.add(s);
		config.set(path, list);
		this.save();
	}
	
}
