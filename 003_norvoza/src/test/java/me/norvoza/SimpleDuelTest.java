/*
 * Exercises the duel plug-in's commands, arenas, timers and payouts on a test server. Before each
 * test, start() builds a fresh server on the temporary folder, loads target/classes and joins
 * alice and bob with both simpleduel nodes. Tests that call start() again get a restart on the
 * same folder, so saved data carries over. Positions are set by teleporting right before a
 * command, and the scheduler is advanced in ticks to reach invitation lapses and duel timers.
 */
package me.norvoza;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs in 003 and, through 006's pom, against 006's build as well.
 */
class SimpleDuelTest {
	@TempDir
	File dir;
	Server server;
	Player alice, bob;

	@BeforeEach
	void start() throws Exception {
		server = new Server(dir);
		server.load(new File("target/classes"));
		alice = player("alice");
		bob = player("bob");
	}

	Player player(String name) {
		Player player = server.join(name);
		player.permissions.add("simpleduel.use");
		player.permissions.add("simpleduel.admin");
		return player;
	}

	/** The last message, without colours and the [SimpleDuels] or [ComplexDuels] prefix. */
	static String said(Player player) {
		// Colours are stripped first so that the anchored pattern meets the opening bracket at
		// index 0.
		return ChatColor.stripColor(player.messages.get(player.messages.size() - 1)).replaceFirst("^\\[\\w+Duels\\]", "");
	}

	void command(Player player, String line, double x) {
		// Every teleport uses y 64 and z 10, so x alone tells the recorded spots apart.
		player.teleport(new Location(player.getWorld(), x, 64, 10));
		server.command(player, line);
	}

	void arena(String name) {
		// createarena records the sender's spot at x 10, and setsecond names the arena and records
		// x 20. The restart test shows bob placed at 10 and alice at 20.
		command(alice, "/duel createarena", 10);
		command(alice, "/duel setsecond " + name, 20);
	}

	void duel() {
		server.command(alice, "/duel bob");
		server.command(bob, "/duel accept");
	}

	@Test
	void startWritesConfigAndHelpAnswers() {
		Config config = new Config(new File(dir, "plugins/SimpleDuel/config.yml"));
		assertTrue(config.load());
		assertEquals("world", config.getString("Lobby.world"));
		assertTrue(config.getList("Arenas").isEmpty());
		assertEquals(600, config.getInt("st.timer"));
		server.command(alice, "/duel");
		// Bare /duel answers with three help lines, and the about line comes last.
		assertEquals(3, alice.messages.size());
		assertEquals("/duel about - info about the plugin", said(alice));
		server.command(alice, "/duel about");
		assertTrue(said(alice).startsWith("Plugin developed by "));
		server.stop();
	}

	@Test
	void arenaIsSavedUsableAfterRestartAndSetsecondLapses() throws Exception {
		arena("a1");
		assertEquals("Arena created", said(alice));
		Player carol = server.join("carol");
		carol.permissions.add("simpleduel.use");
		command(carol, "/duel createarena", 30);
		command(carol, "/duel setsecond c1", 40);
		command(carol, "/duel setlobby", 50);
		command(alice, "/duel createarena", 30);
		// 300 ticks pass between createarena and setsecond, long enough for the pending arena to
		// lapse, so a2 is never created.
		server.getScheduler().advance(300);
		command(alice, "/duel setsecond a2", 40);
		assertNotEquals("Arena created", said(alice));
		// Only a1 is saved. Carol, who holds simpleduel.use alone, could neither add c1 nor move
		// the lobby from x 0.
		Config config = new Config(new File(dir, "plugins/SimpleDuel/config.yml"));
		config.load();
		assertEquals("[a1]", config.getList("Arenas").toString());
		assertEquals("world", config.getString("a1.world"));
		assertEquals(20, config.getInt("a1.sp2.x"));
		assertEquals(0, config.getInt("Lobby.x"));

		// A new server on the same folder reads a1 back from config.yml. The accepting player,
		// bob, goes to the first spot at x 10, and the inviter, alice, to the second at x 20.
		start();
		duel();
		assertEquals("world 10 64 10", bob.getLocation().toString());
		assertEquals("world 20 64 10", alice.getLocation().toString());
	}

