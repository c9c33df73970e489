/*
 * A JUnit rule that sets up a server for each test. before() copies stubs/server/data into a
 * temporary folder (without received.txt), starts StandInServer on it, points Settings.serverUrl
 * at it and marks the active network as Wi-Fi. after() stops the server, restores the URL that was
 * saved and deletes the folder. Between the two, tests add served files with put() and read what
 * the server recorded with received().
 */
package com.mellezo.samplecode;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * Test rule: a copy of the stand-in server's sample folder served on a free loopback port, the app's
 * hosts pointed at it, and the host on Wi-Fi.
 */
public class StandIn extends ExternalResource {
    private final TemporaryFolder tmp = new TemporaryFolder();
    /**
     * This is captured when the rule is constructed, so after() restores the URL that held at that
     * time.
     */
    private final String before = Settings.serverUrl;
    public File folder;
    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        tmp.create();
        folder = tmp.newFolder("data");
        Path from = new File("stubs/server/data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // The root and received.txt are skipped so each test starts with nothing recorded;
                // Files.walk visits a directory before its entries, so each directory is created
                // before its files are copied.
                if (!p.equals(from) && !p.endsWith("received.txt")) Files.copy(p, folder.toPath().resolve(from.relativize(p).toString()));
            }
        }
        // The port given is 0, so the address comes only from server.url().
        server = StandInServer.start(folder, 0);
        Settings.serverUrl = server.url();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The Wi-Fi capabilities are attached to whichever network is active.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    @Override
    protected void after() {
        server.stop();
        Settings.serverUrl = before;
        tmp.delete();
    }

    /** Writes a file into the served folder. */
    public void put(String path, String text) throws Exception {
        Files.write(new File(folder, path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The lines the server recorded from the upload scripts. */
    public List<String> received() throws Exception {
        File f = new File(folder, "received.txt");
        // A missing file gives an empty list, as when nothing has been uploaded yet.
        return f.isFile() ? Files.readAllLines(f.toPath()) : new ArrayList<String>();
    }
}
