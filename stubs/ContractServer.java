package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the U-Call contract server, which can't be had here. It answers
 * get_phonenumber_status2.php on 127.0.0.1, reading the form that UcallClient posts. The contract
 * check is a licence check, so it always refuses: {"status_code":0} for every request with a
 * phone number, an error object for one without.
 * Run alone: java stubs/ContractServer.java PORT
 */
public class ContractServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/get_phonenumber_status2.php", exchange -> {
            Map<String, String> params = new HashMap<>();
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2) {
                    params.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
                }
            }
            String phoneNumber = params.get("phonenumber");
            String body = phoneNumber == null || phoneNumber.isEmpty()
                    ? "{\"error\":{\"error_code\":\"100\",\"error_msg\":\"phonenumber is missing (oem_id " + params.get("oem_id") + ")\"}}"
                    : "{\"status_code\":0}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
