package shopserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Replacement of the shop's server, for the app's com.internet.http layer.
 * <p>
 * Wire format (what the app's callers expect): the app POSTs to BASE_URL + path, where path is a
 * name from com.config.URLUtils such as "address!getLatelyShop.action" or "updateversion.do",
 * with its parameters as form fields (application/x-www-form-urlencoded; multipart/form-data for
 * uploads; names as the callers write them, e.g. "e.userId"). Query-string parameters are read
 * too. Every answer is a JSON object {"resultCode":0,"message":"...","data":...}: resultCode 0
 * means success, any other number a failure that some callers tell apart (1, 2, 3 per path);
 * a path may put keys of its own beside "data" (getLatelyShop answers "shopId" and "cityId").
 * Failures are answered with HTTP 200 too; an unknown path gets HTTP 404. There is no session:
 * the callers send the user's id ("e.userId", "userId", ...) with each request.
 * <p>
 * State lives in memory, seeded from stubs/server/shop-data.json (ShopData). Picture and file
 * paths in it are relative ("images/p1.png", "download/..."); answers turn every string that
 * starts with "images/" or "download/" into an absolute URL on this server. GET images/... serves
 * a solid-colour PNG (or a file uploaded through saveUpload), GET download/... the app update
 * file named by the data's version.updateurl.
 * <p>
 * Paths are added by classes in package shopserver.area that implement Area: each is found and
 * registered at start, so a new screen area is a new file there, with no shared list to edit.
 * <p>
 * Run alone: mvn -q -o compile exec:java -Dexec.mainClass=shopserver.ShopServer -Dexec.arguments=8090
 */
public class ShopServer {

	/** Answers one path. */
	public interface Handler {
		Reply handle(Req req) throws Exception;
	}

	/** A group of paths; implementations in package shopserver.area are registered at start. */
	public interface Area {
		void register(ShopServer server);
	}

	public static final String DEFAULT_DATA = "stubs/server/shop-data.json";

	private final HttpServer httpServer;
	private final ShopData data;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File dataFile = new File(args.length > 1 ? args[1] : DEFAULT_DATA);
		ShopServer server = start(port, dataFile);
		System.out.println("shop server on http://localhost:" + server.port() + "/ (data " + dataFile + ")");
	}

	/** Starts on port (0: a free one) with the state read from dataFile. */
	public static ShopServer start(int port, File dataFile) throws IOException {
		ShopServer server = new ShopServer(port, ShopData.load(dataFile));
		server.httpServer.start();
		return server;
	}

	private ShopServer(int port, ShopData data) throws IOException {
		this.data = data;
		httpServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		httpServer.createContext("/", this::dispatch);
		for (Area area : findAreas()) {
			area.register(this);
		}
	}

	public int port() {
		return httpServer.getAddress().getPort();
	}

	public ShopData data() {
		return data;
	}

	public void stop() {
		httpServer.stop(0);
	}

	/** Registers the handler of path (relative, as in URLUtils); a later call replaces it. */
	public synchronized void handle(String path, Handler handler) {
		handlers.put(path, handler);
	}

	/** Keeps an uploaded file and returns the relative path that serves it ("images/upload/..."). */
	public synchronized String saveUpload(Req.Upload upload) {
		String path = "images/upload/" + (uploads.size() + 1) + "-" + upload.filename;
		uploads.put(path, upload.bytes);
		return path;
	}

	private synchronized void dispatch(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
			if (path.startsWith("images/")) {
				byte[] image = uploads.get(path);
				send(exchange, 200, "image/png", image != null ? image : Png.solid(path));
				return;
			}
			if (path.startsWith("download/")) {
				JsonObject version = data.object("version");
				if (path.equals(ShopData.string(version, "updateurl"))) {
					send(exchange, 200, "application/vnd.android.package-archive", updateFile(version));
				} else {
					send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			Handler handler = handlers.get(path);
			Req req = Req.read(exchange, path);
			Reply reply;
			int status = 200;
			if (handler == null) {
				status = 404;
				reply = Reply.fail(-1, "没有这个接口: " + path);
			} else {
				try {
					reply = handler.handle(req);
				} catch (Fail fail) {
					reply = Reply.fail(fail.code, fail.getMessage());
				}
			}
			send(exchange, status, reply.contentType(), reply.body(req.base()));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The app update: filler bytes whose size the version's "size" gives (default 256 KB). */
	private static byte[] updateFile(JsonObject version) {
		String size = ShopData.string(version, "size");
		byte[] file = new byte[size == null ? 256 * 1024 : Integer.parseInt(size)];
		for (int i = 0; i < file.length; i++) {
			file[i] = (byte) (i * 31);
		}
		return file;
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Every class in package shopserver.area that implements Area, in name order. */
	private static Iterable<Area> findAreas() throws IOException {
		String pkg = "shopserver/area";
		ClassLoader loader = ShopServer.class.getClassLoader();
		TreeSet<String> names = new TreeSet<String>();
		Enumeration<URL> roots = loader.getResources(pkg);
		while (roots.hasMoreElements()) {
			URL root = roots.nextElement();
			if ("file".equals(root.getProtocol())) {
				String[] files = new File(root.getPath().replace("%20", " ")).list();
				for (String file : files == null ? new String[0] : files) {
					names.add(file);
				}
			} else if ("jar".equals(root.getProtocol())) {
				JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
				for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
					String entry = e.nextElement().getName();
					if (entry.startsWith(pkg + "/") && entry.indexOf('/', pkg.length() + 1) < 0) {
						names.add(entry.substring(pkg.length() + 1));
					}
				}
			}
		}
		java.util.List<Area> areas = new java.util.ArrayList<Area>();
		for (String name : names) {
			if (!name.endsWith(".class") || name.contains("$")) {
				continue;
			}
			try {
				Class<?> cls = Class.forName("shopserver.area." + name.substring(0, name.length() - 6), true, loader);
				if (Area.class.isAssignableFrom(cls) && !cls.isInterface()) {
					areas.add((Area) cls.getDeclaredConstructor().newInstance());
				}
			} catch (ReflectiveOperationException e) {
				throw new IOException("cannot load area " + name, e);
			}
		}
		return areas;
	}
}
