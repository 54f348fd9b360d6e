package com.talrolia.appguard.stubs.update;

import com.android.apksig.apk.ApkUtils;
import com.android.apksig.internal.apk.AndroidBinXmlParser;
import com.android.apksig.util.DataSources;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the AppGuard update server, which is not available: serves the first APK found in
 * a folder. GET /update answers UpdateUtils with "key=value" lines (the APK's versionName, its
 * size in bytes and its address); GET /&lt;file name&gt; returns the APK itself.
 * Usage: UpdateServer &lt;port&gt; &lt;folder&gt;
 */
public class UpdateServer implements HttpHandler {

	private final File folder;

	UpdateServer(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	/**
	 * Listens on 127.0.0.1; port 0 picks a free port (see getAddress()).
	 */
	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new UpdateServer(folder));
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		File[] apks = folder.listFiles((dir, name) -> name.endsWith(".apk"));
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		try {
			if (apks != null && apks.length > 0 && path.equals("/update"))
				body = ("version=" + versionName(apks[0]) + "\nsize=" + apks[0].length() + "\nurl=http://"
						+ exchange.getRequestHeaders().getFirst("Host") + "/" + apks[0].getName() + "\n").getBytes("UTF-8");
			else if (apks != null && apks.length > 0 && path.equals("/" + apks[0].getName()))
				body = Files.readAllBytes(apks[0].toPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
			exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * Reads android:versionName from the APK's binary manifest.
	 */
	static String versionName(File apk) throws Exception {
		try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
			AndroidBinXmlParser parser = new AndroidBinXmlParser(ApkUtils.getAndroidManifest(DataSources.asDataSource(file)));
			for (int event = parser.getEventType(); event != AndroidBinXmlParser.EVENT_END_DOCUMENT; event = parser.next())
				for (int i = 0; event == AndroidBinXmlParser.EVENT_START_ELEMENT && i < parser.getAttributeCount(); i++)
					if ("manifest".equals(parser.getName()) && "versionName".equals(parser.getAttributeName(i)))
						return parser.getAttributeStringValue(i);
		}
		throw new IOException("no versionName in " + apk);
	}
}
