/*
 * Checks that Payable cancels a /pay from rank 1 to rank 2 in any letter case and lets every other
 * payment through. A cancelled line returns false and sends the payer a message.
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

	@Test
	void payToLowerRankIsBlockedAndOtherPaymentsGoOn() throws Exception {
		Server server = new Server(dir);
		server.load(new File("target/classes"));
		Player alice = server.join("alice");
		Player bob = server.join("bob");
		PermissionsEx.getUser(alice).setRank(1, "default");
		PermissionsEx.getUser(bob).setRank(2, "default");

		assertFalse(server.command(alice, "/pay BOB 10"));
		assertFalse(server.command(alice, "/PAY bob 10"));
		assertEquals("You can't pay this player because he's a lower rank", alice.messages.get(0).substring(2));
		assertTrue(server.command(bob, "/pay alice 10"));
		assertTrue(server.command(alice, "/pay bob"));
		assertTrue(server.command(alice, "/pay carol 10"));
		// Two cancelled lines give exactly two messages, so the payments that went through told
		// alice nothing.
		assertEquals(2, alice.messages.size());
		server.stop();
	}
}
