/*
 * STAND-IN for the clips server (http://clips-server.example/ and http://media-host.example/),
 * which can't be had here. A small working replacement on the JDK's own HTTP server, written from
 * HttpOperation's calls: it serves and stores clips, categories, videos and their files. It starts
 * from the data in stubs/data and keeps what it is sent in a working copy of that folder. Both host
 * names reach it on port 80 through the hosts file stubs/hosts (-Djdk.net.hosts.file).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ClipsServer {

	/** How many clips one get_audioclip_list.php answer holds. */
	public static final int PAGE_SIZE = 4;
	public static final File SEED = new File("stubs/data");

	private final File dir;
	private final HttpServer server;

	private ClipsServer(File dir) throws IOException {
		this.dir = dir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Copies the seed data into dir and serves it from there. */
	public static ClipsServer start(File dir) throws IOException {
		deleteTree(dir);
		copyTree(SEED, dir);
		return new ClipsServer(dir);
	}

	public void stop() {
		server.stop(0);
	}

	public File dir() {
		return dir;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			String query = exchange.getRequestURI().getRawQuery();
			String clipName = query != null && query.startsWith("Clip_name=")
					? URLDecoder.decode(query.substring("Clip_name=".length()), "UTF-8") : "";
			switch (path) {
			case "get_audioclip_list.php":
				json(exchange, clipsAfter(clipName));
				break;
			case "get_category.php":
				json(exchange, table("categories"));
				break;
			case "get_thumbnail.php":
				json(exchange, videosAfter(clipName));
				break;
			case "uploadAudioClip.php":
				json(exchange, uploadAudio(multipart(exchange)));
				break;
			case "uploadVideoClip.php":
				json(exchange, uploadVideo(multipart(exchange)));
				break;
			default:
				File file = new File(dir, path);
				if (!file.isFile()) {
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
				}
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The page of clips after the one named, or from the first when no clip has that name. */
	private synchronized JSONArray clipsAfter(String clipName) throws Exception {
		JSONArray clips = table("clips");
		int start = 0;
		for (int i = 0; i < clips.length(); i++) {
			if (clips.getJSONObject(i).getString("Clip_name").equals(clipName))
				start = i + 1;
		}
		JSONArray page = new JSONArray();
		for (int i = start; i < clips.length() && page.length() < PAGE_SIZE; i++)
			page.put(clips.getJSONObject(i));
		return page;
	}

	/** The videos whose Clip_id is above the one given, all of them when none is given. */
	private synchronized JSONArray videosAfter(String lastId) throws Exception {
		int after = lastId.isEmpty() ? Integer.MIN_VALUE : Integer.parseInt(lastId);
		JSONArray videos = table("videos");
		JSONArray found = new JSONArray();
		for (int i = 0; i < videos.length(); i++) {
			if (videos.getJSONObject(i).getInt("Clip_id") > after)
				found.put(videos.getJSONObject(i));
		}
		return found;
	}

	private synchronized JSONArray uploadAudio(Map<String, Part> parts) throws Exception {
		JSONArray clips = table("clips");
		int id = nextId(clips);
		Part data = parts.get("clip_data");
		String filePath = "audio/upload_" + id + extension(data.fileName, ".aac");
		Files.write(new File(dir, filePath).toPath(), data.bytes);

		JSONObject clip = new JSONObject();
		clip.put("Clip_id", id);
		clip.put("Table_id", String.valueOf(id));
		clip.put("Server_id", "1");
		clip.put("User_id", parts.get("user_id").text());
		clip.put("User_name", parts.get("awaj").text());
		clip.put("Clip_name", "upload_" + id);
		clip.put("Clip_title", parts.get("description").text());
		clip.put("Clip_awaj", parts.get("awaj").text());
		clip.put("Clip_language", parts.get("language").text());
		clip.put("Clip_path", filePath);
		clip.put("Clip_tags", parts.get("tags").text());
		clip.put("Clip_likes", 0);
		clip.put("Clip_created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		clips.put(clip);
		save("clips", clips);
		return new JSONArray().put(clip);
	}

	private synchronized JSONArray uploadVideo(Map<String, Part> parts) throws Exception {
		JSONArray videos = table("videos");
		int id = nextId(videos);
		JSONObject video = new JSONObject();
		video.put("Clip_id", id);
		video.put("User_id", parts.get("userId").text());
		video.put("User_name", parts.get("userName").text());
		video.put("Video_path", "video/video_" + id + ".mp4");
		video.put("Thumbnail_path", "thumbnail/thumbnail_" + id + ".png");
		Files.write(new File(dir, video.getString("Video_path")).toPath(), parts.get("videoData").bytes);
		Files.write(new File(dir, video.getString("Thumbnail_path")).toPath(), parts.get("thumbnailData").bytes);
		videos.put(video);
		save("videos", videos);
		return new JSONArray().put(video);
	}

	private static int nextId(JSONArray rows) throws Exception {
		int id = 0;
		for (int i = 0; i < rows.length(); i++)
			id = Math.max(id, rows.getJSONObject(i).getInt("Clip_id"));
		return id + 1;
	}

	private static String extension(String fileName, String otherwise) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot < 0 ? otherwise : fileName.substring(dot);
	}

	public synchronized JSONArray table(String name) throws Exception {
		return new JSONArray(new String(Files.readAllBytes(new File(dir, name + ".json").toPath()), StandardCharsets.UTF_8));
	}

	private void save(String name, JSONArray rows) throws Exception {
		Files.write(new File(dir, name + ".json").toPath(), rows.toString(1).getBytes(StandardCharsets.UTF_8));
	}

	/** {"data":[...]}, or {"data":[{"Clip_id":-1}]} when there is nothing to give. */
	private static void json(HttpExchange exchange, JSONArray rows) throws Exception {
		if (rows.length() == 0)
			rows.put(new JSONObject().put("Clip_id", -1));
		byte[] body = new JSONObject().put("data", rows).toString().getBytes(StandardCharsets.UTF_8);
		send(exchange, 200, "application/json", body);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** One field of a multipart/form-data body. */
	static class Part {
		String fileName;
		byte[] bytes;

		String text() {
			return new String(bytes, StandardCharsets.UTF_8);
		}
	}

	private static Map<String, Part> multipart(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
				.getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, Part> parts = new HashMap<>();
		// The first boundary has no CRLF before it; a CRLF is put in front so all look alike.
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		int start = indexOf(all, boundary, 0);
		while (start >= 0) {
			int headersStart = start + boundary.length + 2;
			int next = indexOf(all, boundary, headersStart);
			if (next < 0)
				break;
			int headersEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			String headers = new String(all, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			Part part = new Part();
			part.fileName = attribute(headers, "filename");
			part.bytes = java.util.Arrays.copyOfRange(all, headersEnd + 4, next);
			parts.put(attribute(headers, "name"), part);
			start = next;
		}
		return parts;
	}

	private static String attribute(String headers, String name) {
		int at = headers.indexOf(" " + name + "=\"");
		if (at < 0)
			return null;
		at += name.length() + 3;
		return headers.substring(at, headers.indexOf('"', at));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}

	private static void copyTree(File from, File to) throws IOException {
		to.mkdirs();
		for (File f : from.listFiles()) {
			if (f.isDirectory())
				copyTree(f, new File(to, f.getName()));
			else
				Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children)
				deleteTree(c);
		}
		f.delete();
	}
}
