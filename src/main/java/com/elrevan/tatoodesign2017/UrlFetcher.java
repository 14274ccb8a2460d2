package com.elrevan.tatoodesign2017;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL's body as text. Runs on the caller's thread, so the screens call it from their
 * background task.
 */
public class UrlFetcher {

    /**
     * Returns the body, or null when the server can't be reached or answers with an error status.
     */
    public String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status of 400 or more gives null here; getInputStream would throw for it.
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read gives -1 at end of stream and may fill less than the whole buffer.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // Always decoded as UTF-8, whatever charset the server names.
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // connection stays null when the URL is malformed or can't be opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
