/*
 * Stand-in for an NT9666x camera's commands (part of the stand-in camera, see StandInCamera):
 * answers ?custom=1&cmd=n[&par=v][&str=s] in the XML the SDK's XMLHandler reads and pushes
 * <Function> notifications to the phones connected on TCP 3333.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class StandInNT {
    static synchronized String command(StandInCamera cam, String query) {
        Map<Integer, Integer> settings = cam.ntSettings;
        int cmd = Integer.parseInt(query.replaceAll(".*cmd=(\\d+).*", "$1"));
        String par = query.contains("par=") ? query.replaceAll(".*par=(-?\\d+).*", "$1") : null;
        if (settings.isEmpty()) {
            settings.put(1002, 0);
            settings.put(2002, 0);
            settings.put(2005, 6);
        }
        StringBuilder body = new StringBuilder();
        int status = 0;
        switch (cmd) {
            case 3012: body.append("<String>NT1.0.0</String>"); break;
            case 3002: for (int c : new int[]{1001, 2001, 3001, 1002, 2002, 2005}) body.append("<Cmd>").append(c).append("</Cmd>"); break;
            case 3014:
                for (Map.Entry<Integer, Integer> e : settings.entrySet())
                    body.append("<Cmd>").append(e.getKey()).append("</Cmd><Status>").append(e.getValue()).append("</Status>");
                break;
            case 3019: body.append("<Value>3</Value>"); break;
            case 1003: body.append("<Value>").append(cam.get("mDeviceStstus.captureNumber")).append("</Value>"); break;
            case 2009: body.append("<Value>3600</Value>"); break;
            case 3029: body.append("<SSID>").append(cam.get("mPrivateProfile.ssid")).append("</SSID><PASSPHRASE>")
                    .append(cam.get("mPrivateProfile.passwd")).append("</PASSPHRASE>"); break;
            case 1001: {
                String name = cam.next("IMG", "JPG").getName();
                StandInMedia.write(new File(cam.media, name), StandInMedia.jpeg(0, 0));
                body.append("<File><Name>").append(name).append("</Name><FPATH>A:\\DCIM\\100MEDIA\\").append(name).append("</FPATH></File>");
                notifyPhones(cam, 1001, 0);
                break;
            }
            default:
                if (settings.containsKey(cmd)) {
                    settings.put(cmd, Integer.parseInt(par));
                    notifyPhones(cam, cmd, 0);
                } else if (cmd != 2001 && cmd != 3001 && cmd != 3016) {
                    status = -256;
                }
        }
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n";
        if (cmd == 3029 || cmd == 3002) head = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n";
        return head + body + (head.contains("<LIST>") ? "</LIST>" : "</Function>");
    }

    static void notifyPhones(StandInCamera cam, int cmd, int status) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n</Function>\n";
        synchronized (cam.clients) {
            for (Socket s : cam.clients) {
                try {
                    OutputStream out = s.getOutputStream();
                    out.write(xml.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    // that phone is gone
                }
            }
        }
    }
}
