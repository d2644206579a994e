// Stand-in for PermissionsEx's PermissionUser: a player's rank in each ladder, 0 when unset.
package ru.tehkode.permissions;

import java.util.HashMap;
import java.util.Map;

public class PermissionUser {
	private final Map<String, Integer> ranks = new HashMap<String, Integer>();

	public int getRank(String ladder) {
		return ranks.getOrDefault(ladder, 0);
	}

	public void setRank(int rank, String ladder) {
		ranks.put(ladder, rank);
	}
}
