/*
 * Stand-in for the channel's sign-in/billing SDK: a local guest sign-in, billing that always answers
 * unpaid, and the notifiers through which it answers. No real channel is reached.
 */
package com.quicksdk.entity;

import java.util.HashMap;
import java.util.Map;

/** Role fields, kept by name. */
public class GameRoleInfo {
	private final Map<String, String> fields = new HashMap<String, String>();

	public String get(String name) {
		return fields.get(name);
	}

	public void setServerID(String value) { fields.put("serverID", value); }
	public void setServerName(String value) { fields.put("serverName", value); }
	public void setGameRoleName(String value) { fields.put("gameRoleName", value); }
	public void setGameRoleID(String value) { fields.put("gameRoleID", value); }
	public void setGameUserLevel(String value) { fields.put("gameUserLevel", value); }
	public void setVipLevel(String value) { fields.put("vipLevel", value); }
	public void setGameBalance(String value) { fields.put("gameBalance", value); }
	public void setPartyName(String value) { fields.put("partyName", value); }
	public void setRoleCreateTime(String value) { fields.put("roleCreateTime", value); }
	public void setPartyId(String value) { fields.put("partyId", value); }
	public void setGameRoleGender(String value) { fields.put("gameRoleGender", value); }
	public void setGameRolePower(String value) { fields.put("gameRolePower", value); }
	public void setPartyRoleId(String value) { fields.put("partyRoleId", value); }
	public void setPartyRoleName(String value) { fields.put("partyRoleName", value); }
	public void setProfessionId(String value) { fields.put("professionId", value); }
	public void setProfession(String value) { fields.put("profession", value); }
	public void setFriendlist(String value) { fields.put("friendlist", value); }
}
