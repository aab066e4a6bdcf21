package verifyserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;

/**
 * Stand-in for the game's receipt-verification server: answers each form post with the form it received.
 */
public class VerifyServer {
	public static String start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] form = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, form.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(form);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/verify";
	}
}
