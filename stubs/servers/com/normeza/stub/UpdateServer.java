/*
 * Stand-in for the game's update server: serves the files of a folder by HTTP GET on 127.0.0.1
 * (404 for anything else). stubs/update holds a sample update.
 */
package com.normeza.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {

	private final HttpServer server;

	public UpdateServer(File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> serve(exchange, folder));
		server.start();
	}

	/** The server's base URL, ending with "/", as Constance.SERVER_VALUE takes it. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private static void serve(HttpExchange exchange, File folder) throws IOException {
		File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
		boolean found = "GET".equals(exchange.getRequestMethod()) && file.isFile()
				&& file.getPath().startsWith(folder.getCanonicalPath() + File.separator);
		byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** java ... UpdateServer [folder] [port] */
	public static void main(String[] args) throws IOException {
		UpdateServer server = new UpdateServer(new File(args.length > 0 ? args[0] : "stubs/update"),
				args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("update server at " + server.url());
	}
}
