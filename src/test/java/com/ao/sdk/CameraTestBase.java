package com.ao.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.time.Duration;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInCamera;

/** Starts a stand-in camera and connects AoDeviceManager to it; records every callback as "name:firstArg". */
public abstract class CameraTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected StandInCamera camera;
    protected AoDeviceManager manager;
    protected final List<String> events = new ArrayList<>();
    /** The arguments of the latest call of each callback. */
    protected final Map<String, Object[]> last = new HashMap<>();

    protected void connect(String model, boolean initialise) throws Exception {
        camera = new StandInCamera(model, folder.getRoot());
        camera.start();
        // the discovery setting points at the stand-in on this machine
        System.setProperty("com.ao.sdk.discovery.host", camera.host.getHostAddress());
        manager = AoDeviceManager.getInstance();
        manager.registerCallback((IDeviceManagerResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IDeviceManagerResponse.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        synchronized (events) {
                            events.add(m.getName() + ":" + (args == null ? "" : args[0]));
                            last.put(m.getName(), args);
                        }
                        return null;
                    }
                }));
        manager.AoStartDeviceConnection(false);
        await("onDeviceConnection:null");
        if (initialise) {
            assertEquals(AoDeviceManager.ResultCode_Success, manager.SendCommandDeviceInitial());
            await("onDeviceInitialResponse:0");
        }
    }

    /** Puts a file of the test's own on the camera's card. */
    protected File put(String name, byte[] bytes) throws Exception {
        File file = new File(camera.media, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Runs the main looper until the event has come (and removes it), for at most 5 s. */
    protected void await(String event) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            synchronized (events) {
                if (events.remove(event)) return;
            }
            Thread.sleep(10);
        }
        fail("no " + event + " in " + events);
    }

    @After
    public void tearDown() {
        AoDeviceManager.delInstance();
        if (camera != null) camera.stop();
    }
}
