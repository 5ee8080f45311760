/*
 * Stand-in for the recitation servers, which cannot be had here: audio-config.example, which
 * answers the base link of the audio files, and www.everyayah.com, which serves them. Files are
 * served from the folder given, by their path on that host: <folder>/data/<reciter>/zips/112.zip,
 * <folder>/data/<reciter>/001001.mp3. The app's URLs stay as written: Java reaches this server as
 * its HTTP proxy, through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 * Run: java stubs/RecitationServer.java <folder> [port]   (default 8081)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class RecitationServer
{
	public static final String CONFIG_HOST = "audio-config.example";
	public static final String FILES_HOST = "www.everyayah.com";

	private final HttpServer server;
	private final File folder;

	public RecitationServer(File folder, int port) throws IOException
	{
		this.folder = folder;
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
		String host = exchange.getRequestURI().getHost();
		if (host == null)
			host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		if (host.equalsIgnoreCase(CONFIG_HOST) && path.equals("/Android/AudioFilesBaseURL.php"))
			body = ("http://" + FILES_HOST + "/data").getBytes("UTF-8");
		else if (host.equalsIgnoreCase(FILES_HOST))
		{
			File file = new File(folder, path);
			if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath()))
				body = Files.readAllBytes(file.toPath());
		}
		int status = 200;
		if (body == null)
		{
			status = 404;
			body = "Not found".getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException
	{
		int port = new RecitationServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8081).start();
		System.out.println("Recitation server stand-in on 127.0.0.1:" + port + ", serving " + args[0]);
	}
}
