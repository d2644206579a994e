// Stand-in for Bukkit's Inventory: a titled row of slots.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Inventory {
	private final String title;
	private ItemStack[] contents;

	public Inventory(int size, String title) {
		this.title = title;
		this.contents = new ItemStack[size];
	}

	public int getSize() {
		return contents.length;
	}

	public ItemStack getItem(int slot) {
		return contents[slot];
	}

	public void setItem(int slot, ItemStack item) {
		contents[slot] = item;
	}

	public ItemStack[] getContents() {
		return contents.clone();
	}

	public void setContents(ItemStack[] items) {
		// Extra items are dropped silently here, unlike Bukkit, which throws
		// IllegalArgumentException.
		contents = Arrays.copyOf(items, contents.length);
	}

	@Override
	public String toString() {
		List<String> items = new ArrayList<String>();
		for (int slot = 0; slot < contents.length; slot++) {
			if (contents[slot] != null) {
				items.add(slot + ": " + contents[slot]);
			}
		}
		return title + " (" + contents.length + " slots) " + items;
	}
}
