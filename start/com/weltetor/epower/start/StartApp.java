package com.weltetor.epower.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app under Robolectric as Android would. Robolectric
 * creates the Application named in the manifest; this then starts the manifest's launcher
 * activity and follows each activity the app starts, printing every screen it reaches (the
 * activity, its dialog if one shows, and their texts). The labels in the system property "tap"
 * (comma separated) are tapped in order, each on the screen it appears on. The last screen is
 * written to target/start.png, and the app's logged warnings and errors are listed. It plays the
 * host's part and no more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> taps = new ArrayList<>();
        for (String tap : System.getProperty("tap", "").split(",")) {
            if (!tap.trim().isEmpty()) {
                taps.add(tap.trim());
            }
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> current = launch(intent);
        while (true) {
            settle();
            printScreen(current.get());
            Intent next = nextStarted(current.get());
            if (next != null) {
                ComponentName target = next.getComponent();
                if (target == null || !target.getPackageName().equals(app.getPackageName())) {
                    System.out.println("-> leaves the app: " + next);
                    continue;
                }
                ActivityController<? extends Activity> previous = current;
                current = launch(next);
                previous.pause().stop();
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
                continue;
            }
            if (taps.isEmpty()) {
                break;
            }
            String label = taps.remove(0);
            View view = find(topWindow(current.get()), label);
            if (view == null) {
                System.out.println("-> no \"" + label + "\" on this screen; stopping");
                break;
            }
            System.out.println("-> tap \"" + label + "\"");
            view.performClick();
        }
        shot(current.get(), "target/start.png");
        System.out.println("screenshot: target/start.png");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type >= android.util.Log.WARN) {
                System.out.println("log " + (item.type == android.util.Log.WARN ? "W/" : "E/") + item.tag + ": " + item.msg
                        + (item.throwable == null ? "" : " " + item.throwable));
            }
        }
    }

    private ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("=== start " + cls.getSimpleName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Lets the main looper and the app's worker threads finish what the last step started. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static View topWindow(Activity activity) {
        Dialog dialog = showingDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private static void printScreen(Activity activity) {
        System.out.println("--- screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        List<String> lines = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), lines);
        for (String line : lines) {
            System.out.println("    " + line);
        }
        Dialog dialog = showingDialog();
        if (dialog != null) {
            System.out.println("    [dialog]");
            lines.clear();
            texts(dialog.getWindow().getDecorView(), lines);
            for (String line : lines) {
                System.out.println("        " + line);
            }
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("    [toast] " + toast);
        }
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            out.add("[web page] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof EditText) {
            out.add("[input] " + ((EditText) view).getHint());
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add((view.isClickable() ? "[button] " : "") + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    private static void pages(View view, List<String> out) {
        if (view instanceof WebView) {
            out.add("web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                pages(group.getChildAt(i), out);
            }
        }
    }

    private static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (text != null && label.contentEquals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Draws the activity's window and, centred over it, a dialog that shows. Robolectric's WebView
     * draws no page, so a caption band under the window names the screen and the page it loaded.
     */
    private static void shot(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        List<String> caption = new ArrayList<>();
        caption.add(activity.getClass().getSimpleName());
        pages(decor, caption);
        float density = activity.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(11 * density);
        int line = (int) (16 * density);
        int band = line * caption.size() + line / 2;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1) + band, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFF263238);
        paint.setColor(0xFFFFFFFF);
        for (int i = 0; i < caption.size(); i++) {
            canvas.drawText(caption.get(i), 4 * density, decor.getHeight() + line * (i + 1), paint);
        }
        decor.draw(canvas);
        Dialog dialog = showingDialog();
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            paint.setColor(0x80000000);
            canvas.drawRect(0, 0, decor.getWidth(), decor.getHeight(), paint);
            canvas.save();
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
