/*
 * Checks two parts of the HTTP layer without the test server. The signing test points an
 * HttpRequester at a one-shot loopback socket, captures the request's headers and recomputes the
 * OAuth HMAC-SHA1 signature from the parameters found in the Authorization header. The multipart
 * test only inspects the body that MultipartEntity writes.
 */
package cn.com.prinofen.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.prinofen.connect.http.HttpRequester;
import cn.com.prinofen.connect.http.MultipartEntity;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    /** Answers one request on a loopback socket with the given status and returns the request's header lines. */
    static Thread answerOnce(ServerSocket server, String status, StringBuilder captured) {
        // Accepts a single connection, records header lines up to the blank line that ends them,
        // then answers with an empty body and Connection: close so the client stops reading. Any
        // error is written into captured, where the caller's assertions will show it.
        Thread thread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null && !line.isEmpty();) {
                    captured.append(line).append('\n');
                }
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (Exception e) {
                captured.append("failed: ").append(e);
            }
        });
        thread.start();
        return thread;
    }

    /**
     * Percent-encodes as OAuth requires: URLEncoder writes a space as +, leaves * alone and
     * encodes ~, so these replacements turn "x*y" into "x%2Ay" and "a b~" into "a%20b~".
     */
    static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    @Test
    public void tokenRequestCarriesTheOAuthSignatureOfItsParameters() throws Exception {
        // Port 0 takes any free port, with a backlog of one, bound to loopback only.
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            StringBuilder captured = new StringBuilder();
            Thread thread = answerOnce(server, "200 OK", captured);
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/api/user/42/feed.json";
            new HttpRequester("tok42", "sec42", "42").getQueryPairs(new URI(url), new BasicNameValuePair("count", "x*y"));
            // Joining waits up to five seconds for the answering thread, which also makes its
            // writes to captured visible here.
            thread.join(5000);

            // Keeps only the text after "Authorization: OAuth " on its line; each comma-separated
            // pair splits at its first =, and its value loses the surrounding quotes before
            // decoding.
            String header = captured.toString().replaceAll("(?s).*Authorization: OAuth ([^\n]*)\n.*", "$1");
            Map<String, String> params = new TreeMap<>();
            for (String pair : header.split(",")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], URLDecoder.decode(kv[1].substring(1, kv[1].length() - 1), "UTF-8"));
            }
            assertEquals("tok42", params.get("oauth_token"));
            // The query parameter count is expected inside the header too, with its * restored by
            // decoding.
            assertEquals("x*y", params.get("count"));
            String signature = params.remove("oauth_signature");
            StringBuilder joined = new StringBuilder();
            // The TreeMap orders keys, so parameters join in sorted order as key=value with each
            // value encoded, and the whole joined string is encoded again inside the base string.
            for (Map.Entry<String, String> p : params.entrySet()) {
                joined.append(joined.length() == 0 ? "" : "&").append(p.getKey()).append('=').append(enc(p.getValue()));
            }
            String base = "GET&" + enc(url) + "&" + enc(joined.toString());
            Mac mac = Mac.getInstance("HmacSHA1");
            // The HMAC key is the consumer secret and the token secret joined by &, and the
            // signature is compared as lower-case hex.
            mac.init(new SecretKeySpec("YOUR_CONSUMER_SECRET&sec42".getBytes(), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(base.getBytes())) {
                hex.append(String.format("%02x", b));
            }
            assertEquals(hex.toString(), signature);
        }
    }

    @Test
    public void uploadBodyEndsWithTheClosingDelimiter() throws Exception {
        MultipartEntity entity = new MultipartEntity(new ByteArrayInputStream(new byte[] {1, 2, 3}), "a.jpg", "UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        // The boundary is whatever follows boundary= in the Content-Type value; the body must end
        // with CRLF, two dashes, the boundary and two more dashes, with nothing after.
        String boundary = entity.getContentType().getValue().replaceAll(".*boundary=", "");
        assertTrue(out.toString("UTF-8").endsWith("\r\n--" + boundary + "--"));
    }
}
