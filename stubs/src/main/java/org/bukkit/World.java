// Stand-in for Bukkit's World: a name and a spawn location.
package org.bukkit;

public class World {
	private final String name;
	private final Location spawn;

	public World(String name) {
		this.name = name;
		this.spawn = new Location(this, 0, 64, 0);
	}

	public String getName() {
		return name;
	}

	public Location getSpawnLocation() {
		return spawn;
	}
}
