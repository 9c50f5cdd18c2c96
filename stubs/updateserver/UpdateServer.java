/*
 * Stand-in for the update server that Help > Check Version and the check at start-up ask (its
 * host cannot be reached). It serves the release page that the program's version check parses,
 * built from the installers in a folder: for each platform the newest installer (by file date),
 * on one line holding "Download <platform>", "releasedate=<yyyy-MM-dd> -->" and the link to the
 * installer, whose file name carries the version. The installers themselves are served too.
 *
 * Start: java stubs/updateserver/UpdateServer.java <port, 0 for a free one> <folder of installers>
 * It listens on 127.0.0.1 and prints the release page's URL; the program is pointed at it with
 * -Delvimex.releaseURL=<that URL>.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateServer {
	static final String RELEASE_PAGE = "/jmad/jmadrelease.html";
	static final String DOWNLOADS = "/downloads/";
	static final String[] PLATFORMS = {"Linux", "Mac", "Windows"};
	static File folder;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		folder = new File(args.length > 1 ? args[1] : ".");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", UpdateServer::handle);
		server.start();
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + RELEASE_PAGE);
		System.out.flush();
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		String type = "application/octet-stream";
		if (path.equals(RELEASE_PAGE)) {
			body = releasePage("http://" + ex.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else if (path.startsWith(DOWNLOADS)) {
			File f = new File(folder, path.substring(DOWNLOADS.length()));
			if (f.isFile() && f.getCanonicalFile().getParentFile().equals(folder.getCanonicalFile()))
				body = Files.readAllBytes(f.toPath());
		}
		if (body == null) {
			body = "not found".getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain");
			ex.sendResponseHeaders(404, body.length);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, ex.getRequestMethod().equals("HEAD") ? -1 : body.length);
		}
		try (OutputStream os = ex.getResponseBody()) {
			if (!ex.getRequestMethod().equals("HEAD"))
				os.write(body);
		}
	}

	/** The platform an installer is for, from its file name's extension, or null. */
	static String platform(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".deb") || n.endsWith(".rpm") || n.endsWith(".tar.gz") || n.endsWith(".sh") || n.endsWith(".appimage"))
			return "Linux";
		if (n.endsWith(".dmg") || n.endsWith(".pkg"))
			return "Mac";
		if (n.endsWith(".exe") || n.endsWith(".msi"))
			return "Windows";
		return null;
	}

	static String releasePage(String base) {
		StringBuilder sb = new StringBuilder("<html>\n<head><title>Releases</title></head>\n<body>\n<h2>Releases</h2>\n");
		File[] files = folder.listFiles(File::isFile);
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		for (String platform : PLATFORMS) {
			File newest = null;
			for (File f : files == null ? new File[0] : files)
				if (platform.equals(platform(f.getName())) && (newest == null || f.lastModified() > newest.lastModified()))
					newest = f;
			if (newest != null)
				sb.append("<p><!-- releasedate=").append(fmt.format(new Date(newest.lastModified())))
						.append(" --><a href=\"").append(base).append(DOWNLOADS).append(newest.getName())
						.append("\">Download ").append(platform).append("</a> ").append(newest.getName()).append("</p>\n");
		}
		return sb.append("</body>\n</html>\n").toString();
	}
}
