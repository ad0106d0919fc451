/*
 * Stand-in for the app's update server, which cannot be had. GET /version?pid=N answers
 * "newest version$|size in bytes$|download URL$|name shown", computed from the APK files in
 * <dir>/<N>/, each named <name>-<version>.apk: the newest version wins, and a product with none
 * gets 404. GET /<N>/<file> serves those files. It listens on 127.0.0.1 at the port that
 * http.proxyPort names, so the app's HTTP reaches it through that proxy setting and the app keeps
 * its own URLs, direct or through the WAP proxy address.
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {

	private static final Pattern APK = Pattern.compile("(.+)-(\\d+(\\.\\d+)*)\\.apk");

	public static HttpServer start(final File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, dir);
			}
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File dir) throws IOException {
		URI uri = exchange.getRequestURI();
		byte[] body = null;
		if ("/version".equals(uri.getPath())) {
			String pid = uri.getQuery() == null ? null : uri.getQuery().replaceFirst("^(.*&)?pid=([^&]*).*$", "$2");
			String line = pid == null ? null : versionLine(new File(dir, pid), host(exchange), pid);
			body = line == null ? null : line.getBytes(StandardCharsets.UTF_8);
		} else {
			File file = new File(dir, uri.getPath());
			body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	/**
	 * The host that the client asked for: through the WAP proxy it names it in X-Online-Host.
	 */
	private static String host(HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("X-Online-Host");
		return host != null ? host : exchange.getRequestHeaders().getFirst("Host");
	}

	private static String versionLine(File productDir, String host, String pid) {
		File newest = null;
		Matcher best = null;
		File[] files = productDir.listFiles();
		for (File file : files == null ? new File[0] : files) {
			Matcher m = APK.matcher(file.getName());
			if (m.matches() && (best == null || compareVersions(m.group(2), best.group(2)) > 0)) {
				newest = file;
				best = m;
			}
		}
		if (newest == null) {
			return null;
		}
		return best.group(2) + "$|" + newest.length() + "$|http://" + host + "/" + pid + "/" + newest.getName()
				+ "$|" + best.group(1) + " " + best.group(2);
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long d = (i < x.length ? Long.parseLong(x[i]) : 0) - (i < y.length ? Long.parseLong(y[i]) : 0);
			if (d != 0) {
				return d > 0 ? 1 : -1;
			}
		}
		return 0;
	}
}
