/*
 * Builds, signs and sends one HTTP request and returns its status and body text as an
 * HttpResponse, turning network and signing errors into status 0 with no body. request takes the
 * date once and puts it both in the Date header and in the signed text, so the two always match.
 * sign hashes that text with the secret key, and read drains whichever response stream applies.
 */
package com.jalnomex.android.network.http;

import com.jalnomex.android.helpers.http.HttpResponse;
import com.jalnomex.android.utils.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sends one request to a robot's server, signed with the robot's secret key: the Date header and
 * Authorization "Signature <hex HMAC-SHA256 of lower-case serial, date and body, one per line>".
 * Runs on the caller's thread, so callers call it off the main thread.
 */
public class HttpClient {
    private static final String TAG = "HttpClient";

    public HttpResponse request(String method, String url, String serial, String body, String secretKey) {
        HttpURLConnection connection = null;
        try {
            // The same string goes into the header and into the signed text, so the signature
            // covers exactly the Date header that is sent.
            String date = httpDate();
            // A null body is signed as empty text but nothing is sent; e.g. serial "ABC" with no
            // body signs "abc", a newline, the date, a newline and nothing after.
            String payload = body != null ? body : "";
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // 15 seconds each for connecting and for reading.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Date", date);
            connection.setRequestProperty("Authorization", "Signature " + sign(secretKey, serial.toLowerCase(Locale.ROOT) + "\n" + date + "\n" + payload));
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(payload.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // For status 400 and above getInputStream throws, so the error stream is read instead;
            // it may be null, which leaves the body null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new HttpResponse(code, in != null ? read(in) : null);
        } catch (IOException | java.security.GeneralSecurityException e) {
            AppLogger.error(TAG, "Exception", e);
            // Status 0 marks that no response was received; callers checking for 200 treat it as a
            // failed reply.
            return new HttpResponse(0, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String httpDate() {
        // Locale.US keeps day and month names in English, and the GMT zone matches the literal GMT
        // suffix; SimpleDateFormat is not thread-safe, so each call makes its own.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    private static String sign(String secretKey, String text) throws java.security.GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        // %02x on a negative byte prints its unsigned value in two digits, so the 32-byte
        // HMAC-SHA256 always gives 64 lower-case hex characters.
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String read(InputStream in) throws IOException {
        // Bytes are gathered first and decoded as UTF-8 at the end, so a multi-byte character
        // split across 4096-byte reads stays whole; try-with-resources closes the stream.
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
