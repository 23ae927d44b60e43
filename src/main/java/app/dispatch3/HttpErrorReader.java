/*
 * Wraps an HttpURLConnection and turns a failed response into a readable message built from the
 * URL, the status code and the error body. readError returns null for a 2xx status. close
 * disconnects the connection.
 */
package app.dispatch3;

import m6.LogUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public final class HttpErrorReader implements Closeable {
    public final HttpURLConnection conn;

    public HttpErrorReader(HttpURLConnection conn) {
        this.conn = conn;
    }

    /** Returns null for a 2xx response, otherwise a message with the response code and the error body. */
    public final String readError() {
        boolean success;
        try {
            // Integer division groups codes by hundreds: 204 / 100 is 2, a success, while 302 /
            // 100 is 3, a failure. An IOException here also counts as failure.
            success = conn.getResponseCode() / 100 == 2;
        } catch (IOException e) {
            success = false;
        }
        if (success) return null;

        StringBuilder errorBuilder;
        BufferedReader reader;
        try {
            errorBuilder = new StringBuilder();
            errorBuilder.append("Unable to fetch ")
                    .append(conn.getURL()).append(". Failed with ")
                    .append(conn.getResponseCode()).append("\n");
            InputStream errorStream = conn.getErrorStream();
            // With no error body, the message is only the header line naming the URL and the code.
            if (errorStream == null) return errorBuilder.toString();
            reader = new BufferedReader(new InputStreamReader(errorStream));
        } catch (IOException e) {
            LogUtil.error("get error failed ", e);
            // When building the header fails, the exception's message is returned in place of the
            // report.
            return e.getMessage();
        }

        StringBuilder getErr = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each body line gets a newline, so a body of "a" and "b" ends as the header
                // followed by "a\nb\n".
                getErr.append(line).append('\n');
            }
        } catch (IOException e2) {
            LogUtil.error("get error failed ", e2);
            return e2.getMessage();
        } finally {
            try {
                // The reader is closed even when reading fails, and close errors are dropped so
                // they cannot replace the result.
                reader.close();
            } catch (Exception ignored) {
            }
        }
        errorBuilder.append(getErr);
        return errorBuilder.toString();
    }

    @Override
    public final void close() {
        conn.disconnect();
    }
}
