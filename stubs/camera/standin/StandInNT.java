/*
 * Stand-in for an NT9666x camera's commands (part of the stand-in camera, see StandInCamera):
 * answers ?custom=1&cmd=n[&par=v][&str=s] in the XML that the SDK's XMLHandler reads, from the
 * camera's state and its card's files, refuses (-256) the commands it does not model, and pushes
 * a <Function> notification of the events it models (a capture leaving no photo: status -7, which
 * the SDK's ConvertMap turns into notification 1) to the phones connected on TCP 3333, in two parts
 * a moment apart, as TCP may deliver a message.
 */
package standin;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * command pulls cmd, par and str out of the query by regular expression, seeds cam.ntSettings with
 * five defaults when it is empty, and answers by the switch. Record start (2001) falls through
 * into the default branch, so an accepted par is then stored like any other setting. Commands
 * 3029, 3002 and 3015 are wrapped in LIST rather than Function. notifyPhones cuts its message just
 * before <Cmd> and hands each half to cam.write 100 ms apart, stopping if it is interrupted.
 */
class StandInNT {
    static final int[] COMMANDS = {1001, 1002, 1003, 2001, 2002, 2005, 2009, 3001, 3002, 3003, 3004, 3010, 3011, 3012, 3014,
            3015, 3016, 3019, 3029, 4001, 4003, 4005};

    static synchronized String command(StandInCamera cam, String query) {
        Map<Integer, Integer> settings = cam.ntSettings;
        int cmd = Integer.parseInt(query.replaceAll(".*cmd=(\\d+).*", "$1"));
        String par = query.contains("par=") ? query.replaceAll(".*par=(-?\\d+).*", "$1") : null;
        String str = query.contains("str=") ? URLDecoder.decode(query.replaceAll(".*str=([^&]*).*", "$1"), StandardCharsets.UTF_8) : null;
        if (settings.isEmpty()) {
            settings.put(1002, 0);
            settings.put(2002, 0);
            settings.put(2005, 6);
            settings.put(3001, 0);
            settings.put(2001, 0);
        }
        StringBuilder body = new StringBuilder();
        int status = 0;
        switch (cmd) {
            case 3012:
                body.append("<String>NT1.0.0</String>");
                break;
            case 3002:
                for (int c : COMMANDS) body.append("<Cmd>").append(c).append("</Cmd>");
                break;
            case 3014:
                for (Map.Entry<Integer, Integer> e : settings.entrySet())
                    body.append("<Cmd>").append(e.getKey()).append("</Cmd><Status>").append(e.getValue()).append("</Status>");
                break;
            case 3019:
                body.append("<Value>").append(cam.get("mDeviceStstus.batteryStatus")).append("</Value>");
                break;
            case 1003:
                body.append("<Value>").append(cam.get("mDeviceStstus.captureNumber")).append("</Value>");
                break;
            case 2009:
                body.append("<Value>").append(cam.get("mDeviceStstus.remainingRecordTime")).append("</Value>");
                break;
            case 3029:
                body.append("<SSID>").append(cam.get("mPrivateProfile.ssid")).append("</SSID><PASSPHRASE>")
                        .append(cam.get("mPrivateProfile.passwd")).append("</PASSPHRASE>");
                break;
            case 3003:
                cam.set("mPrivateProfile.ssid", str);
                break;
            case 3004:
                cam.set("mPrivateProfile.passwd", str);
                break;
            case 3010:
                for (File file : cam.media.listFiles()) file.delete();
                break;
            case 3011:
                settings.clear();
                cam.reset();
                break;
            case 3016:
                // keep-alive
                break;
            case 3015:
                body.append(StandInHttp.fileList(cam, ""));
                break;
            case 4003:
                status = StandInHttp.fileFor(cam, str).delete() ? 0 : -1;
                break;
            case 4005: {
                File file = StandInHttp.fileFor(cam, str);
                status = file.exists() ? 0 : -1;
                if (status == 0) body.append("<String>").append(StandInMedia.movieInfo(file)).append("</String>");
                break;
            }
            case 1001: {
                long left = Long.parseLong(cam.get("mDeviceStstus.captureNumber")) - 1;
                File file = cam.next("IMG", "JPG");
                StandInMedia.write(file, StandInMedia.jpeg(0, 0));
                cam.set("mDeviceStstus.captureNumber", String.valueOf(left));
                body.append("<File><Name>").append(file.getName()).append("</Name><FPATH>/DCIM/100MEDIA/").append(file.getName())
                        .append("</FPATH></File><FREEPICNUM>").append(left).append("</FREEPICNUM>");
                if (left == 0) notifyPhones(cam, cmd, -7);
                break;
            }
            case 2001:
                if (par.equals("1") == (cam.recordStart >= 0)) {
                    status = -1;
                } else {
                    cam.record(par.equals("1"));
                }
                // and kept like a setting below
            default:
                if (!settings.containsKey(cmd)) {
                    status = -256;
                } else if (status == 0) {
                    settings.put(cmd, Integer.parseInt(par));
                }
        }
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n";
        if (cmd == 3029 || cmd == 3002 || cmd == 3015) head = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n";
        return head + body + (head.contains("<LIST>") ? "</LIST>" : "</Function>");
    }

    static void notifyPhones(StandInCamera cam, int cmd, int status) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n</Function>\n";
        for (String part : new String[]{xml.substring(0, xml.indexOf("<Cmd>")), xml.substring(xml.indexOf("<Cmd>"))}) {
            cam.write(part);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
