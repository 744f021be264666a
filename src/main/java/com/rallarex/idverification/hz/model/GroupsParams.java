/*
 * Carries an account id, a folder id and a list of group ids as one serializable value. The ids
 * default to 0, and the list is stored and returned by reference and stays null until set.
 */
package com.rallarex.idverification.hz.model;

import java.io.Serializable;
import java.util.List;

public class GroupsParams implements Serializable {

	private long accountId;
	private long foldId;
	private List<Long> Groups_id;

	public long getAccountId() {
		return accountId;
	}

	public long getFoldId() {
		return foldId;
	}

	public List<Long> getGroups_id() {
		return Groups_id;
	}
	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public void setFoldId(long foldId) {
		this.foldId = foldId;
	}

	public void setGroups_id(List<Long> groups_id) {
		Groups_id = groups_id;
	}
}
