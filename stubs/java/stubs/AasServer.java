package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the AAS server, which hands the AOM client its list of push servers and can't be
 * had here. It answers GET /aas/getServerList on its port with the XML that AASQueryManager parses:
 * one server element for each server it is given (a 3G address and TCP port, a WiFi address and
 * TLS port; an empty part leaves its element out). Told a status of 510 to 599, it answers that
 * status instead (rate control).
 *
 * On its own: java -cp target/test-classes stubs.AasServer [port] [addr:tcpPort[:wifiAddr:tlsPort] ...]
 */
public class AasServer {
	private final HttpServer server;
	private final List<String[]> servers = new ArrayList<>();
	/** The query string of each request, in order. */
	public final List<String> queries = Collections.synchronizedList(new ArrayList<>());
	private volatile int status = 200;

	/** Each server is "addr:tcpPort" or "addr:tcpPort:wifiAddr:tlsPort". */
	public AasServer(int port, String... serverList) throws IOException {
		for (String s : serverList) {
			String[] p = s.split(":", -1);
			servers.add(p.length >= 4 ? p : new String[] { p[0], p[1], p[0], p[1] });
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/aas/getServerList", exchange -> {
			queries.add(exchange.getRequestURI().getRawQuery());
			byte[] body = status == 200 ? serverListXml().getBytes(StandardCharsets.UTF_8) : new byte[0];
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** The status of the next answers: 200, or 510 to 599 for rate control (wait = status - 500). */
	public void setStatus(int status) {
		this.status = status;
	}

	public void stop() {
		server.stop(0);
	}

	private String serverListXml() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<serverList>\n");
		String[] names = { "cellularAddr", "tcpPort", "wifiAddr", "tlsPort" };
		for (String[] s : servers) {
			xml.append("<server>");
			for (int i = 0; i < names.length; i++) {
				if (!s[i].isEmpty()) {
					xml.append('<').append(names[i]).append('>').append(s[i]).append("</").append(names[i]).append('>');
				}
			}
			xml.append("</server>\n");
		}
		return xml.append("</serverList>\n").toString();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5001;
		String[] list = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length)
				: new String[] { "127.0.0.1:5223" };
		new AasServer(port, list);
		System.out.println("AAS stand-in listening on 127.0.0.1:" + port + " with " + String.join(", ", list));
	}
}
