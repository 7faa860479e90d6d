// Stand-in for the app's backend (and the shop / cafe24 sign-in), used by the tests and the start
// command. JDK only: HTTPS on 127.0.0.1:443 and plain HTTP on 127.0.0.1:80, answering by path
// whatever the host (the hosts file maps every host of the app to 127.0.0.1).
package com.dalrofen.playment.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server and its small static API for tests. Paths are answered by {@link Backend} from the
 * data file (stubs/server/backend.properties) and in-memory state.
 */
public final class BackendServer {
	static final String PASS = "changeit";
	private static final Object LOCK = new Object();
	private static final String OWNER = "backend.stand-in.stop";
	private static final Runnable STOP = () -> {
		BackendServer.https.stop(0);
		BackendServer.http.stop(0);
	};
	private static HttpsServer https;
	private static HttpServer http;
	private static Backend backend;
	private static final Map<String, List<Map<String, String>>> REQUESTS = new LinkedHashMap<>();

	private BackendServer() {
	}

	/**
	 * Starts the server (127.0.0.1:443 HTTPS, 127.0.0.1:80 HTTP); later calls do nothing while it
	 * holds the ports. Each Robolectric sandbox loads its own copy of this class: a copy that
	 * starts stops the one holding the ports, through a JDK Runnable kept in the system properties.
	 */
	public static synchronized void start() {
		if (https != null && System.getProperties().get(OWNER) == STOP) {
			return;
		}
		Object owner = System.getProperties().get(OWNER);
		if (owner instanceof Runnable) {
			((Runnable) owner).run();
		}
		try {
			synchronized (LOCK) {
				if (backend == null) {
					backend = new Backend(dataFile());
				}
			}
			SSLContext ctx = sslContext();
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend-stand-in");
				t.setDaemon(true);
				return t;
			});
			HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(ctx));
			s.createContext("/", BackendServer::handle);
			s.setExecutor(pool);
			HttpServer p = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			p.createContext("/", BackendServer::handle);
			p.setExecutor(pool);
			s.start();
			p.start();
			https = s;
			http = p;
			System.getProperties().put(OWNER, STOP);
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in did not start: " + e, e);
		}
	}

	/** Reads the data file again: config overrides, devices, members, points and the request log are back to the file's state. */
	public static void reset() {
		synchronized (LOCK) {
			backend = new Backend(dataFile());
			REQUESTS.clear();
		}
	}

	/** Overrides one data file key until the next reset (null: back to the file's value). "member.<id>" = "password|points" changes a member at once. */
	public static void config(String key, String value) {
		synchronized (LOCK) {
			backend().config(key, value);
		}
	}

	/** The value in force for a data file key ("" when absent). */
	public static String config(String key) {
		synchronized (LOCK) {
			return backend().cfg(key);
		}
	}

	/** Points of a member (by member id / reward_id) or, failing that, of a device (by app_uid); 0 when unknown. */
	public static int points(String memberOrUid) {
		synchronized (LOCK) {
			return backend().points(memberOrUid);
		}
	}

	/** Sets the points of a member, or of a device when no member has that id. */
	public static void setPoints(String memberOrUid, int points) {
		synchronized (LOCK) {
			backend().setPoints(memberOrUid, points);
		}
	}

	/** A device's stored state by app_uid: push_agree, device_id, app_ver, app_gaid, reward_id, points, tester, ps_<row key> ("1"/"0"); empty when unknown. */
	public static Map<String, String> device(String appUid) {
		synchronized (LOCK) {
			return backend().device(appUid);
		}
	}

	/** Parameters (query and form body) of the last request to a path ("/API4.5/app_log.php", or just "app_log.php"); null when none. */
	public static Map<String, String> lastRequest(String path) {
		synchronized (LOCK) {
			List<Map<String, String>> l = REQUESTS.get(key(path));
			return l == null || l.isEmpty() ? null : l.get(l.size() - 1);
		}
	}

	/** How many requests reached a path since the last reset. */
	public static int count(String path) {
		synchronized (LOCK) {
			List<Map<String, String>> l = REQUESTS.get(key(path));
			return l == null ? 0 : l.size();
		}
	}

	private static Backend backend() {
		if (backend == null) {
			backend = new Backend(dataFile());
		}
		return backend;
	}

	private static String key(String path) {
		return path.startsWith("/") ? path : "/API4.5/" + path;
	}

	static File dataFile() {
		String dir = "stubs/server";
		if (!new File(dir).isDirectory() && System.getProperty("basedir") != null) {
			dir = System.getProperty("basedir") + "/stubs/server";
		}
		return new File(dir, "backend.properties");
	}

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			Map<String, String> params = new LinkedHashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			parseForm(new String(body, StandardCharsets.UTF_8), params);
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			Backend.Reply reply;
			synchronized (LOCK) {
				REQUESTS.computeIfAbsent(path, k -> new ArrayList<>()).add(Collections.unmodifiableMap(params));
				reply = backend().answer(path, params, cookie);
			}
			if (reply.setCookie != null) {
				ex.getResponseHeaders().add("Set-Cookie", reply.setCookie);
			}
			ex.getResponseHeaders().add("Content-Type", reply.type);
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(reply.body);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
				// headers already sent
			}
		} finally {
			ex.close();
		}
	}

	/** application/x-www-form-urlencoded (UTF-8); a body that is not a form adds nothing useful but harms nothing. */
	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				into.put(k, v);
			}
		}
	}

	private static SSLContext sslContext() throws Exception {
		File p12 = keyStoreFile();
		if (!p12.isFile()) {
			throw new IllegalStateException("no key store " + p12.getAbsolutePath()
					+ " (scripts/tls.sh makes it)");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(p12)) {
			ks.load(in, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, PASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE"); // the JDK's TLS, not Conscrypt
		ctx.init(kmf.getKeyManagers(), null, null);
		initSunJsseWithoutConscrypt(ctx);
		return ctx;
	}

	/** server.p12 beside the trust store in use, else target/tls/server.p12. */
	private static File keyStoreFile() {
		String trust = System.getProperty("javax.net.ssl.trustStore");
		if (trust != null) {
			File beside = new File(new File(trust).getAbsoluteFile().getParentFile(), "server.p12");
			if (beside.isFile()) {
				return beside;
			}
		}
		return new File("target/tls/server.p12");
	}

	/**
	 * Robolectric (ConscryptMode ON, the default) puts Conscrypt first among the JVM's providers.
	 * The JDK's own TLS (SunJSSE, used by com.sun.net.httpserver.HttpsServer) then fails to
	 * initialise: sun.security.ssl.NamedGroup.<clinit> gets Conscrypt's EC AlgorithmParameters,
	 * which throw InvalidParameterException for ECFieldF2m curves. So let SunJSSE initialise its
	 * static tables once with Conscrypt taken out, then put Conscrypt back in first place.
	 */
	static synchronized void initSunJsseWithoutConscrypt(SSLContext sunJsse) {
		Provider conscrypt = Security.getProvider("Conscrypt");
		if (conscrypt != null) {
			Security.removeProvider("Conscrypt");
		}
		try {
			sunJsse.createSSLEngine();
		} finally {
			if (conscrypt != null) {
				Security.insertProviderAt(conscrypt, 1);
			}
		}
	}
}
