// Stand-in for the SDK's sign-in server (the real one is not here): a plain HTTP server on loopback
// with pack info (active notice, real-name state) and accounts from stubs/signin-data.properties.
// A sign-in gives a fresh code that /Oauth/User/detail takes as access_token; the role info and
// real-name checks it takes are kept in public lists and logged.
package standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class SignInServer {
	public static final String DATA_FILE = "stubs/signin-data.properties";

	// Loaded from the data file; a test may change them.
	public volatile String noticeImgUrl;
	public volatile String noticeUrl;
	public volatile int realName;
	/** account name -> {password, uid, id, pay_password} */
	public final Map<String, String[]> accounts = Collections.synchronizedMap(new HashMap<String, String[]>());
	/** code given at sign-in -> account name */
	public final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());
	/** role info taken (the info field as sent) */
	public final List<String> roles = Collections.synchronizedList(new ArrayList<String>());
	/** real-name checks passed, as "name|idcard" */
	public final List<String> realNames = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;

	public static SignInServer start(int port) throws IOException {
		return new SignInServer(port);
	}

	private SignInServer(int port) throws IOException {
		Properties data = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(DATA_FILE), StandardCharsets.UTF_8)) {
			data.load(in);
		}
		noticeImgUrl = data.getProperty("notice.imgUrl", "");
		noticeUrl = data.getProperty("notice.url", "");
		realName = Integer.parseInt(data.getProperty("realName", "0").trim());
		for (String key : data.stringPropertyNames()) {
			if (key.startsWith("account.")) {
				accounts.put(key.substring("account.".length()), data.getProperty(key).split(",", -1));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String path = ex.getRequestURI().getPath();
		JSONObject resp;
		switch (path) {
		case "/Sdk/Pack/info":
			JSONObject active = new JSONObject();
			active.put("imgUrl", noticeImgUrl);
			active.put("url", noticeUrl);
			JSONObject pack = new JSONObject();
			pack.put("active", active);
			pack.put("real_name", realName);
			resp = answer(200, pack);
			break;
		case "/Oauth/User/login":
			String[] acc = accounts.get(form.get("account"));
			if (acc == null || !acc[0].equals(form.get("password"))) {
				resp = answer(401, "账号或密码错误");
			} else {
				String code = UUID.randomUUID().toString().replace("-", "");
				codes.put(code, form.get("account"));
				resp = answer(200, code);
			}
			break;
		case "/Oauth/User/detail":
			String[] user = userOf(form);
			if (user == null) {
				resp = answer(401, "token error");
			} else {
				JSONObject info = new JSONObject();
				info.put("uid", user[1]);
				info.put("id", user[2]);
				info.put("pay_password", user[3]);
				resp = answer(200, info);
			}
			break;
		case "/Oauth/User/realname":
			String name = form.getOrDefault("name", "");
			String idcard = form.getOrDefault("idcard", "");
			if (userOf(form) == null) {
				resp = answer(401, "token error");
			} else if (name.isEmpty() || !idcard.matches("[0-9]{17}[0-9X]")) {
				resp = answer(400, "身份信息有误");
			} else {
				realNames.add(name + "|" + idcard);
				System.out.println("[SignInServer] real-name check passed: " + name + " " + idcard);
				resp = answer(200, "ok");
			}
			break;
		case "/Oauth/User/roleinfo":
			if (userOf(form) == null) {
				resp = answer(401, "token error");
			} else {
				roles.add(form.get("info"));
				System.out.println("[SignInServer] role info: " + form.get("info"));
				resp = answer(200, "ok");
			}
			break;
		default:
			resp = answer(404, "not found");
		}
		byte[] body = resp.toJSONString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private String[] userOf(Map<String, String> form) {
		String account = codes.get(form.get("access_token"));
		return account == null ? null : accounts.get(account);
	}

	private static JSONObject answer(int errno, Object data) {
		JSONObject resp = new JSONObject();
		resp.put("errno", errno);
		resp.put("data", data);
		return resp;
	}

	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
