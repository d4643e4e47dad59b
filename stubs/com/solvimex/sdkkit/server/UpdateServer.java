/*
 * Stand-in for the game's update server, on this machine only. It decrypts the launcher's AES init
 * request with the shared key and answers from the status and version it was started with: result 0
 * for the game key it serves, 1 for any other request. It also serves the APK file named by openUrl.
 */
package com.solvimex.sdkkit.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UpdateServer {
	public static final int PORT = 18089;
	private static final String KEY = "YOUR_AES_KEY_16B";
	private final HttpServer server;

	public UpdateServer(final String gameKey, final int status, final int version, final File apk) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/sdk/init", exchange -> {
			int result = 1;
			try {
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
				String body = new String(cipher.doFinal(Base64.getDecoder().decode(readAll(exchange.getRequestBody()))), StandardCharsets.UTF_8);
				result = gameKey.equals(new JSONObject(body).getJSONObject("info").getString("gamekey")) ? 0 : 1;
			} catch (Exception e) {
				result = 1;
			}
			String answer = "{\"info\":{\"result\":" + result + "},\"data\":{\"forcedUpdating\":{\"status\":" + status
					+ ",\"version\":" + version + ",\"openUrl\":\"http://127.0.0.1:" + PORT + "/game.apk\"}}}";
			send(exchange, answer.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/game.apk", exchange -> send(exchange, Files.readAllBytes(apk.toPath())));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, byte[] body) throws java.io.IOException {
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
