/*
 * Checks that /pay between players of given ranks is cancelled or let through according to RankDif
 * in Payable's config.yml. Ranks are set through PermissionsEx, and Server.command returns false
 * when a listener cancelled the line.
 */
package me.norvoza;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.tehkode.permissions.bukkit.PermissionsEx;

class PayableTest {
	@TempDir
	File dir;

	Player join(Server server, String name, int rank) {
		Player player = server.join(name);
		PermissionsEx.getUser(player).setRank(rank, "default");
		return player;
	}

	@Test
	void rankDifferenceFromConfigRaisesTheReceiversRank() throws Exception {
		Server server = new Server(dir);
		server.load(new File("target/classes"));
		Config config = new Config(new File(dir, "plugins/Payable/config.yml"));
		assertTrue(config.load());
		assertEquals(0, config.getInt("RankDif"));
		Player alice = join(server, "alice", 1);
		join(server, "bob", 2);
		// With RankDif 0, rank 1 paying rank 2 is cancelled whatever the letter case of the name
		// or the command. A missing amount or an unknown player is let through.
		assertFalse(server.command(alice, "/pay Bob 10"));
		assertFalse(server.command(alice, "/Pay bob 10"));
		assertTrue(server.command(alice, "/pay bob"));
		assertTrue(server.command(alice, "/pay carol 10"));
		server.stop();

		// Set between the two servers so that the second start reads RankDif 2. A difference of 1
		// (rank 2 to rank 1) is blocked, and a difference of 2 (rank 3 to rank 1) goes through.
		config.setInt("RankDif", 2);
		server = new Server(dir);
		server.load(new File("target/classes"));
		join(server, "bob", 1);
		Player second = join(server, "second", 2);
		Player third = join(server, "third", 3);
		assertFalse(server.command(second, "/pay bob 10"));
		// substring(2) drops the two-character colour code in front of the text.
		assertEquals("You can't pay this player because he's a lower rank", second.messages.get(0).substring(2));
		assertTrue(server.command(third, "/pay bob 10"));
	}
}
