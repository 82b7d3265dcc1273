/*
 * Stand-in for the archives server (downloads.example), which can't be had here. It answers
 * /data/archives/background.zip with a zip that it builds, on each request, from the .jpg and .png
 * images of the folder it is given, each as the entry background/NAME. The app's URL stays as
 * written: point the JVM's HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=PORT) at it.
 * Start: java -cp target/classes downloads.ArchivesServer FOLDER PORT
 */
package downloads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ArchivesServer {

	public static HttpServer start(final File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/data/archives/background.zip", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ZipOutputStream zip = new ZipOutputStream(bytes);
				File[] images = folder.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(".jpg") || name.endsWith(".png");
					}
				});
				for (File image : images == null ? new File[0] : images) {
					zip.putNextEntry(new ZipEntry("background/" + image.getName()));
					Files.copy(image.toPath(), zip);
					zip.closeEntry();
				}
				zip.close();
				exchange.sendResponseHeaders(200, bytes.size());
				OutputStream out = exchange.getResponseBody();
				bytes.writeTo(out);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("archives stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}
}
