/*
 * Tests a duel plug-in with one fixed arena whose two spawns, read from plugins/Duel/config.yml,
 * sit at z 10 and z 20. start() gives each test a fresh server with alice and bob, who hold no
 * permissions. last() returns the newest message with colours removed but the [ComplexDuels]
 * prefix kept. Scheduler advances in ticks reach the invitation lapse at 400, the warning at 6000
 * and the time out at 12000.
 */
package me.norvoza;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DuelTest {
	@TempDir
	File dir;
	Server server;
	Player alice, bob;

	@BeforeEach
	void start() throws Exception {
		server = new Server(dir);
		server.load(new File("target/classes"));
		alice = server.join("alice");
		bob = server.join("bob");
	}

	static String last(Player player) {
		return ChatColor.stripColor(player.messages.get(player.messages.size() - 1));
	}

	@Test
	void startWritesSpawnsAndHelpAnswers() throws Exception {
		YamlConfiguration config = new YamlConfiguration();
		config.load(new File(dir, "plugins/Duel/config.yml"));
		assertEquals("world", config.getString("World"));
		assertEquals(10, config.getDouble("Spawn1.z"));
		assertEquals(20, config.getDouble("Spawn2.z"));
		server.command(alice, "/duel");
		// The raw message list equals plain text, so the help lines carry no colour codes.
		assertEquals("[/duel <player>, /duel about]", alice.messages.toString());
		server.command(alice, "/duel about");
		assertEquals("Plugin developed by Jane Doe - ExampleDev", last(alice));
		server.stop();
	}

	@Test
	void invitationIsSingleLapsesAndCanBeDeclined() {
		Player carol = server.join("carol");
		server.command(alice, "/duel Bob");
		assertEquals("[ComplexDuels]bob has been invited to duel", last(alice));
		assertEquals("[ComplexDuels]You have been invited to duel by alice", last(bob));
		server.command(carol, "/duel alice");
		// The single arena is already taken while alice's invitation is pending, so carol's
		// invitation is refused.
		assertEquals("There is already a duel in the arena", last(carol));
		server.getScheduler().advance(400);
		server.command(bob, "/duel accept");
		assertEquals("[ComplexDuels]You are not invited to any duel", last(bob));

		server.command(alice, "/duel bob");
		server.command(bob, "/duel decline");
		assertEquals("[ComplexDuels]Duel declined", last(bob));
		server.command(bob, "/duel decline");
		assertEquals("[ComplexDuels]You are not invited to any duel", last(bob));
		server.kill(alice);
		// Alice dies outside any duel, so bob, who only declined, is paid nothing.
		assertEquals(0, Duel.economy.getBalance(bob));
	}

	@Test
	void acceptedDuelWarnsAtFiveMinutesAndTimesOutAtTen() {
		server.command(alice, "/duel bob");
		server.command(bob, "/duel accept");
		assertEquals("[ComplexDuels]Duel accepted", last(bob));
		assertEquals("world 0 64 10", alice.getLocation().toString());
		assertEquals("world 0 64 20", bob.getLocation().toString());
		server.getScheduler().advance(6000);
		assertEquals("[ComplexDuels]5 minutes have passed", last(alice));
		assertEquals("[ComplexDuels]5 minutes have passed", last(bob));
		server.kill(bob);
		server.command(alice, "/duel bob");
		server.command(bob, "/duel accept");
		server.getScheduler().advance(6000);
		assertEquals("[ComplexDuels]5 minutes have passed", last(bob));
		server.getScheduler().advance(6000);
		assertEquals("[ComplexDuels]Time out", last(alice));
		assertEquals("[ComplexDuels]Time out", last(bob));
		// On time out both are sent back to the spawn at 0 64 0, where they stood before the duel.
		// Killing alice afterwards pays bob nothing, because the duel is over.
		assertEquals("world 0 64 0", alice.getLocation().toString());
		assertEquals("world 0 64 0", bob.getLocation().toString());
		server.kill(alice);
		assertEquals(0, Duel.economy.getBalance(bob));
	}

	@Test
	void deathPaysTheOtherAndSendsThemBack() {
		alice.teleport(new Location(alice.getWorld(), 5, 64, 5));
		server.command(alice, "/duel bob");
		server.command(bob, "/duel accept");
		server.getScheduler().advance(400);
		server.kill(bob);
		assertEquals(500, Duel.economy.getBalance(alice));
		// Alice stood at 5 64 5 when she invited, and after winning she is put back there rather
		// than at the spawn.
		assertEquals("world 5 64 5", alice.getLocation().toString());
		server.command(bob, "/duel alice");
		assertEquals("[ComplexDuels]alice has been invited to duel", last(bob));
		server.command(alice, "/duel accept");
		server.kill(bob);
		// The second win adds another 500, for 1000 in all.
		assertEquals(1000, Duel.economy.getBalance(alice));
	}
}
