/*
 * Sends params as a UTF-8 form-encoded POST over HttpURLConnection and returns the whole reply
 * body decoded as UTF-8. Any IOException gives null instead, including a refused connection or an
 * error status, which makes getInputStream throw.
 */
package com.cyretia.ipaynow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts form data to the order server for GetMessage.
 */
public class HttpUtil {

    //以表单形式POST params，返回服务器应答；请求失败时返回null
    public static String post(String url, String params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Without doOutput, getOutputStream throws a ProtocolException. Opening that stream
            // sends the request, so the headers above must be set first.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(params.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the reply in chunks of up to 4096 bytes until read returns -1 at end of
            // stream.
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            in.close();
            conn.disconnect();
            return body.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
