/*
 * Stand-in for a Wi-Fi 360 camera (a device), for tests and the SDK example; not a real device. It
 * plays one model: "DC169" (a common camera), "DV138" (Pana, on 127.0.0.254), "DV139" or "NT" (an
 * NT9666x camera, on 127.0.0.1). It answers the UDP query on
 * port 5175 with an AOFREPLY naming its address, speaks WifiComm's text format on its command port
 * (or, as NT, HTTP ?custom=1&cmd=n with XML replies and notifications on TCP 3333), keeps its
 * settings, mode and status in memory and its files in a folder (DCIM/100MEDIA, its card), answers
 * the commands it models from that state and refuses the others, and sends the notifications a
 * camera sends for them. Its HTTP side (file list, files, thumbnails, movie info, MJPEG live view)
 * is on port 80, Pana's movie info on 9178.
 * Run: java standin.StandInCamera <model> <folder>
 */
package standin;

import com.ao.sdk.AoCommon_device.WifiComPacket;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInCamera {
    final String model;
    public final InetAddress host;
    /** The card: its photos and movies. */
    public final File media;
    /** The camera state, by the field paths of WifiComm's format. */
    final Map<String, String> state = new LinkedHashMap<>();
    /** The NT camera's settings, mode (3001) and recording (2001), by its command numbers. */
    public final Map<Integer, Integer> ntSettings = new java.util.TreeMap<>();
    /** The card's files and their DCF indexes (see StandInHttp.indexed), the last index given. */
    final Map<File, Integer> indexes = new LinkedHashMap<>();
    int lastIndex = 0;
    /** The camera's own lens calibration: centerX, centerY, fx, fy, cx, cy. */
    public final float[] lensCalib = {960, 480, 1.5f, 1.5f, 480, 480};
    final List<Socket> clients = new ArrayList<>();
    DatagramSocket udp;
    ServerSocket cmdServer, ntNotify;
    HttpServer http, pana;
    boolean nameKnown = false;
    int fileCount = 0;
    /** When the recording started, -1 when not recording. */
    long recordStart = -1;

    /** Setting commands: name, field path, parameter id (as notified with 3001). */
    static final String[][] SETTINGS = {
            {"setEVJNI", "ev.value", "1"}, {"setISOJNI", "iso.value", "2"}, {"setShutterJNI", "shutter.value", "3"},
            {"setApertureJNI", "aperture.value", "4"}, {"setPeriodCapJNI", "period_cap.value", "5"},
            {"setTimeLapseRecJNI", "time_lapse.value", "6"}, {"setWhiteBalanceModeJNI", "wb.value", "7"},
            {"setFlashJNI", "flash.value", "8"}, {"setImageSizeJNI", "cap_size.value", "9"},
            {"setVideoSizeJNI", "mov_size.value", "10"}, {"setImgQualityJNI", "img_quality.value", "11"},
            {"setFovJNI", "fov.value", "12"}, {"setColorFilterJNI", "color_filter.value", "13"},
            {"setSceneJNI", "scene.value", "14"}, {"setSelfCapModeJNI", "self_cap_mode.value", "16"},
            {"setBlinkJNI", "blink", "17"}, {"setAscnJNI", "ascn", "18"}, {"setAspectRatioJNI", "cs_aspectratio", "19"},
            {"setFaceDetectJNI", "face_detect", "20"}, {"setSaveRawJNI", "save_raw", "21"},
            {"setAinmalCapJNI", "animal_cap", "22"}, {"setBurstCaptureJNI", "burst_cap", "23"},
            {"LoopRecordCameraJNI", "loop_record.value", "24"}, {"setMotionDetectJNI", "motion_detect", "25"},
            {"setUnfoldModeJNI", "unfold_mode", "26"}, {"setGSensorNotificationJNI", "notify_g_sensor", "27"},
            {"setEISJNI", "eis.on", "28"}, {"setOISJNI", "mOISMode.on", "29"}, {"setNightViewJNI", "mNightView_Enable", "30"},
            {"setDateTimePrintJNI", "dateStamp.value", "34"}, {"setLensModeJNI", "lensMode.value", "42"},
            {"setWindCutJNI", "windCutInfo.value", "43"}, {"setVolumeJNI", "soundVolume.value", "44"}};

    public StandInCamera(String model, File folder) throws IOException {
        this.model = model;
        this.host = InetAddress.getByName(model.equals("DV138") ? "127.0.0.254" : "127.0.0.1");
        this.media = new File(folder, "DCIM/100MEDIA");
        media.mkdirs();
        reset();
    }

    void reset() {
        String[] init = {"mKey=sid=standin", "mFWVersion=1.0.0", "mWiFiInfo.ev.value=0", "mWiFiInfo.ev.count=5",
                "mWiFiInfo.ev.items=-2,-1,0,1,2", "mWiFiInfo.cap_size.value=1", "mWiFiInfo.cap_size.available=7",
                "mWiFiInfo.cap_size.visible=7", "mWiFiInfo.cap_op_mode.value=0", "mWiFiInfo.cap_op_mode.available=8193",
                "mWiFiInfo.zoom.type=1", "mWiFiInfo.zoom.opt_step=10", "mWiFiInfo.zoom.opt_curr_value=0",
                "mWiFiInfo.zoom.magnification_integer=1", "mWiFiInfo.lensMode.value=1", "mWiFiInfo.lensMode.available=7",
                "mWiFiInfo.lensMode.visible=7", "mWiFiInfo.unfold_mode=1", "mWiFiInfo.motion_detect=0",
                "mDeviceStstus.captureNumber=100", "mDeviceStstus.remainingRecordTime=3600",
                "mDeviceStstus.recordingTime=-1", "mDeviceStstus.storageType=1", "mDeviceStstus.batteryStatus=2",
                "mDeviceStstus.batteryUsage=80", "mPrivateProfile.ssid=StandInCam", "mPrivateProfile.passwd=12345678"};
        synchronized (state) {
            for (String kv : init) state.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        }
    }

    /** Changes the camera's own state, as a card filling up would. */
    public void set(String path, String value) {
        synchronized (state) {
            state.put(path, value);
        }
    }

    public String get(String path) {
        synchronized (state) {
            return state.get(path);
        }
    }

    /** A new file on the card, numbered after the others. */
    File next(String prefix, String ext) {
        File file;
        do {
            file = new File(media, String.format("%s%04d.%s", prefix, ++fileCount, ext));
        } while (file.exists());
        return file;
    }

    /** Starts recording, or stops it and writes the movie (with its .THM) of the time recorded. */
    void record(boolean start) {
        if (!start) StandInMedia.movie(next("MOV", "MP4"), System.currentTimeMillis() - recordStart);
        recordStart = start ? System.currentTimeMillis() : -1;
    }

    public void start() throws IOException {
        udp = new DatagramSocket(new InetSocketAddress(host, 5175));
        cmdServer = new ServerSocket(0, 5, host);
        if (model.equals("NT")) ntNotify = new ServerSocket(3333, 5, host);
        HttpHandler handler = new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                StandInHttp.handle(StandInCamera.this, ex);
            }
        };
        http = HttpServer.create(new InetSocketAddress(host, 80), 5);
        http.createContext("/", handler);
        http.start();
        if (model.equals("DV138")) {
            pana = HttpServer.create(new InetSocketAddress(host, 9178), 5);
            pana.createContext("/", handler);
            pana.start();
        }
        thread(new Runnable() {
            public void run() {
                answerQueries();
            }
        });
        thread(new Runnable() {
            public void run() {
                acceptClients(model.equals("NT") ? ntNotify : cmdServer);
            }
        });
    }

    static void thread(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    void answerQueries() {
        byte[] buf = new byte[256];
        while (!udp.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                udp.receive(in);
                String query = new String(buf, 0, in.getLength(), StandardCharsets.UTF_8);
                // type 2 asks for an NT camera, type 1 for the others
                if (!query.startsWith("AOFQUERY:") || query.endsWith(",2") != model.equals("NT")) continue;
                String reply = "AOFREPLY:" + (model.equals("NT") ? "NT96660" : model) + ",1,StandIn," + host.getHostAddress() + ",255.0.0.0,"
                        + "001122334455," + http.getAddress().getPort() + "," + cmdServer.getLocalPort() + ",0,"
                        + get("mPrivateProfile.ssid");
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    void acceptClients(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                synchronized (clients) {
                    clients.add(s);
                }
                if (server == cmdServer) {
                    thread(new Runnable() {
                        public void run() {
                            serve(s);
                        }
                    });
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    void serve(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\t");
                if (f[0].equals("C")) command(f);
            }
        } catch (IOException e) {
            // the phone went away
        }
    }

    /** Runs one command of WifiComm's format and answers it; a command it does not model fails. */
    void command(String[] f) {
        String name = f[1];
        String p1 = f.length > 2 ? f[2] : null;
        int id = WifiComPacket.WIFIAPP_CMD.valueOf(name).ordinal() + 1;
        int status = 0;
        String note = null;
        boolean recording = recordStart >= 0;
        if (name.equals("sendMobileDeviceNameJNI")) {
            // taken without an answer (see WifiComm)
            nameKnown = true;
            return;
        } else if (name.equals("sendAppStatusJNI")) {
            if (!nameKnown) id = 2001;
        } else if (name.matches("getDSC.*|getUpdateFWInfoJNI|setDateTimeJNI|appNotifyJNI|requestCloseWifi|setGpsInfoJNI|setLiveStreamJNI")) {
            // answered with the state; the camera's clock is this machine's; keep-alive; the link
            // drops after the answer; the phone's GPS and live-stream settings are taken unreported
        } else if (name.equals("captureImageJNI")) {
            long left = Long.parseLong(get("mDeviceStstus.captureNumber"));
            if (left <= 0) {
                status = 4;
            } else {
                StandInMedia.write(next("IMG", "JPG"), StandInMedia.jpeg(0, 0));
                set("mDeviceStstus.captureNumber", String.valueOf(left - 1));
                note = "N\t3003\t-1879048169";
            }
        } else if (name.equals("startRecordingJNI")) {
            status = recording ? 3 : 0;
            if (!recording) record(true);
            note = "N\t3002\t1";
        } else if (name.equals("stopRecordingJNI")) {
            if (!recording) {
                status = -1;
            } else {
                record(false);
                status = 2;
                note = "N\t3003\t-1879048168";
            }
        } else if (name.equals("setRecordModeJNI") || name.equals("setRecordLoopModeJNI") || name.equals("setCaptureModeJNI")) {
            set("mWiFiInfo.cap_op_mode.value", name.equals("setRecordModeJNI") ? "13" : name.equals("setCaptureModeJNI") ? "0" : "14");
        } else if (name.equals("setCapOpModeJNI")) {
            set("mWiFiInfo.cap_op_mode.value", p1);
        } else if (name.startsWith("setDSCPlaybackMode")) {
            set("mWiFiInfo.cap_op_mode.value", "-1");
        } else if (name.equals("setLensJNI")) {
            int step = Integer.parseInt(get("mWiFiInfo.zoom.opt_curr_value")) + (p1.equals("1") ? 1 : p1.equals("2") ? -1 : 0);
            set("mWiFiInfo.zoom.opt_curr_value", String.valueOf(Math.max(0, Math.min(10, step))));
            note = "N\t3001\t5";
        } else if (name.equals("setTouchFocusJNI")) {
            set("mWiFiInfo.setfocus.set_focus_id_x", p1);
            set("mWiFiInfo.setfocus.set_focus_id_y", f[3]);
            status = 2;
            note = "N\t3003\t-1879048161";
        } else if (name.equals("formatSDCardJNI")) {
            for (File file : media.listFiles()) file.delete();
            status = 2;
            note = "N\t3003\t-1879048167";
        } else if (name.equals("resetCameraJNI")) {
            reset();
            note = "N\t3001\t0";
        } else if (name.equals("setDSCPasswordJNI")) {
            set("mPrivateProfile.ssid", p1);
            set("mPrivateProfile.passwd", f[3]);
        } else if (name.equals("deleteFileJNI")) {
            status = StandInHttp.byIndex(this, Integer.parseInt(p1.split(",")[0])).delete() ? 0 : -1;
        } else if (name.equals("WIFIAPP_CMD_GETMOVINFO")) {
            File file = StandInHttp.fileFor(this, p1);
            status = file.exists() ? 0 : -1;
            if (status == 0) set("mMovieInfo", StandInMedia.movieInfo(file));
        } else {
            status = -1;
            for (String[] setting : SETTINGS) {
                if (setting[0].equals(name)) {
                    status = setSetting("mWiFiInfo." + setting[1], p1) ? 0 : -1;
                    if (status == 0) note = "N\t3001\t" + setting[2];
                }
            }
        }
        set("mDeviceStstus.recordingTime", recordStart < 0 ? "-1" : String.valueOf((System.currentTimeMillis() - recordStart) / 1000));
        StringBuilder reply = new StringBuilder("R\t" + id + "\t" + status);
        synchronized (state) {
            for (Map.Entry<String, String> e : state.entrySet()) reply.append('\t').append(e.getKey()).append('=').append(e.getValue());
        }
        send(reply.toString());
        if (note != null) send(note);
        if (name.equals("requestCloseWifi")) dropLink();
    }

    /** A value must be one of the camera's choices (its items, or a bit of its available mask). */
    boolean setSetting(String path, String value) {
        String base = path.substring(0, path.lastIndexOf('.') + 1);
        String items = get(base + "items"), available = get(base + "available");
        if (items != null && !("," + items + ",").contains("," + value + ",")) return false;
        if (available != null && (Long.parseLong(available) & Long.parseLong(value)) == 0) return false;
        set(path, value);
        return true;
    }

    /** Sends one line to every connected phone (a reply or a notification). */
    public void send(String line) {
        write(line + "\n");
    }

    /** Writes text as it is to every connected phone. */
    void write(String text) {
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    OutputStream out = s.getOutputStream();
                    out.write(text.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    // that phone is gone
                }
            }
        }
    }

    /** Closes the connections to the phones, as a camera going out of range would. */
    public void dropLink() {
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException e) {
                    // already closed
                }
            }
            clients.clear();
        }
    }

    /** Resets the connections to the phones, as a camera that restarts would. */
    public void resetLink() {
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.setSoLinger(true, 0);
                } catch (IOException e) {
                    // already closed
                }
            }
        }
        dropLink();
    }

    public void stop() {
        dropLink();
        udp.close();
        try {
            cmdServer.close();
            if (ntNotify != null) ntNotify.close();
        } catch (IOException e) {
            // closing anyway
        }
        http.stop(0);
        if (pana != null) pana.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StandInCamera camera = new StandInCamera(args.length > 0 ? args[0] : "DC169",
                new File(args.length > 1 ? args[1] : "standin-camera"));
        camera.start();
        System.out.println("stand-in camera " + camera.model + " on " + camera.host.getHostAddress() + ", command port " + camera.cmdServer.getLocalPort());
        Thread.currentThread().join();
    }
}
