// Stand-in for the game's server that signs orders (DJPay's url_get_message), on a loopback port.
// It takes the POST body paydata=<url-encoded pre-sign string> and answers
// <pre-sign string>&mhtSignature=md5(<pre-sign string>&md5(appKey))&mhtSignType=MD5.
// Run: java gameserver.SignServer <port> <appKey>
package gameserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class SignServer {

    public static HttpServer start(int port, String appKey) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String preSign = URLDecoder.decode(body.substring("paydata=".length()), StandardCharsets.UTF_8);
            byte[] reply = (preSign + "&mhtSignature=" + md5(preSign + "&" + md5(appKey)) + "&mhtSignType=MD5")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }
}
