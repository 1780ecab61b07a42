// Stand-in for the app's API server (contract: SERVER.md). HTTP plumbing: the /api24/ pages, their
// parameters and the static files of stubs/server/www; the methods themselves live in Api.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves loopback HTTP on a cached pool of daemon threads, sending every request through handle.
 * After repeated slashes are collapsed, paths outside /api24/ get 404, names in PAGES go to
 * Api.call and answer as JSON, and any other name is looked up in Api.files, then under www, then
 * as a placeholder html page or image. Parameters come from the query string and then the body,
 * whose values replace query values of the same name. The body is kept whole as text for a RAW
 * method, gives only its non-file fields when multipart, and is otherwise read as a form. A
 * RuntimeException gives an empty 500.
 */
public class StubServer {
	static final Set<String> PAGES = Set.of("AjaxServiceForCalLife.aspx", "AjaxService.aspx", "Order.ashx", "Product.ashx",
			"Lawyer.ashx", "LevelEvaluate.ashx", "PotentialClient.ashx", "SubmitError.ashx", "GenFileHandler.ashx");
	static final Set<String> RAW = Set.of("uploadLawJoinIn", "saveFieldList", "SubmitUserCashOutInfo", "InjuryBill");
	static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"");

	final HttpServer http;
	final ExecutorService pool;
	final Path www;
	final Api api;

	StubServer(int port, Path dir) throws IOException {
		www = dir.resolve("www").toAbsolutePath().normalize();
		api = new Api(dir.resolve("seed.json"));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server with fresh state from the seed; port 0 = a free loopback port. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port, Paths.get(System.getProperty("stubserver.dir", "stubs/server")));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String weburl() {
		return "http://127.0.0.1:" + port() + "/api24/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Sets the app version getVersion offers (seeded: the app's own). */
	public void setAppVersion(int code, String name) {
		api.setVersion(code, name);
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server at " + s.weburl());
	}

	void handle(HttpExchange x) throws IOException {
		try {
			String rel = x.getRequestURI().getPath().replaceAll("/+", "/");
			byte[] body = x.getRequestBody().readAllBytes();
			if (!rel.startsWith("/api24/")) {
				send(x, 404, "text/plain", new byte[0]);
				return;
			}
			rel = rel.substring(7);
			if (!PAGES.contains(rel)) {
				serveFile(x, rel);
				return;
			}
			Api.Req r = new Api.Req();
			String host = x.getRequestHeaders().getFirst("Host");
			r.base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/api24/";
			form(x.getRequestURI().getRawQuery(), r.p);
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			if (RAW.contains(r.g("method")))
				r.body = new String(body, UTF_8);
			else if (ct != null && ct.startsWith("multipart/form-data"))
				multipart(body, ct, r.p);
			else
				form(new String(body, UTF_8), r.p);
			send(x, 200, "application/json; charset=utf-8", api.call(rel, r).toString().getBytes(UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, 500, "text/plain", new byte[0]);
		} finally {
			x.close();
		}
	}

	void serveFile(HttpExchange x, String rel) throws IOException {
		byte[] d = api.files.get(rel);
		Path f = www.resolve(rel).normalize();
		String ext = rel.substring(rel.lastIndexOf('.') + 1).toLowerCase();
		if (d == null && f.startsWith(www) && Files.isRegularFile(f)) d = Files.readAllBytes(f);
		if (d == null && ext.equals("html")) d = "<html><head><meta charset=\"utf-8\"></head><body><p>页面占位</p></body></html>".getBytes(UTF_8);
		if (d == null && ext.matches("png|jpe?g|gif")) d = Files.readAllBytes(www.resolve("placeholder.png"));
		if (d == null) {
			send(x, 404, "text/plain", new byte[0]);
			return;
		}
		send(x, 200, switch (ext) {
			case "html" -> "text/html; charset=utf-8";
			case "png" -> "image/png";
			case "jpg", "jpeg" -> "image/jpeg";
			case "apk" -> "application/vnd.android.package-archive";
			default -> "application/octet-stream";
		}, d);
	}

	static void send(HttpExchange x, int status, String type, byte[] d) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, d.length == 0 ? -1 : d.length);
		if (d.length > 0) x.getResponseBody().write(d);
	}

	/** Form / query text into m: UTF-8, '+' = space, a bare name or "null" = "". */
	static void form(String s, Map<String, String> m) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String v = i < 0 ? "" : dec(kv.substring(i + 1));
			m.put(dec(i < 0 ? kv : kv.substring(0, i)), "null".equals(v) ? "" : v);
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** Fields of a multipart body into m; file parts are not kept (no caller stores them). */
	static void multipart(byte[] body, String ct, Map<String, String> m) {
		String bound = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(bound))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), v = part.substring(h + 4);
			Matcher n = NAME.matcher(head);
			if (!n.find() || FILE.matcher(head).find()) continue;
			if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
			m.put(n.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
		}
	}
}
