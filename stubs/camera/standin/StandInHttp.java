package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The stand-in camera's HTTP side (a stand-in, see StandInCamera): file lists and detail info in
 * the XML the SDK's handlers read, files with their .thm/.scn, Pana's movie info, the MJPEG live
 * view, and the NT camera's ?custom=1&cmd=n commands.
 */
class StandInHttp {
    static File[] files(StandInCamera cam) {
        File[] list = cam.media.listFiles();
        Arrays.sort(list);
        return list;
    }

    /** DCF index n is the n-th file, counted from 1. */
    static File byIndex(StandInCamera cam, int index) {
        File[] list = files(cam);
        return index >= 1 && index <= list.length ? list[index - 1] : new File(cam.media, "none");
    }

    /** The file a URL names, whatever its extension (.thm, .scn) or letter case. */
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
        if (cam.model.equals("NT") && query.contains("cmd=")) {
            reply(ex, "text/xml", StandInNT.command(cam, query).getBytes(StandardCharsets.UTF_8));
        } else if (query.contains("cmd=liveview") || (path.equals("/") && query.isEmpty())) {
            liveView(ex);
        } else if (query.contains("type=lensCalib")) {
            reply(ex, "text/xml", "<Calib><Value>960</Value><Value>480</Value><Value>1.5</Value><Value>1.5</Value><Value>480</Value><Value>480</Value></Calib>".getBytes(StandardCharsets.UTF_8));
        } else if (query.contains("cmd=getinfo") && query.contains("dcfIdx=")) {
            File f = byIndex(cam, Integer.parseInt(query.replaceAll(".*dcfIdx=(\\d+).*", "$1")));
            reply(ex, "text/xml", ("<Info><Duration>" + StandInMedia.duration(f) * 1000 + "</Duration><TimeLapse>0</TimeLapse><Unfold>1</Unfold>"
                    + "<ViewMode>0</ViewMode><Size>" + f.length() + "</Size><Audio>1</Audio></Info>").getBytes(StandardCharsets.UTF_8));
        } else if (query.contains("cmd=getinfo")) {
            reply(ex, "text/xml", ("<Function><Cmd>4005</Cmd><Status>0</Status><duration>" + StandInMedia.duration(fileFor(cam, path)) * 1000
                    + "</duration></Function>").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/") && (query.contains("custom=1") || query.contains("cmd=filelist"))) {
            reply(ex, "text/xml", fileList(cam, query).getBytes(StandardCharsets.UTF_8));
        } else {
            File f = fileFor(cam, path);
            if (!f.exists()) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            // like the camera, any letter case (the SDK's EXIF parser lower-cases the whole URL)
            String url = (path + "?" + query).toLowerCase();
            boolean small = url.contains(".thm") || url.contains(".scn") || url.contains("type=thm") || url.contains("type=scn");
            reply(ex, "application/octet-stream", small ? StandInMedia.thumbnail(f) : Files.readAllBytes(f.toPath()));
        }
    }

    static String fileList(StandInCamera cam, String query) {
        File[] list = files(cam);
        String latest = query.replaceAll(".*(latest|last)=(\\d+).*", "$2");
        int from = latest.equals(query) ? 0 : Math.max(0, list.length - Integer.parseInt(latest));
        StringBuilder xml = new StringBuilder("<FileList>");
        for (int i = from; i < list.length; i++) {
            String name = list[i].getName(), stem = name.replaceAll("\\.[^.]*$", "");
            xml.append("<File><Name>").append(name).append("</Name><FPath>/DCIM/100MEDIA/").append(name)
                    .append("</FPath><Index>").append(i + 1).append("</Index><Time>2024/05/01 10:00:00</Time><Size>")
                    .append(list[i].length()).append("</Size><Duration>").append(StandInMedia.duration(list[i]) * 1000)
                    .append("</Duration><Thm>/DCIM/100MEDIA/").append(stem).append(".THM</Thm><Scn>/SCN/100MEDIA/")
                    .append(stem).append(".SCN</Scn></File>");
        }
        return xml.append("</FileList>").toString();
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