	@Test
	void deathPaysTheWinnerSendsBothToTheLobbyAndFreesTheArena() {
		arena("a1");
		command(alice, "/duel setlobby", 1);
		// SimpleDuel.config is a static field, read directly to confirm that the lobby was stored
		// at x 1.
		assertEquals(1, SimpleDuel.config.getInt("Lobby.x"));
		duel();
		assertEquals("Duel accepted", said(alice));
		assertEquals("Duel accepted", said(bob));
		server.kill(bob);
		// The winner alice receives 500. Both go to the lobby at x 1, and the duel after that
		// starts again, which shows that a1 was freed.
		assertEquals(500, SimpleDuel.economy.getBalance(alice));
		assertEquals("world 1 64 10", alice.getLocation().toString());
		assertEquals("world 1 64 10", bob.getLocation().toString());
		duel();
		assertEquals("Duel accepted", said(bob));
	}

	@Test
	void invitationNeedsPermissionLapsesAndCanBeDeclined() {
		Player carol = server.join("carol");
		server.command(carol, "/duel bob");
		assertEquals("You don't have permission to use this command", said(carol));
		server.command(bob, "/duel accept");
		assertEquals("You are not invited to any duel", said(bob));
		server.command(alice, "/duel bob");
		assertEquals("You have been invited to duel by alice", said(bob));
		server.command(bob, "/duel decline");
		assertEquals("Duel declined", said(alice));
		assertEquals("Duel declined", said(bob));
		server.command(bob, "/duel decline");
		assertEquals("You are not invited to any duel", said(bob));
		server.command(alice, "/duel bob");
		// 400 ticks let the invitation lapse, so accept finds nothing. The duel() after that finds
		// no arena, because none was created in this test.
		server.getScheduler().advance(400);
		server.command(bob, "/duel accept");
		assertEquals("You are not invited to any duel", said(bob));
		duel();
		assertEquals("All Arenas are full", said(alice));
		assertEquals("All Arenas are full", said(bob));
	}

	@Test
	void duelWarnsAtHalfTimeAndTimesOut() {
		arena("a1");
		duel();
		// The warning comes at tick 6000, half of the 12000 that passes before the time out. One
		// tick earlier, the newest message is still the acceptance.
		server.getScheduler().advance(5999);
		assertEquals("Duel accepted", said(bob));
		server.getScheduler().advance(1);
		assertEquals("Half of the time has passed", said(alice));
		assertEquals("Half of the time has passed", said(bob));
		server.kill(bob);
		duel();
		server.getScheduler().advance(6000);
		assertEquals("Half of the time has passed", said(alice));
		server.getScheduler().advance(6000);
		assertEquals("Time out", said(alice));
		assertEquals("Time out", said(bob));
		// On time out both go to the default lobby at world 0 0 0, not to the spawn at 0 64 0.
		assertEquals("world 0 0 0", alice.getLocation().toString());
		assertEquals("world 0 0 0", bob.getLocation().toString());
	}

	@Test
	void joinFillsAnArenaAndTheDuelEnds() {
		arena("a1");
		Player carol = server.join("carol");
		server.command(carol, "/duel join");
		assertEquals("You don't have permission to use this command", said(carol));
		// A refused join leaves carol at the world spawn.
		assertEquals("world 0 64 0", carol.getLocation().toString());
		carol.permissions.add("simpleduel.use");
		server.command(alice, "/duel join");
		assertEquals("world 10 64 10", alice.getLocation().toString());
		// Alice dying while she waits alone does not free her place. Bob still takes the spot at x
		// 20 and carol then finds the arena full. Only the death with both present pays bob and
		// frees a1 for carol.
		server.kill(alice);
		server.command(bob, "/duel join");
		assertEquals("world 20 64 10", bob.getLocation().toString());
		server.command(carol, "/duel join");
		assertEquals("All Arenas are full", said(carol));
		server.kill(alice);
		assertEquals(500, SimpleDuel.economy.getBalance(bob));
		assertEquals("world 0 0 0", bob.getLocation().toString());
		server.command(carol, "/duel join");
		assertEquals("world 10 64 10", carol.getLocation().toString());
	}

	@Test
	void deathWithoutAnEconomyStillEndsTheDuel() throws Exception {
		server = new Server(dir);
		// A null Economy is registered before the plug-in loads. Even then, a death must still
		// send the winner to the lobby and leave the arena free for a new duel.
		server.getServicesManager().register(Economy.class, null);
		server.load(new File("target/classes"));
		alice = player("alice");
		bob = player("bob");
		arena("a1");
		duel();
		server.kill(bob);
		assertEquals("world 0 0 0", alice.getLocation().toString());
		duel();
		assertEquals("Duel accepted", said(bob));
	}
}
