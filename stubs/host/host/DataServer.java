/*
 * Host stand-in: the game's data server, which DownloadActivity downloads the game data from
 * (the URLs in assets/script/download.txt). A small local HTTP file server (JDK
 * com.sun.net.httpserver) on the port that download.txt names, serving the files in stubs/data/:
 * HEAD gives the size, GET honours "Range: bytes=FROM-[TO]" (206), a missing file gives 404.
 * stubs/data/ holds sound.zip (placeholder <name>.ogg for the sounds of script/sounddef.txt;
 * it unpacks to FILE_PATH/sound/), voice.zip (the voices that the scripts name, unpacking to
 * FILE_PATH/voice/) and OP.mp4 (placeholder bytes).
 * start() also has the host run AsyncTask work at once on the thread that starts it, so a
 * download has finished when the main looper has been idled (the start command and the tests).
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class DataServer {

    public static final File ROOT = new File("stubs/data");
    private static HttpServer server;

    /** Starts the server once, on the port of download.txt's first URL; no list, no server. */
    public static synchronized void start() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (server != null) return;
        int port;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("script/download.txt"), "SJIS"))) {
            port = new URL(r.readLine().split(",")[0]).getPort();
        } catch (Exception e) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return; // another run (JVM) on this tree serves the same files; try again next start
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", DataServer::serve);
        server.start();
    }

    private static void serve(HttpExchange x) throws IOException {
        String range = x.getRequestHeaders().getFirst("Range");
        File f = new File(ROOT, new File(x.getRequestURI().getPath()).getName());
        if (!f.isFile()) {
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        byte[] data = Files.readAllBytes(f.toPath());
        int from = 0, to = data.length - 1, code = 200;
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.lookingAt()) {
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            if (from > to) {
                x.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                x.sendResponseHeaders(416, -1);
                x.close();
                return;
            }
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            code = 206;
        }
        if ("HEAD".equals(x.getRequestMethod())) {
            x.getResponseHeaders().set("Content-Length", Integer.toString(data.length));
            x.sendResponseHeaders(200, -1);
            x.close();
            return;
        }
        int n = to - from + 1;
        x.sendResponseHeaders(code, n == 0 ? -1 : n);
        try (OutputStream out = x.getResponseBody()) {
            out.write(data, from, n);
        }
    }
}
