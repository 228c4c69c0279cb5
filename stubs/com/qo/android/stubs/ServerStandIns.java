package com.qo.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the program's outside servers, on 127.0.0.1 at the ports the URL strings name:
 * the update server (QO_UPDATES_URL, https 8443), the registration server (QO_REGISTER_URL, https
 * 8444) and the web pages (QO_BANNER_URL and the other http URLs, 8080; one plain page for every
 * path). The https certificate is a self-signed key pair made with the JDK's keytool at start; its
 * certificate is written to a trust store that the program's runtime has to trust.
 *
 * Run: java stubs/com/qo/android/stubs/ServerStandIns.java LATEST_VERSION TRUST_STORE_FILE
 */
public class ServerStandIns {
	public static final int UPDATE_PORT = 8443;
	public static final int REGISTER_PORT = 8444;
	public static final int PAGE_PORT = 8080;
	private static final String APP_PREFIX = "qoandroid_";
	private static final char[] PASSWORD = "standin".toCharArray();

	/** The version the update server offers. */
	public volatile String latestVersion;
	/** "first last <email>" of every registration received. */
	public final List<String> registrations = new ArrayList<String>();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	public ServerStandIns(String latestVersion) {
		this.latestVersion = latestVersion;
	}

	/** Starts the three servers; the certificate to trust is written to trustStore (JKS, no password needed). */
	public void start(File trustStore) throws Exception {
		SSLContext ssl = makeCertificate(trustStore);
		servers.add(httpsServer(UPDATE_PORT, ssl, this::update));
		servers.add(httpsServer(REGISTER_PORT, ssl, this::register));
		HttpServer pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PAGE_PORT), 0);
		pages.createContext("/", exchange -> answer(exchange, "text/html",
				"<html><body><p>Office news: " + exchange.getRequestURI().getPath() + "</p></body></html>"));
		servers.add(pages);
		for (HttpServer server : servers) {
			server.start();
		}
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers.clear();
	}

	/** Compares the version in "app=qoandroid_VERSION" with the latest one. */
	private void update(HttpExchange exchange) throws IOException {
		String app = query(exchange).get("app");
		if (app == null || !app.startsWith(APP_PREFIX)) {
			answer(exchange, "text/xml", "<update><code>400</code></update>");
			return;
		}
		boolean ready = compareVersions(latestVersion, app.substring(APP_PREFIX.length())) > 0;
		String xml = "<update><code>200</code><updateReady>" + ready + "</updateReady>";
		if (ready) {
			xml += "<version>" + latestVersion + "</version>"
					+ "<url>http://127.0.0.1:" + PAGE_PORT + "/download/" + latestVersion + "</url>"
					+ "<updateTitle>New version " + latestVersion + "</updateTitle>"
					+ "<updateMessage>Version " + latestVersion + " is ready to download.</updateMessage>"
					+ "<addInfo><url>http://127.0.0.1:" + PAGE_PORT + "/news/" + latestVersion + "</url>"
					+ "<description>What is new</description></addInfo>";
		}
		answer(exchange, "text/xml", xml + "</update>");
	}

	private void register(HttpExchange exchange) throws IOException {
		Map<String, String> q = query(exchange);
		synchronized (registrations) {
			registrations.add(q.get("fname") + " " + q.get("lname") + " <" + q.get("email") + ">");
		}
		answer(exchange, "text/xml", "<register><code>200</code><registration>Thank you, " + q.get("fname")
				+ ", you are registered.</registration></register>");
	}

	/** Dotted versions compared part by part as numbers ("3.10" is newer than "3.9"). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("[._]");
		String[] y = b.split("[._]");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> result = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return result;
	}

	private static void answer(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static HttpServer httpsServer(int port, SSLContext ssl, HttpHandler handler) throws IOException {
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", handler);
		return server;
	}

	/** A fresh key pair for 127.0.0.1 from keytool; its certificate goes into trustStore. */
	private static SSLContext makeCertificate(File trustStore) throws Exception {
		File dir = Files.createTempDirectory("standins").toFile();
		File keys = new File(dir, "keys.p12");
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
				"-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
				"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1").inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			keyStore.load(in, PASSWORD);
		}
		KeyStore trusted = KeyStore.getInstance("JKS");
		trusted.load(null, null);
		trusted.setCertificateEntry("standin", keyStore.getCertificate("standin"));
		try (OutputStream out = new FileOutputStream(trustStore)) {
			trusted.store(out, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		keys.delete();
		dir.delete();
		return ssl;
	}

	public static void main(String[] args) throws Exception {
		File trustStore = new File(args.length > 1 ? args[1] : "target/standins-truststore.jks");
		new ServerStandIns(args.length > 0 ? args[0] : "3.1.0").start(trustStore.getAbsoluteFile());
		System.out.println("Stand-ins on 127.0.0.1: update https " + UPDATE_PORT + ", registration https " + REGISTER_PORT
				+ ", pages http " + PAGE_PORT + "; trust store " + trustStore.getAbsolutePath());
	}
}
