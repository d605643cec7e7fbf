// Stand-in for the analytics server (the real one is not here): a plain HTTP server on loopback
// taking the upload form at Constant.URL_ADD_BASE64. It decrypts the form's data with
// EncryptionTool's KEY and IV and answers 200 when that matches origData, 400 otherwise; the
// events it took are kept in a public list and logged.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.obrelin.encryption.EncryptionTool;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.weltazo.constant.Constant;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AnalyticsServer {
	/** events taken, each the event's JSON as sent */
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/** uploads taken, each origData (the envelope's JSON) */
	public final List<String> envelopes = Collections.synchronizedList(new ArrayList<String>());
	/** while true every upload is answered 400 (the program always sends a matching pair) */
	public volatile boolean refuse;

	private final HttpServer server;

	public static AnalyticsServer start(int port) throws IOException {
		return new AnalyticsServer(port);
	}

	private AnalyticsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(Constant.URL_ADD_BASE64, this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = SignInServer.parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String origData = form.get("origData");
		int status = 400;
		if (!refuse && origData != null && origData.equals(decrypt(form.get("data")))) {
			status = 200;
			envelopes.add(origData);
			JSONArray data = JSON.parseObject(origData).getJSONArray("data");
			for (int i = 0; data != null && i < data.size(); i++) {
				events.add(data.getString(i));
				System.out.println("AnalyticsServer took: " + data.getString(i));
			}
		}
		byte[] out = (status == 200 ? "ok" : "refused").getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** the encrypted text is origData as it stood in the form, so it is URL-decoded the same way; null if it can't be read */
	private static String decrypt(String data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(EncryptionTool.KEY.getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(EncryptionTool.IV.getBytes(StandardCharsets.UTF_8)));
			String plain = new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
			return URLDecoder.decode(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
