// Stand-in for Bukkit's ItemStack: a material name and an amount.
package org.bukkit.inventory;

import java.io.Serializable;

public class ItemStack implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String type;
	private final int amount;

	public ItemStack(String type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	@Override
	public String toString() {
		return type + " x" + amount;
	}
}
