package ads.home.system;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Asks the promo server for JSON.
 */
public class RestClient {

    /**
     * Sends an HTTP GET and parses the body as a JSON object; null on any failure, an error status
     * or a body that is not a JSON object included.
     */
    public static JSONObject get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // The whole body is read before parsing and is decoded as UTF-8, whatever charset
                // the server names.
                return new JSONObject(body.toString("UTF-8"));
            } finally {
                // Also runs after a successful return, so the connection is always released.
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
