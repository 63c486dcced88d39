/*
 * Stand-in for the program's update server, which cannot be had: a tiny HTTP server on 127.0.0.1
 * that answers GET /check_version.php?id=... with the JSON the client reads, {"id":..,"version":..},
 * where version is the newest version given on the command line and id echoes the client's id
 * (or "test-client" for a new client).
 *
 * Run (Java 11+ single-file launch):  java stubs/updateserver/UpdateServer.java 1.6.0 [port, default 8642]
 * Point the program at it:            java -Dglobonote.updateUrl=http://127.0.0.1:8642/check_version.php ...
 */
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public class UpdateServer {
	public static void main(String[] args) throws Exception {
		String version = args[0];
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8642;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/check_version.php", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String id = query != null && query.startsWith("id=") && query.length() > 3 ? query.substring(3) : "test-client";
			byte[] body = ("{\"id\":\"" + id + "\",\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Update stand-in answering version " + version + " on http://127.0.0.1:" + port + "/check_version.php");
	}
}
