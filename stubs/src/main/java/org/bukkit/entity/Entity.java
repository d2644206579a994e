// Stand-in for Bukkit's Entity: anything that can die in a world.
package org.bukkit.entity;

public interface Entity {
}
