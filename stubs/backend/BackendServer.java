package backend;

import com.evvimex.baymot.activity.BaymotApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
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
 * Stand-in for the app's backend: a small HTTP/1.1 server on 127.0.0.1 at a free port, serving one
 * folder; it answers one request a connection, with header names as written (X-TOKEN).
 * <ul>
 * <li>/l-channels.json: channels.json, encoded as the app decodes it (hex of AES/CBC with zero
 * padding, key and IV from BaymotApplication.initConfig()'s tokens).</li>
 * <li>/reg: 200 with an X-TOKEN header derived from the request's X-DID header.</li>
 * <li>/notice: notice.json as one line.</li>
 * <li>any other path: the file of that name, 404 when there is none.</li>
 * </ul>
 * In text files, {@value #BASE} stands for the server's own address, so the data works on any
 * port. Every request's path and query are recorded.
 */
public final class BackendServer implements Runnable {
	public static final String BASE = "@BASE@";

	private final File folder;
	private final ServerSocket server;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public BackendServer(File folder) throws IOException {
		this.folder = folder;
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this, "backend");
		thread.setDaemon(true);
		thread.start();
	}

	/** The server's own address, such as http://127.0.0.1:40123. */
	public String base() {
		return "http://127.0.0.1:" + server.getLocalPort();
	}

	/** The paths (with their queries) asked for so far, in order. */
	public List<String> requests() {
		return new ArrayList<String>(requests);
	}

	public void stop() throws IOException {
		server.close();
	}

	/** The X-TOKEN the server gives to a device id. */
	public static String tokenFor(String deviceId) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256")
				.digest(String.valueOf(deviceId).getBytes(StandardCharsets.UTF_8));
		return hex(Arrays.copyOf(digest, 16));
	}

	/** Encodes a channel list the way the app's PayloadDecoder decodes it. */
	public static String encode(String json) throws Exception {
		// initConfig sets the tokens and also resets the channel list address, which stays as it was.
		String channelListUrl = BaymotApplication.channelListUrl;
		BaymotApplication.initConfig();
		BaymotApplication.channelListUrl = channelListUrl;
		byte[] plain = json.getBytes(StandardCharsets.UTF_8);
		byte[] padded = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE,
				new SecretKeySpec(BaymotApplication.tokenPrimary.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(BaymotApplication.tokenSecondary.getBytes(StandardCharsets.UTF_8)));
		return hex(cipher.doFinal(padded));
	}

	/** Accepts connections until stop, one request each, answered on a thread of its own. */
	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						answer(socket);
					}
				}).start();
			} catch (IOException e) {
				// closed by stop
			}
		}
	}

	private void answer(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
					StandardCharsets.UTF_8));
			String target = in.readLine().split(" ")[1];
			String path = new URI(target).getPath();
			String deviceId = null;
			for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
				if (line.toLowerCase().startsWith("x-did:")) {
					deviceId = line.substring(6).trim();
				}
			}
			requests.add(target);
			OutputStream out = socket.getOutputStream();
			String name = path.equals("/l-channels.json") ? "channels.json"
					: path.equals("/notice") ? "notice.json" : path.substring(1);
			if (path.equals("/reg")) {
				send(out, "200 OK", "X-TOKEN: " + tokenFor(deviceId) + "\r\n", "OK".getBytes(StandardCharsets.UTF_8));
			} else if (!new File(folder, name).isFile()) {
				send(out, "404 Not Found", "", "Not found".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/l-channels.json")) {
				send(out, "200 OK", "", encode(text(name)).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/notice")) {
				send(out, "200 OK", "", text(name).replaceAll("\\s*\\n\\s*", " ").trim()
						.getBytes(StandardCharsets.UTF_8));
			} else if (name.endsWith(".png")) {
				send(out, "200 OK", "", Files.readAllBytes(new File(folder, name).toPath()));
			} else {
				send(out, "200 OK", "", text(name).getBytes(StandardCharsets.UTF_8));
			}
			socket.close();
		} catch (Exception e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private String text(String name) throws IOException {
		String content = new String(Files.readAllBytes(new File(folder, name).toPath()),
				StandardCharsets.UTF_8);
		return content.replace(BASE, base());
	}

	private static void send(OutputStream out, String status, String headers, byte[] body)
			throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(body);
		out.flush();
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
