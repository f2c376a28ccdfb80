/*
 * One form request to the web server of another device running the app (AppUtils.sendToAndroidTv):
 * open() prepares the connection to the url, addParameter collects the form fields, send() posts
 * them url-encoded and reads the answer, which getResponse() then returns as text.
 */
package app.factory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class ApiRequest {
    private final String url;
    private final StringBuilder body = new StringBuilder();
    private HttpURLConnection connection;
    private String response;

    public ApiRequest(String url) {
        this.url = url;
    }

    /**
     * Must be called before send(), which uses the connection it creates. Connecting may take up
     * to 5 s and each read up to 10 s. setDoOutput is what lets send() write the form body.
     */
    public void open() throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
    }

    /**
     * Pairs are joined with '&', and a null value is encoded as empty. For example, adding ("a",
     * "x y") and then ("b", null) gives the body a=x+y&b=.
     */
    public void addParameter(String name, String value) throws IOException {
        if (body.length() > 0) {
            body.append('&');
        }
        body.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }

    /**
     * Closes the output stream before reading the answer. The finally block disconnects even when
     * writing or reading throws; in that case response keeps its earlier value.
     */
    public void send() throws IOException {
        try {
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                StringBuilder text = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without their line breaks.
                    text.append(line);
                }
                response = text.toString();
            } finally {
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Null until a send() has read an answer.
     */
    public String getResponse() {
        return response;
    }
}
