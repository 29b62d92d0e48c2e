// Stand-in for a dynamic-DNS provider's update server, for this machine only.
// Usage: java stubs/DynDnsServer.java <port> <user> <password> <hostname>...
// It answers GET /nic/update?hostname=<name>[&myip=<ip>] with basic authentication, in the common
// update protocol: "good <ip>" when the address changes, "nochg <ip>" when it stays,
// "badauth" for a wrong user or password, "nohost" for a host name it does not hold.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class DynDnsServer {
    public static void main(String[] args) throws Exception {
        String credentials = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes("UTF-8"));
        Map<String, String> hosts = new HashMap<>();
        for (int i = 3; i < args.length; i++)
            hosts.put(args[i], "");

        HttpServer server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/nic/update", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String ip = query.getOrDefault("myip", exchange.getRemoteAddress().getAddress().getHostAddress());
            String host = query.get("hostname");
            String answer;
            synchronized (hosts) {
                if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization")))
                    answer = "badauth";
                else if (host == null || !hosts.containsKey(host))
                    answer = "nohost";
                else if (ip.equals(hosts.get(host)))
                    answer = "nochg " + ip;
                else {
                    hosts.put(host, ip);
                    answer = "good " + ip;
                }
            }
            System.out.println(host + ": " + answer);
            reply(exchange, answer);
        });
        server.start();
        System.out.println("Dynamic-DNS update server on port " + args[0]);
    }

    static void reply(HttpExchange exchange, String answer) throws java.io.IOException {
        byte[] body = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
