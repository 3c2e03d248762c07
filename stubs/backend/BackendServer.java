package backend;

import com.evvimex.baymot.activity.BaymotApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend: an HTTP server on 127.0.0.1 at a free port, serving one folder.
 * <ul>
 * <li>/l-channels.json: channels.json, encoded as the app decodes it (hex of AES/CBC with zero
 * padding, key and IV from BaymotApplication.initConfig()'s tokens).</li>
 * <li>/reg: 200 with an X-TOKEN header derived from the request's X-DID header.</li>
 * <li>/notice: notice.json as one line.</li>
 * <li>any other path: the file of that name, 404 when there is none.</li>
 * </ul>
 * In text files, {@value #BASE} stands for the server's own address, so the data works on any
 * port. Every request's path is recorded.
 */
public final class BackendServer implements HttpHandler {
	public static final String BASE = "@BASE@";

	private final File folder;
	private final HttpServer server;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public BackendServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The server's own address, such as http://127.0.0.1:40123. */
	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The paths asked for so far, in order. */
	public List<String> requests() {
		return new ArrayList<String>(requests);
	}

	public void stop() {
		server.stop(0);
	}

	/** The X-TOKEN the server gives to a device id. */
	public static String tokenFor(String deviceId) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256")
				.digest(String.valueOf(deviceId).getBytes(StandardCharsets.UTF_8));
		return hex(Arrays.copyOf(digest, 16));
	}

	/** Encodes a channel list the way the app's PayloadDecoder decodes it. */
	public static String encode(String json) throws Exception {
		BaymotApplication.initConfig();
		byte[] plain = json.getBytes(StandardCharsets.UTF_8);
		byte[] padded = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE,
				new SecretKeySpec(BaymotApplication.tokenPrimary.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(BaymotApplication.tokenSecondary.getBytes(StandardCharsets.UTF_8)));
		return hex(cipher.doFinal(padded));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.add(path);
		try {
			if (path.equals("/reg")) {
				exchange.getResponseHeaders().add("X-TOKEN",
						tokenFor(exchange.getRequestHeaders().getFirst("X-DID")));
				send(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/l-channels.json")) {
				send(exchange, 200, encode(text("channels.json")).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/notice")) {
				send(exchange, 200, text("notice.json").replaceAll("\\s*\\n\\s*", " ").trim()
						.getBytes(StandardCharsets.UTF_8));
			} else {
				File file = new File(folder, path.substring(1));
				if (!file.isFile()) {
					send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
				} else if (path.endsWith(".png")) {
					send(exchange, 200, Files.readAllBytes(file.toPath()));
				} else {
					send(exchange, 200, text(path.substring(1)).getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String text(String name) throws IOException {
		String content = new String(Files.readAllBytes(new File(folder, name).toPath()),
				StandardCharsets.UTF_8);
		return content.replace(BASE, base());
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
