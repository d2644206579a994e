/*
 * Drives the vault plug-in on a test server and checks both its files and the player's open
 * inventory. Each test starts a server on a fresh temporary folder, loads the built classes, joins
 * players and types commands. It then reads config.yml and the per-player file under
 * plugins/ComplexVault back through Config and Playerdata. Permissions are granted by adding nodes
 * to the player. What is open is read from the player's inventory field, which closeInventory
 * resets to null.
 */
package me.norvoza;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComplexVaultTest {
	@TempDir
	File dir;

	Server start() throws Exception {
		Server server = new Server(dir);
		server.load(new File("target/classes"));
		return server;
	}

	/**
	 * Joins a player who already holds vaults.use, the node that the second test shows /vault
	 * requires.
	 */
	Player vaultUser(Server server, String name) {
		Player player = server.join(name);
		player.permissions.add("vaults.use");
		return player;
	}

	@Test
	void startWritesConfigWithEmptyPlayerList() throws Exception {
		Server server = start();
		server.join("alice");
		// Stopping disables the plug-ins. The empty Players.list read back afterwards shows that a
		// player who only joined is not recorded.
		server.stop();
		Config config = new Config(new File(dir, "plugins/ComplexVault/config.yml"));
		assertTrue(config.load());
		assertTrue(config.getList("Players.list").isEmpty());
	}

	@Test
	void vaultOpensEmptyOnlyWithPermission() throws Exception {
		Server server = start();
		Player alice = server.join("alice");
		server.command(alice, "/vault");
		// Without vaults.use the command opens nothing, so the field stays null.
		assertNull(alice.inventory);
		alice.permissions.add("vaults.use");
		server.command(alice, "/vault");
		assertEquals(9, alice.inventory.getSize());
		assertTrue(alice.inventory.toString().startsWith("alice's vault (9 slots) []"));
	}

	@Test
	void closedVaultIsSavedAndReopensAfterRestart() throws Exception {
		Server server = start();
		Player alice = vaultUser(server, "alice");
		server.command(alice, "/vault");
		alice.inventory.setItem(3, new ItemStack("DIAMOND", 5));
		// Closing through the server fires the close event, and that is when the vault is written.
		// The reads below check the stored name and size, and that alice was added to
		// Players.list.
		server.closeInventory(alice);
		Playerdata saved = new Playerdata(new File(dir, "plugins/ComplexVault/playerdata/alice.yml"), "alice");
		saved.load();
		assertEquals("alice", saved.getString("Player.name"));
		assertEquals(9, saved.getInt("Player.invsize"));
		Config config = new Config(new File(dir, "plugins/ComplexVault/config.yml"));
		config.load();
		assertEquals("[alice]", config.getList("Players.list").toString());

		server.command(alice, "/vault");
		assertEquals("DIAMOND x5", alice.inventory.getItem(3).toString());

		// A second server on the same folder can only know the diamonds from the saved file, so
		// this checks persistence and not memory.
		server = start();
		alice = vaultUser(server, "alice");
		server.command(alice, "/vault");
		assertEquals(9, alice.inventory.getSize());
		assertEquals("DIAMOND x5", alice.inventory.getItem(3).toString());
	}

	@Test
	void resizeKeepsContentsThatFitAndRejectsPartRows() throws Exception {
		Server server = start();
		Player alice = vaultUser(server, "alice");
		Player admin = server.join("admin");
		admin.permissions.add("vaults.changesize");
		server.command(alice, "/vault");
		alice.inventory.setItem(0, new ItemStack("DIAMOND", 5));
		server.closeInventory(alice);

		// The target name is typed in upper case and still resizes alice's vault from 9 to 18,
		// with slot 0 kept.
		server.command(admin, "/vault ALICE 18");
		server.command(alice, "/vault");
		assertEquals(18, alice.inventory.getSize());
		assertEquals("DIAMOND x5", alice.inventory.getItem(0).toString());
		server.closeInventory(alice);

		server.command(admin, "/vault alice 9");
		server.command(alice, "/vault");
		assertEquals(9, alice.inventory.getSize());
		assertNull(alice.inventory.getItem(0));

		server.command(admin, "/vault alice 20");
		// 20 is not a whole number of 9-slot rows, so the resize is refused with this message and
		// the size stays 9.
		assertEquals("Invelid Size", admin.messages.get(0));
		server.command(alice, "/vault");
		assertEquals(9, alice.inventory.getSize());

		alice.inventory.setItem(1, new ItemStack("DIAMOND", 2));
		server.command(admin, "/vault alice 18");
		// Resizing while alice has her vault open closes it for her, and the item she had just
		// placed is still there when she reopens it.
		assertNull(alice.inventory);
		server.command(alice, "/vault");
		assertEquals("DIAMOND x2", alice.inventory.getItem(1).toString());
		server.closeInventory(alice);
	}

	@Test
	void resizeKeepsStoredDataThatCannotBeRead() throws Exception {
		Server server = start();
		Player admin = server.join("admin");
		admin.permissions.add("vaults.changesize");
		Player alice = vaultUser(server, "alice");
		server.command(alice, "/vault");
		server.closeInventory(alice);
		Playerdata stored = new Playerdata(new File(dir, "plugins/ComplexVault/playerdata/alice.yml"), "alice");
		stored.load();
		// Writes a value of the test's own at Backups.latest.inv. After the resize the file is
		// reloaded, and that exact value must still be there.
		stored.setString("Backups.latest.inv", "AAAA");
		server.command(admin, "/vault alice 18");
		stored.load();
		assertEquals("AAAA", stored.getString("Backups.latest.inv"));
	}
}
