/*
 * Drives the app's activities under Robolectric as a stack of controllers, together with the
 * intent and request code that started each one. Every action (start, click, back) ends in settle.
 * settle runs the main looper, then pushes activities the top one started and pops finished ones
 * until nothing changes. waitFor repeats settle until a condition holds, and texts and screenshot
 * read whatever screen is on top.
 */
package com.mellezo.samplecode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's screens under Robolectric the way Android would join them: an activity that another
 * starts is created on top of it, and one that finishes hands its result back to the one below.
 * Intents for other apps (pickers, choosers) are kept in {@link #external}.
 */
public class AppDriver {
    /**
     * The three lists stay index-aligned: launch appends to all three, and finishTop removes the
     * same index from each.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> requests = new ArrayList<>();
    /**
     * -1 marks an activity started without a result request, as start does; finishTop delivers a
     * result only for codes of zero or more.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * Holds intents with no component or another package's component. A test can answer one later
     * through receiveResult.
     */
    public final List<Intent> external = new ArrayList<>();

    public AppDriver start(Intent intent) {
        launch(intent, -1);
        return settle();
    }

    public Activity top() {
        // Returns null on an empty stack, which callers such as view and click do not check.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        return (T) top().findViewById(id);
    }

    public AppDriver click(int id) {
        View v = view(id);
        if (v == null) throw new AssertionError("no view " + top().getResources().getResourceEntryName(id) + " on " + top());
        v.performClick();
        return settle();
    }

    public AppDriver type(int id, String text) {
        ((EditText) view(id)).setText(text);
        // Does not settle, so any work the text change posts runs at the next settle.
        return this;
    }

    public AppDriver back() {
        top().onBackPressed();
        return settle();
    }

    /** Runs the main looper until it is idle and the activity stack is stable. */
    public AppDriver settle() {
        // Each round idles the looper and handles at most one start or one finish. It then loops
        // again, because the new top may start or finish something itself. Example: a child sets
        // its result and finishes, finishTop pops it and resumes the parent, and the next round
        // runs whatever the parent's result handling posted.
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Activity top = top();
            if (top == null) break;
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                if (next.intent.getComponent() != null
                        && next.intent.getComponent().getPackageName().equals(top.getPackageName())) {
                    launch(next.intent, next.requestCode);
                } else {
                    external.add(next.intent);
                }
                changed = true;
            } else if (top.isFinishing() && stack.size() > 1) {
                finishTop();
                changed = true;
            }
        }
        return this;
    }

    /** Idles the main looper until the condition holds (background tasks post their results there). */
    public AppDriver waitFor(BooleanSupplier condition, long millis) {
        // The deadline is checked only between settle rounds. The 20 ms sleep gives background
        // threads real time to post their results.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + top());
            settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return settle();
    }

    private void launch(Intent intent, int requestCode) {
        // The parent is paused, the child is set up, then the parent is stopped, the same order
        // Android uses.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        ActivityController<? extends Activity> child = Robolectric.buildActivity(cls, intent).setup();
        if (!stack.isEmpty()) stack.get(stack.size() - 1).stop();
        stack.add(child);
        requests.add(intent);
        requestCodes.add(requestCode);
    }

    private void finishTop() {
        int last = stack.size() - 1;
        ActivityController<? extends Activity> child = stack.remove(last);
        Intent request = requests.remove(last);
        int requestCode = requestCodes.remove(last);
        child.pause();
        // last - 1 is valid because settle calls finishTop only when the stack holds more than one
        // activity.
        ActivityController<? extends Activity> parent = stack.get(last - 1);
        ShadowActivity shadowChild = shadowOf(child.get());
        if (requestCode >= 0) {
            // Passes the intent the parent started the child with, which receiveResult uses to
            // match the parent's request.
            Intent forResult = new Intent(request);
            shadowOf(parent.get()).receiveResult(forResult, shadowChild.getResultCode(), shadowChild.getResultIntent());
        }
        // The parent is resumed before the child is stopped and destroyed, as on a device.
        parent.start().resume();
        child.stop().destroy();
    }

    /** The texts shown on the top screen, one "id: text" line each. */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        collect(top().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private void collect(View v, StringBuilder sb) {
        // Hidden views are skipped together with their children.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // An empty text falls back to the hint; views with neither are left out.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                String id = v.getId() > 0 ? top().getResources().getResourceEntryName(v.getId()) : "-";
                sb.append(id).append(": ").append(text).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Draws the top screen into a PNG (needs @GraphicsMode(NATIVE)). */
    public File screenshot(File png) throws Exception {
        View decor = top().getWindow().getDecorView();
        // The decor view must already be laid out, since createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
