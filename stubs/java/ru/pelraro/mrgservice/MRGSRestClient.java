// Stand-in for the games-service SDK (MRGS): its blocking HTTP client, over HttpURLConnection;
// not the real SDK.
package ru.pelraro.mrgservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MRGSRestClient {

    public enum RequestMethod {
        GET
    }

    private final String url;
    private int connectionTimeout;
    private int socketTimeout;
    private int responseCode;
    private String response;

    public MRGSRestClient(String url) {
        this.url = url;
    }

    public void setConnectionTimeout(int timeout) {
        connectionTimeout = timeout;
    }

    public void setSocketTimeout(int timeout) {
        socketTimeout = timeout;
    }

    /** Throws IOException when no URL is set or the request fails. */
    public void Execute(RequestMethod method) throws IOException {
        if (url == null) {
            throw new IOException("No URL");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(socketTimeout);
            responseCode = connection.getResponseCode();
            InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            response = out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }
}
