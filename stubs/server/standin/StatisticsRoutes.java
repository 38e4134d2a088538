/*
 * The stand-in server's routes for the statistics, crash-log and upload addresses, and for an
 * update check with its download.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class StatisticsRoutes {

    /** The bytes served as the new version's package. */
    static final byte[] APK = "stand-in package of the new version".getBytes(StandardCharsets.UTF_8);

    private static final AtomicInteger ids = new AtomicInteger();

    static void register(HttpServer server) {
        // ad reports: data=<pipe-separated fields>, 9 for pause and resume, 11 for an event
        for (String path : new String[] {"/_pause.gif", "/_resume.gif", "/_event.gif"}) {
            int fields = path.equals("/_event.gif") ? 11 : 9;
            server.createContext(path, exchange -> {
                String data = StandInServer.read(exchange).form().get("data");
                boolean ok = data != null && data.split("\\|", -1).length == fields;
                StandInServer.reply(exchange, ok ? 200 : 400, ok ? "ok" : "bad data");
            });
        }
        // statistics (DataCollectHandle) and performance (SnailUtil.postMobile2): a form with act
        server.createContext("/collect", exchange -> {
            String act = StandInServer.read(exchange).form().get("act");
            StandInServer.reply(exchange, act == null ? 400 : 200, act == null ? "no act" : "ok " + act);
        });
        server.createContext("/crashlog/", StatisticsRoutes::crashLog);
        server.createContext("/update/", StatisticsRoutes::update);
    }

    /**
     * A state form (deviceType, channel, version) gets an id for the file upload; an error log form
     * (projectName, log) is taken; a multipart upload needs an id and a zip with at least one entry.
     */
    private static void crashLog(HttpExchange exchange) throws IOException {
        StandInServer.Request request = StandInServer.read(exchange);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String body = new String(request.body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            Matcher id = Pattern.compile("name=\"id\"\r\n\r\n(.*?)\r\n").matcher(body);
            int file = body.indexOf("\r\n\r\n", Math.max(0, body.indexOf("name=file"))) + 4;
            int end = body.lastIndexOf("\r\n" + boundary);
            List<String> entries = new ArrayList<String>();
            if (body.contains("name=file") && end > file) {
                ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(request.body, file, end - file));
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                    entries.add(entry.getName());
                }
            }
            boolean ok = id.find() && !id.group(1).isEmpty() && !entries.isEmpty();
            StandInServer.reply(exchange, ok ? 200 : 400, ok ? "ok " + entries : "bad upload");
            return;
        }
        Map<String, String> form = request.form();
        if (form.containsKey("projectName") && form.containsKey("log")) {
            StandInServer.reply(exchange, 200, "ok");
        } else if (form.containsKey("deviceType") && form.containsKey("channel") && form.containsKey("version")) {
            StandInServer.reply(exchange, 200, "log" + ids.incrementAndGet());
        } else {
            StandInServer.reply(exchange, 400, "bad form");
        }
    }

    /**
     * /update/check?version=V[&type=T][&force=F] answers that V is the latest version, to be had
     * from /update/game.apk (a "RANGE: bytes=n-" header resumes it).
     */
    private static void update(HttpExchange exchange) throws IOException {
        StandInServer.Request request = StandInServer.read(exchange);
        if (request.path.equals("/update/game.apk")) {
            String range = exchange.getRequestHeaders().getFirst("RANGE");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            byte[] part = Arrays.copyOfRange(APK, Math.min(from, APK.length), APK.length);
            exchange.sendResponseHeaders(range == null ? 200 : 206, part.length == 0 ? -1 : part.length);
            exchange.getResponseBody().write(part);
            exchange.close();
            return;
        }
        Map<String, String> query = StandInServer.form(request.query);
        if (!request.path.equals("/update/check") || !query.containsKey("version")) {
            StandInServer.reply(exchange, 404, "");
            return;
        }
        StandInServer.reply(exchange, 200, "{\"isforce\":" + "true".equals(query.get("force"))
                + ",\"apppath\":\"http://collect.example/update/game.apk\",\"appversion\":\"" + query.get("version")
                + "\",\"appvinfo\":\"Fixes\",\"updatetype\":" + query.getOrDefault("type", "1") + "}");
    }
}
