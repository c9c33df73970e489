package com.mellezo.samplecode;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Starts the app as the launcher would (MainMenuActivity) and lets a person drive it:
 * mvn -q test -Dtest=AppStart -Dsteps="type:get_supplier_code_entry=1234;click:btnComplexButton"
 * Steps: type:ID=TEXT, click:ID, back, wait:MS, press:ID (a big button), pick:FILE[,FILE...] (answers the document
 * picker with those files), tap:N (the gallery's N-th tile), dialog:yes|no. After the start and each step it prints
 * the texts on the screen and writes target/screens/NN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void run() throws Exception {
        // -Dstandin=FOLDER: the stand-in server serves FOLDER in-process and the app's hosts point at it
        if (System.getProperty("standin") != null) Settings.serverUrl = standin.StandInServer.start(new File(System.getProperty("standin")), 0).url();
        // the phone's side, with its free storage (the download checks it; Robolectric's default is none)
        GalleryHost.phone();
        AppDriver app = new AppDriver().start(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
        show(app, 0, "start");
        String[] steps = System.getProperty("steps", "").split(";");
        int n = 0;
        for (String step : steps) {
            step = step.trim();
            if (step.isEmpty()) continue;
            String[] parts = step.split(":", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "type":
                    app.type(id(arg.substring(0, arg.indexOf('='))), arg.substring(arg.indexOf('=') + 1));
                    break;
                case "click":
                    app.click(id(arg));
                    break;
                case "back":
                    app.back();
                    break;
                case "press":
                    GalleryHost.press(app, id(arg));
                    break;
                case "pick":
                    // as the phone's picker answers: each file a document with its own name, several in one pick
                    Intent picked = new Intent();
                    for (String path : arg.split(",")) {
                        File file = new File(path).getAbsoluteFile();
                        android.net.Uri doc = GalleryHost.Docs.add(file.getName(), file.getName(), file);
                        if (!arg.contains(",")) picked.setData(doc);
                        else if (picked.getClipData() == null) picked.setClipData(android.content.ClipData.newRawUri("picks", doc));
                        else picked.getClipData().addItem(new android.content.ClipData.Item(doc));
                    }
                    Intent picker = app.external.remove(app.external.size() - 1);
                    org.robolectric.Shadows.shadowOf(app.top()).receiveResult(picker, android.app.Activity.RESULT_OK, picked);
                    app.waitFor(() -> !(app.top() instanceof DownloadMenuActivity) || (org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                            && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()), 20000);
                    break;
                case "tap":
                    java.util.List<android.view.View> tiles = new java.util.ArrayList<>();
                    for (java.util.List<android.view.View> row : GalleryHost.tiles(app.top())) tiles.addAll(row);
                    tiles.get(Integer.parseInt(arg)).performClick();
                    app.settle();
                    break;
                case "dialog":
                    GalleryHost.dialogButton(arg.equals("yes") ? android.content.DialogInterface.BUTTON_POSITIVE : android.content.DialogInterface.BUTTON_NEGATIVE);
                    app.settle();
                    break;
                case "wait":
                    long end = System.currentTimeMillis() + Long.parseLong(arg);
                    app.waitFor(() -> System.currentTimeMillis() > end, Long.parseLong(arg) + 1000);
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            show(app, ++n, step);
        }
    }

    private static int id(String name) throws Exception {
        return R.id.class.getField(name).getInt(null);
    }

    private static void show(AppDriver app, int n, String step) throws Exception {
        File png = app.screenshot(new File(String.format("target/screens/%02d.png", n)));
        System.out.println("== " + step + " -> " + app.top().getClass().getSimpleName() + " (" + png + ")");
        System.out.print(app.texts());
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
