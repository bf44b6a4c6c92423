// Stand-in for the schedule server, which can't be had here: serves the schedule file it is given,
// as JSON, to every GET on the port it is given. Run: java stubs/schedule/ScheduleServer.java FILE PORT
package schedule;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class ScheduleServer {
    private ScheduleServer() {
    }

    /** Starts serving the file on the loopback port (0 picks a free one); read it afresh on each request. */
    public static HttpServer start(Path file, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            int status = 200;
            try {
                body = Files.readAllBytes(file);
            } catch (IOException e) {
                body = e.toString().getBytes();
                status = 500;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: ScheduleServer FILE PORT");
            System.exit(2);
        }
        HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("serving " + args[0] + " on http://localhost:" + server.getAddress().getPort() + "/schedule.json");
    }
}
