/*
 * Stand-in for a Wi-Fi 360 camera's HTTP side (part of the stand-in camera, see StandInCamera):
 * file lists and detail info in the XML the SDK's handlers read, computed from the files on its
 * card; the files with their thumbnails; Pana's movie info; lens calibration; the MJPEG live view;
 * and the NT camera's ?custom=1&cmd=n commands.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StandInHttp {
    /**
     * The card's photos and movies (a movie's .THM goes with its movie) with their DCF indexes, in
     * their order: each file keeps its index while it is on the card, a new file takes the next
     * number.
     */
    static Map<File, Integer> indexed(StandInCamera cam) {
        List<File> list = new ArrayList<File>();
        for (File f : cam.media.listFiles()) {
            if (!f.getName().toUpperCase().endsWith(".THM")) list.add(f);
        }
        Collections.sort(list);
        synchronized (cam.indexes) {
            cam.indexes.keySet().retainAll(list);
            for (File f : list) {
                if (!cam.indexes.containsKey(f)) cam.indexes.put(f, ++cam.lastIndex);
            }
            return new LinkedHashMap<File, Integer>(cam.indexes);
        }
    }

    static File[] files(StandInCamera cam) {
        return indexed(cam).keySet().toArray(new File[0]);
    }

    /** The file of DCF index n. */
    static File byIndex(StandInCamera cam, int index) {
        for (Map.Entry<File, Integer> e : indexed(cam).entrySet()) {
            if (e.getValue() == index) return e.getKey();
        }
        return new File(cam.media, "none");
    }

    /** The file a URL or path names, whatever its extension (.thm, .scn) or letter case. */
    static File fileFor(StandInCamera cam, String url) {
        String path = url.replaceAll("\\?.*", "");
        String stem = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.[^.]*$", "");
        for (File f : files(cam)) {
            if (f.getName().replaceAll("\\.[^.]*$", "").equalsIgnoreCase(stem)) return f;
        }
        return new File(cam.media, "none");
    }

    static void handle(StandInCamera cam, HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        String path = ex.getRequestURI().getPath();
        if (cam.model.equals("NT") && query.contains("cmd=") && !query.contains("cmd=4001")) {
            reply(ex, "text/xml", StandInNT.command(cam, query).getBytes(StandardCharsets.UTF_8));
        } else if (query.contains("cmd=liveview") || (path.equals("/") && query.isEmpty())) {
            liveView(ex);
        } else if (query.contains("type=lensCalib")) {
            StringBuilder xml = new StringBuilder("<Calib>");
            for (float v : cam.lensCalib) xml.append("<Value>").append(v).append("</Value>");
            reply(ex, "text/xml", xml.append("</Calib>").toString().getBytes(StandardCharsets.UTF_8));
        } else if (query.contains("cmd=getinfo") && query.contains("dcfIdx=")) {
            File f = byIndex(cam, Integer.parseInt(query.replaceAll(".*dcfIdx=(\\d+).*", "$1")));
            reply(ex, "text/xml", ("<Info><Duration>" + StandInMedia.durationMs(f) + "</Duration><Size>" + f.length()
                    + "</Size><Audio>" + (StandInMedia.hasAudio(f) ? 1 : 0) + "</Audio></Info>").getBytes(StandardCharsets.UTF_8));
        } else if (query.contains("cmd=getinfo") && ex.getLocalAddress().getPort() == 9178) {
            File f = fileFor(cam, path);
            reply(ex, "text/xml", ("<Function><Cmd>4005</Cmd><Status>" + (f.exists() ? "0</Status><duration>" + StandInMedia.durationMs(f)
                    + "</duration>" : "-1</Status>") + "</Function>").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/") && (query.contains("custom=1") || query.contains("cmd=filelist"))) {
            reply(ex, "text/xml", ("<FileList>" + fileList(cam, query) + "</FileList>").getBytes(StandardCharsets.UTF_8));
        } else {
            File f = fileFor(cam, path);
            // like the camera, any letter case (the SDK's EXIF parsers lower-case the whole URL)
            String url = (path + "?" + query).toLowerCase();
            boolean small = url.contains(".thm") || url.contains(".scn") || url.contains("type=thm") || url.contains("type=scn")
                    || url.contains("cmd=4001");
            byte[] body = !f.exists() ? null : small ? StandInMedia.thumbnail(f) : StandInMedia.read(f);
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            reply(ex, "application/octet-stream", body);
        }
    }

    /** The card's files (or the latest n) as &lt;File&gt; entries, their values read from each file. */
    static String fileList(StandInCamera cam, String query) {
        Map<File, Integer> indexes = indexed(cam);
        File[] list = indexes.keySet().toArray(new File[0]);
        String latest = query.replaceAll(".*(latest|last)=(\\d+).*", "$2");
        int from = latest.equals(query) ? 0 : Math.max(0, list.length - Integer.parseInt(latest));
        StringBuilder xml = new StringBuilder();
        for (int i = from; i < list.length; i++) {
            String name = list[i].getName(), stem = name.replaceAll("\\.[^.]*$", "");
            xml.append("<File><Name>").append(name).append("</Name><FPath>/DCIM/100MEDIA/").append(name)
                    .append("</FPath><Index>").append(indexes.get(list[i])).append("</Index><Time>")
                    .append(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(list[i].lastModified()))).append("</Time><Size>")
                    .append(list[i].length()).append("</Size><Duration>").append(StandInMedia.durationMs(list[i]))
                    .append("</Duration><Thm>/DCIM/100MEDIA/").append(stem).append(".THM</Thm><Scn>/SCN/100MEDIA/")
                    .append(stem).append(".SCN</Scn></File>");
        }
        return xml.toString();
    }

    static void liveView(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            for (int i = 0; i < 50; i++) {
                byte[] jpeg = StandInMedia.frame(i);
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(jpeg);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // the viewer stopped
        }
        ex.close();
    }

    static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
