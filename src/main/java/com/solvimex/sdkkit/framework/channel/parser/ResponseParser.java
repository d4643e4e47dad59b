/*
 * Callers get null instead of an exception for a malformed reply, and must check for it before
 * reading fields.
 */
package com.solvimex.sdkkit.framework.channel.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
	/** 服务器的应答，不是 JSON 对象时为 null */
	public static JSONObject parse(String response) {
		try {
			return new JSONObject(response);
		} catch (JSONException e) {
			return null;
		}
	}
}
