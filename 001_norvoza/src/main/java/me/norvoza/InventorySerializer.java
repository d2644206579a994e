/*
 * fromBase64 depends on the layout toBase64 writes. It sizes a fresh inventory with no holder from
 * the leading int, then reads exactly that many objects back into slots in order, so the two
 * methods must change together.
 */
package me.norvoza;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Turns an inventory into one Base64 string and back: the size first, then every slot's item.
 */
public class InventorySerializer {
	public static String toBase64(Inventory inventory)
	{
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes);
			out.writeInt(inventory.getSize());
			for (int i = 0; i < inventory.getSize(); i++) {
				// An empty slot gives null and is written as a null object, which keeps every
				// later item at its own index.
				out.writeObject(inventory.getItem(i));
			}
			out.close();
			return Base64.getEncoder().encodeToString(bytes.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException("Unable to save inventory", e);
		}
	}
	public static Inventory fromBase64(String data) throws IOException
	{
		try {
			BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)));
			Inventory inventory = Bukkit.createInventory(null, in.readInt());
			for (int i = 0; i < inventory.getSize(); i++) {
				inventory.setItem(i, (ItemStack) in.readObject());
			}
			in.close();
			return inventory;
		} catch (ClassNotFoundException e) {
			// A missing item class is reported as IOException, the one checked type fromBase64
			// declares. Text that is not Base64 throws IllegalArgumentException from the decoder
			// instead.
			throw new IOException("Unable to read inventory", e);
		}
	}
}
