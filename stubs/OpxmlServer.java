// Stand-in for the provisioning (OPXML) web service, which is outside this project. It answers a
// POST of brandpin=…&username=…&password=… on any path with an XML reply holding the posted brand
// pin's entries from a properties file (PIN.status=5, PIN.<field>=value); an unknown pin gets status 0.
// Run: java stubs/OpxmlServer.java PORT FILE
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class OpxmlServer {
	public static void main(String[] args) throws IOException {
		Properties entries = new Properties();
		try (InputStream in = new FileInputStream(args[1])) {
			entries.load(in);
		}
		HttpServer server = start(Integer.parseInt(args[0]), entries);
		System.out.println("OPXML stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Serves the entries on 127.0.0.1; port 0 takes a free one. */
	public static HttpServer start(int port, Properties entries) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String pin = "";
			for (String pair : form.split("&")) {
				if (pair.startsWith("brandpin=")) {
					pin = URLDecoder.decode(pair.substring("brandpin=".length()), StandardCharsets.UTF_8);
				}
			}
			StringBuilder reply = new StringBuilder("<opxml>");
			if (entries.getProperty(pin + ".status") == null) {
				reply.append("<status>0</status>");
			}
			for (String name : entries.stringPropertyNames()) {
				if (name.startsWith(pin + ".")) {
					String field = name.substring(pin.length() + 1);
					reply.append('<').append(field).append('>').append(entries.getProperty(name))
							.append("</").append(field).append('>');
				}
			}
			byte[] bytes = reply.append("</opxml>").toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}
}
