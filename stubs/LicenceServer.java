/*
 * Stand-in for the licence server (licenses.example), which cannot be had here. It always refuses:
 * every request for that host is answered "Invalid Data", as the real server answers a request it
 * does not accept. The app's URLs stay as written: Java reaches this server as its HTTP proxy,
 * through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 * Run: java stubs/LicenceServer.java [port]   (default 8080)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class LicenceServer
{
	public static final String HOST = "licenses.example";

	private final HttpServer server;

	public LicenceServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
	}

	public int start()
	{
		server.start();
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException
	{
		exchange.getRequestBody().readAllBytes();
		String host = exchange.getRequestURI().getHost();
		if (host == null)
			host = exchange.getRequestHeaders().getFirst("Host");
		boolean ours = host != null && host.split(":")[0].equalsIgnoreCase(HOST);
		byte[] body = (ours ? "Invalid Data" : "Unknown host").getBytes("UTF-8");
		exchange.sendResponseHeaders(ours ? 200 : 502, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException
	{
		int port = new LicenceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
		System.out.println("Licence server stand-in on 127.0.0.1:" + port);
	}
}
