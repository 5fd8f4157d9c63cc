/*
 * Stand-in for the wallpaper site's API (www.site.example), which cannot be reached here; it is
 * not the real service. A small HTTP server that answers the app's requests as a proxy receives
 * them (absolute URIs), from the data in site-data.txt beside this file: the category list, a
 * category's images a page at a time, its page count, and a plain solid-colour PNG for each image
 * address. Run alone with `java stubs/WallpaperApi.java <port>` from the project's root; the tests
 * and the start command start it in-process.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class WallpaperApi {
	static final String HOST = "www.site.example";
	static final String[] IMAGE_KEYS = {"image_id", "category", "title", "member_id", "width", "height",
			"date", "downloads", "views", "rating", "n_fav"};
	static final Pattern PAGE = Pattern.compile("/api/wallpapers/type/category/category_id/(\\w+)/page/(\\d+)/limit/(\\d+)");
	static final Pattern PAGES = Pattern.compile("/api/total_pages_nr/type/category/category_id/(\\w+)/limit/(\\d+)");
	static final Pattern PICTURE = Pattern.compile("/(img|thumb)/(\\w+)\\.png");

	final List<String[]> categories = new ArrayList<>();
	final List<String[]> images = new ArrayList<>();

	WallpaperApi(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("C")) {
				categories.add(f);
			}
			else if (f[0].equals("I")) {
				images.add(f);
			}
		}
	}

	/** Starts the server on 127.0.0.1 (port 0 picks a free one); stop it with stop(0). */
	public static HttpServer start(int port) throws IOException {
		WallpaperApi api = new WallpaperApi("stubs/site-data.txt");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", api::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Wallpaper API stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = HOST.equals(uri.getHost()) ? uri.getPath() : "";
		byte[] body = null;
		String type = "application/json";
		Matcher m;
		if (path.equals("/api/categories")) {
			StringBuilder json = new StringBuilder("[");
			for (String[] c : categories) {
				json.append(json.length() > 1 ? "," : "").append(String.format(
						"{\"self_id\":%s,\"parent_id\":%s,\"name\":%s}", quote(c[1]), quote(c[2]), quote(c[3])));
			}
			body = json.append("]").toString().getBytes(StandardCharsets.UTF_8);
		}
		else if ((m = PAGE.matcher(path)).matches()) {
			body = page(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
		}
		else if ((m = PAGES.matcher(path)).matches()) {
			int limit = Integer.parseInt(m.group(2));
			int count = inCategory(m.group(1)).size();
			body = String.valueOf(Math.max(1, (count + limit - 1) / limit)).getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		else if ((m = PICTURE.matcher(path)).matches()) {
			body = picture(m.group(2), m.group(1).equals("thumb"));
			type = "image/png";
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	List<String[]> inCategory(String id) {
		List<String[]> found = new ArrayList<>();
		for (String[] i : images) {
			if (i[2].equals(id)) {
				found.add(i);
			}
		}
		return found;
	}

	/** Page p (from 1) of at most limit images; a page past the end is an empty array. */
	byte[] page(String category, int p, int limit) {
		List<String[]> all = inCategory(category);
		StringBuilder json = new StringBuilder("[");
		for (int k = Math.max(0, (p - 1) * limit); k < Math.min(all.size(), p * limit); k++) {
			String[] i = all.get(k);
			json.append(json.length() > 1 ? "," : "").append("{");
			for (int f = 0; f < IMAGE_KEYS.length; f++) {
				json.append(quote(IMAGE_KEYS[f])).append(":").append(quote(i[f + 1])).append(",");
			}
			String address = "http://" + HOST + "/%s/" + i[1] + ".png";
			json.append("\"url\":").append(quote(String.format(address, "img")))
					.append(",\"thumb\":").append(quote(String.format(address, "thumb")))
					.append(",\"colors\":[");
			String[] colors = i[12].isEmpty() ? new String[0] : i[12].split(",");
			for (int c = 0; c < colors.length; c++) {
				json.append(c > 0 ? "," : "").append(quote(colors[c]));
			}
			json.append("]}");
		}
		return json.append("]").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A PNG of the image's first colour: a tenth of its size, or 64 by 64 for a thumbnail. */
	byte[] picture(String id, boolean thumb) throws IOException {
		for (String[] i : images) {
			if (i[1].equals(id)) {
				int w = thumb ? 64 : Integer.parseInt(i[5]) / 10;
				int h = thumb ? 64 : Integer.parseInt(i[6]) / 10;
				BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				int rgb = i[12].isEmpty() ? 0x808080 : Color.decode(i[12].substring(0, 7)).getRGB();
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						img.setRGB(x, y, rgb);
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(img, "png", png);
				return png.toByteArray();
			}
		}
		return null;
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
