/*
 * Part of the stand-in camera (a device these machines don't have; tests and the start command run
 * it on loopback): a minimal HTTP/1.1 file server. It answers GET with the bytes a
 * lookup gives for the request's path (absolute-form request URIs included, as a proxy receives
 * them), with their Content-Length, and 404 where the lookup has nothing. A test can have one file
 * stall half-way, or end there.
 */
package camera;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

class HttpFiles {
    private final ServerSocket server;
    private final Function<String, byte[]> lookup;
    /** The end of a path whose body stalls half-way for 2 s, then goes on, or ends if cut (a lost link). */
    volatile String stalled;
    volatile boolean cut;

    HttpFiles(Function<String, byte[]> lookup) throws IOException {
        this.lookup = lookup;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "camera-http");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "camera-http-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String request = in.readLine();
            String line;
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                // headers are not needed
            }
            if (request == null) {
                return;
            }
            String[] parts = request.split(" ");
            String path = URI.create(parts[1]).getPath().replaceAll("/+", "/");
            byte[] body = lookup.apply(path);
            String status = body == null ? "404 Not Found" : "200 OK";
            if (body == null) {
                body = new byte[0];
            }
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length
                    + "\r\nContent-Type: application/octet-stream\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            boolean stall = stalled != null && path.endsWith(stalled);
            out.write(body, 0, stall ? body.length / 2 : body.length);
            if (stall) {
                out.flush();
                Thread.sleep(2000);
                if (!cut) {
                    out.write(body, body.length / 2, body.length - body.length / 2);
                }
            }
            out.flush();
        } catch (IOException | InterruptedException | RuntimeException e) {
            // the client went away
        }
    }
}
