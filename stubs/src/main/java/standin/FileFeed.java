// A stand-in for the file feed that atsHelp's UpdateChecker reads, not that service: on 127.0.0.1 at the port it
// is given, /servermods/files lists the .jar files of the folder it is given, oldest first, as one line of JSON,
// and /files/NAME.jar serves each file's bytes.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class FileFeed {

	/**
	 * Arguments: the port and the folder.
	 */
	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Serving " + args[1] + " at http://127.0.0.1:" + server.getAddress().getPort() + "/servermods/files");
	}

	@SuppressWarnings("unchecked")
	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		String files = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
		server.createContext("/servermods/files", exchange -> {
			File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
			Arrays.sort(jars, Comparator.comparingLong(File::lastModified));
			JSONArray array = new JSONArray();
			for (File jar : jars) {
				JSONObject file = new JSONObject();
				file.put("name", jar.getName().substring(0, jar.getName().length() - ".jar".length()));
				file.put("downloadUrl", files + URLEncoder.encode(jar.getName(), StandardCharsets.UTF_8).replace("+", "%20"));
				array.add(file);
			}
			send(exchange, array.toJSONString().getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/files/", exchange -> send(exchange,
				Files.readAllBytes(new File(folder, exchange.getRequestURI().getPath().substring("/files/".length())).toPath())));
		server.start();
		return server;
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
