package com.weltetor.epower.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dalvik.system.DexFile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.didi.sdk.push.PushClient;

import stub.StubServers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app under Robolectric as Android would. Robolectric
 * creates the Application named in the manifest; this then starts the manifest's launcher
 * activity and keeps the task's activity stack as the system does (each activity the app starts,
 * Back and finish returning to the one below with its result, another app's screen over the app),
 * printing every screen it reaches. It then runs the steps: the labels of the system property
 * "tap" (comma separated), then the lines of the file named by "steps" (README), each step as the
 * user, the page, the system or another app would take it. After each step it prints what the
 * page got back (a prompt's answer, each script sent into the page) and the screen. The last
 * screen is written to target/start.png and the app's logged warnings and errors are listed. With
 * "debuggable=true" the app runs as a debuggable install; "apollo" (JSON: namespace to toggles) is
 * what Apollo's local cache holds from an earlier start. It plays the host's part and no more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartApp.PageWebView.class, StartApp.PhoneStorage.class, StartApp.InstalledCode.class})
public class StartApp {

    /** What the pages got from the app, in order: each script (evaluateJavascript, javascript: URLs), reloads, answers. */
    static final List<String> SENT = new ArrayList<>();

    /**
     * The WebView as Robolectric keeps it, also recording each script the app sends into the page,
     * and giving the title of the page that finished loading (page-loaded).
     */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        String title;

        @Implementation
        @Override
        protected String getTitle() {
            return title != null ? title : super.getTitle();
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            SENT.add(script);
            super.evaluateJavascript(script, callback);
        }

        @Implementation
        @Override
        protected void loadUrl(String url) {
            if (url != null && url.startsWith("javascript:")) {
                SENT.add(url);
            } else {
                navigate(url);
            }
        }

        @Implementation
        @Override
        protected void reload() {
            SENT.add("(the page reloads)");
            super.reload();
        }

        /** The page goes to another address by itself (a link), not through the app's loadUrl. */
        void navigate(String url) {
            title = null;
            super.loadUrl(url);
            pushEntryToHistory(url);
        }
    }

    /**
     * The phone's shared storage as Android lays it out: an app's cache folder is
     * Android/data/PACKAGE/cache on it (Robolectric's own layout has PACKAGE-cache).
     */
    @Implements(Environment.class)
    public static class PhoneStorage extends ShadowEnvironment {
        @Implementation
        protected static File[] buildExternalStorageAppCacheDirs(String packageName) {
            File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache");
            cache.mkdirs();
            return new File[]{cache};
        }
    }

    private static Toast shownToast;

    /**
     * The installed package's code as Android's DexFile lists it: the classes of the app's build
     * (its own and its libraries', as an APK's dex holds them). Robolectric runs the app from class
     * files and has no dex, so ARouter's scan for its generated route classes reads this.
     */
    @Implements(DexFile.class)
    public static class InstalledCode {
        @Implementation
        protected void __constructor__(String fileName) {
        }

        @Implementation
        protected Enumeration<String> entries() throws Exception {
            String r = RuntimeEnvironment.getApplication().getPackageName().replace('.', '/') + "/R.class";
            String path = new File(InstalledCode.class.getClassLoader().getResource(r).toURI()).getPath();
            File root = new File(path.substring(0, path.length() - r.length()));
            List<String> names = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root.toPath())) {
                files.map(f -> root.toPath().relativize(f).toString()).filter(f -> f.endsWith(".class"))
                        .forEach(f -> names.add(f.substring(0, f.length() - 6).replace(File.separatorChar, '.')));
            }
            return Collections.enumeration(names);
        }

        @Implementation
        protected void close() {
        }
    }

    /** One screen of the task: an activity of the app, or another app's screen over it. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Activity caller;
        final int requestCode;
        boolean resumed = true;

        Screen(ActivityController<? extends Activity> controller, Intent intent, Activity caller, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller == null ? null : controller.get();
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private Application app;
    private int sentShown;
    private int logsShown;
    private Location position;
    private final Set<Thread> hostThreads = new HashSet<>();

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("debuggable")) {
            app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            System.out.println("=== a debuggable install");
        }
        installDeviceApps();
        // The phone has been on for a while when the app starts (its uptime: SystemClock).
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        String apollo = System.getProperty("apollo", "");
        if (!apollo.isEmpty()) {
            apolloCache(apollo);
        }
        String servers = System.getProperty("servers", "");
        if (!servers.isEmpty()) {
            StubServers.start(servers);
            System.out.println("=== stand-in servers: " + System.getProperty("epower.hosts"));
        }
        hostThreads.addAll(Thread.getAllStackTraces().keySet());
        List<String> steps = new ArrayList<>();
        for (String tap : System.getProperty("tap", "").split(",")) {
            if (!tap.trim().isEmpty()) {
                steps.add("tap " + tap.trim());
            }
        }
        String file = System.getProperty("steps", "");
        if (!file.isEmpty()) {
            for (String line : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8)) {
                line = line.replaceFirst("\\s+#(\\s.*)?$", "").trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    steps.add(line);
                }
            }
        }
        if (steps.isEmpty() || !steps.get(0).startsWith("start ")) {
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
            follow();
        }
        for (String step : steps) {
            if (stack.isEmpty() && !step.startsWith("start ") && !step.startsWith("push ") && !step.startsWith("wait ")) {
                System.out.println("-> the app has no screen left; stopping");
                break;
            }
            System.out.println("-> " + step);
            if (!run(step)) {
                System.out.println("-> stopping");
                break;
            }
            follow();
        }
        Activity last = topActivity();
        if (last != null) {
            shot(last, "target/start.png");
            System.out.println("screenshot: target/start.png");
        }
    }

    /**
     * Installs another app, as the user does from a store: its package, a launcher activity and,
     * for each scheme given, that activity taking VIEW links of the scheme.
     */
    private void install(String[] arg) {
        PackageInfo info = new PackageInfo();
        info.packageName = arg[0];
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = arg[0];
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(arg[0], arg[0] + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, launcher);
        if (arg.length > 1) {
            IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
            links.addCategory(Intent.CATEGORY_DEFAULT);
            links.addCategory(Intent.CATEGORY_BROWSABLE);
            for (String scheme : Arrays.asList(arg).subList(1, arg.length)) {
                links.addDataScheme(scheme);
            }
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, links);
        }
    }

    /**
     * The remote config the device has cached (as the Apollo SDK keeps it, SharedPreferences
     * "apollo_toggles"): a JSON object, or a file holding it, namespace -> {toggle name -> {"allow",
     * "params"}}, merged into that cache before the app starts.
     */
    private void apolloCache(String value) throws Exception {
        JSONObject namespaces = new JSONObject(value.trim().startsWith("{") ? value
                : new String(Files.readAllBytes(new File(value).toPath()), StandardCharsets.UTF_8));
        SharedPreferences cache = app.getSharedPreferences("apollo_toggles", Context.MODE_PRIVATE);
        for (Iterator<String> it = namespaces.keys(); it.hasNext(); ) {
            String namespace = it.next();
            JSONObject toggles = new JSONObject(cache.getString(namespace, "{}"));
            JSONObject added = namespaces.getJSONObject(namespace);
            for (Iterator<String> names = added.keys(); names.hasNext(); ) {
                String name = names.next();
                toggles.put(name, added.get(name));
            }
            cache.edit().putString(namespace, toggles.toString()).commit();
            System.out.println("=== Apollo's cached toggles (" + namespace + "): " + toggles);
        }
    }

    /**
     * The apps a phone comes with, for the intents the app hands on: a browser, an app store, the
     * dialer, the settings, a document picker, a camera, a gallery, the system's chooser and
     * permission screen, the package installer; its shared storage mounted. An intent that none
     * of them (nor the app) takes fails as on a device.
     */
    private void installDeviceApps() {
        String permissions = app.getPackageManager().getPermissionControllerPackageName();
        String[][] apps = {
                {"com.android.browser/.BrowserActivity", Intent.ACTION_VIEW, "http", "https"},
                {"com.android.appstore/.DetailsActivity", Intent.ACTION_VIEW, "market"},
                {"com.android.dialer/.DialtactsActivity", Intent.ACTION_DIAL, "tel"},
                {"com.android.server.telecom/.CallActivity", Intent.ACTION_CALL, "tel"},
                {"com.android.settings/.AppInfoActivity", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package"},
                {"com.android.settings/.NotificationSettingsActivity", Settings.ACTION_APP_NOTIFICATION_SETTINGS},
                {"com.android.settings/.LocationSettingsActivity", Settings.ACTION_LOCATION_SOURCE_SETTINGS},
                {"com.android.documentsui/.PickActivity", Intent.ACTION_GET_CONTENT, "type:*/*"},
                {"com.android.camera/.CaptureActivity", MediaStore.ACTION_IMAGE_CAPTURE},
                {"com.android.gallery3d/.PickActivity", Intent.ACTION_PICK, "content"},
                {"android/com.android.internal.app.ChooserActivity", Intent.ACTION_CHOOSER},
                {"com.android.packageinstaller/.InstallStart", Intent.ACTION_VIEW, "type:application/vnd.android.package-archive"},
                {permissions + "/.GrantPermissionsActivity", PackageManager.ACTION_REQUEST_PERMISSIONS},
        };
        for (String[] entry : apps) {
            ComponentName component = ComponentName.unflattenFromString(entry[0]);
            IntentFilter filter = new IntentFilter(entry[1]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addCategory(Intent.CATEGORY_BROWSABLE);
            for (String data : Arrays.asList(entry).subList(2, entry.length)) {
                if (data.startsWith("type:")) {
                    try {
                        filter.addDataType(data.substring(5));
                    } catch (IntentFilter.MalformedMimeTypeException e) {
                        throw new IllegalStateException(e);
                    }
                } else {
                    filter.addDataScheme(data);
                }
            }
            if (Intent.ACTION_GET_CONTENT.equals(entry[1])) {
                filter.addCategory(Intent.CATEGORY_OPENABLE);
            }
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        shadowOf(app).checkActivities(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs one step; false when it can't be taken on this screen. */
    private boolean run(String step) throws Exception {
        String verb = step.split("\\s+", 2)[0];
        String arg = step.length() > verb.length() ? step.substring(verb.length()).trim() : "";
        switch (verb) {
            case "start":
                return amStart(arg);
            case "install":
                install(arg.split("\\s+"));
                return true;
            case "gps":
                String[] at = arg.split("\\s+");
                position = new Location(LocationManager.GPS_PROVIDER);
                position.setLatitude(Double.parseDouble(at[0]));
                position.setLongitude(Double.parseDouble(at[1]));
                position.setAccuracy(10);
                LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
                if (!locations.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    shadowOf(locations).setLocationEnabled(true);
                    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
                }
                return true;
            case "camera":
                System.setProperty("epower.camera", new File(arg).getAbsolutePath());
                return true;
            case "maker":
                maker(arg);
                return true;
            case "push":
                push(arg);
                return true;
            case "wait":
                long ms = Long.parseLong(arg);
                Thread.sleep(ms);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
                return true;
            case "broadcast":
                broadcast(arg.split("\\s+"));
                return true;
            default:
                break;
        }
        Screen top = stack.get(stack.size() - 1);
        Activity activity = top.activity();
        switch (verb) {
            case "back":
                back(top);
                return true;
            case "result":
                return answer(top, arg);
            case "grant":
            case "deny":
                return permissions(verb.equals("grant"), arg.isEmpty() ? new String[0] : arg.split("\\s+"));
            default:
                break;
        }
        if (activity == null) {
            System.out.println("-> another app shows; this step acts on a screen of the app");
            return false;
        }
        switch (verb) {
            case "shot":
                shot(activity, arg);
                System.out.println("screenshot: " + arg);
                return true;
            case "tap": {
                if (tapLink(topWindow(activity), arg)) {
                    return true;
                }
                View view = find(topWindow(activity), arg);
                if (view == null) {
                    System.out.println("-> no \"" + arg + "\" on this screen");
                    return false;
                }
                if (touchLink(view)) {
                    return true;
                }
                // A touch on a view that takes no clicks goes to the first one around it that does; a
                // row of a list is taken by the list, as its touch handling does.
                for (View around = view; around != null; around = around.getParent() instanceof View ? (View) around.getParent() : null) {
                    if (around.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) around.getParent();
                        int row = list.getPositionForView(around);
                        list.performItemClick(around, row, list.getItemIdAtPosition(row));
                        return true;
                    }
                    if (around.isClickable()) {
                        around.performClick();
                        return true;
                    }
                }
                view.performClick();
                return true;
            }
            case "swipe":
            case "touch":
                fingers(topWindow(activity), verb.equals("touch") ? 0 : arg.equals("right") ? 1 : -1);
                return true;
            case "type": {
                int eq = arg.indexOf('=');
                View view = eq < 0 ? null : find(topWindow(activity), arg.substring(0, eq));
                if (!(view instanceof EditText)) {
                    System.out.println("-> no input \"" + (eq < 0 ? arg : arg.substring(0, eq)) + "\" on this screen");
                    return false;
                }
                view.requestFocus();
                ((EditText) view).setText(arg.substring(eq + 1));
                return true;
            }
            case "page":
            case "page-loaded":
            case "page-link":
            case "page-error":
            case "page-file":
            case "page-media":
            case "page-request": {
                WebView web = webView(activity.getWindow().getDecorView());
                if (web == null) {
                    System.out.println("-> no web page on this screen");
                    return false;
                }
                return verb.equals("page") ? prompt(web, arg) : pageStep(verb, web, arg);
            }
            default:
                System.out.println("-> unknown step \"" + verb + "\"");
                return false;
        }
    }

    /**
     * A finger on the screen, through the window's touch handling: a tap at its middle (0), or a
     * swipe across it to the left (-1) or the right (1); then the time for what follows a touch.
     */
    private static void fingers(View window, int direction) {
        float x = window.getWidth() / 2f;
        float y = window.getHeight() / 2f;
        float step = direction * window.getWidth() / 20f;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x - 4 * step, y, 0));
        for (int i = -3; i <= 4 && direction != 0; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + i * step, y, 0));
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + 4 * step, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A finger on a text that holds a link (a clickable span) touches the first link: down and up
     * at its middle, through the text's own touch handling.
     */
    private static boolean touchLink(View view) {
        if (!(view instanceof TextView) || !(((TextView) view).getText() instanceof Spanned)
                || ((TextView) view).getLayout() == null) {
            return false;
        }
        TextView text = (TextView) view;
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        if (links.length == 0) {
            return false;
        }
        Layout layout = text.getLayout();
        int middle = (spanned.getSpanStart(links[0]) + spanned.getSpanEnd(links[0])) / 2;
        int line = layout.getLineForOffset(middle);
        float x = layout.getPrimaryHorizontal(middle) + text.getTotalPaddingLeft() - text.getScrollX();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop() - text.getScrollY();
        long down = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        return true;
    }

    /** The page's bridge message, delivered as the WebView delivers a page's prompt(). */
    private static boolean prompt(WebView web, String message) {
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        if (chrome == null) {
            System.out.println("-> the page's web view has no chrome client");
            return false;
        }
        String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        boolean handled = chrome.onJsPrompt(web, web.getUrl(), message, "", result);
        System.out.println("    <- prompt answer: " + (!handled ? "(not handled: the page's own dialog shows)"
                : answer[0] == null ? "(none yet)" : "\"" + answer[0] + "\""));
        return true;
    }

    /**
     * What a page does, as the WebView reports it to the app's clients: it finished loading
     * (progress 100, its title, onPageFinished), follows a link, fails to load (its host not
     * found, or the error described), opens a file input of the given accept types, asks for the
     * camera or microphone ("video", "audio"), or loads a resource (the WebView asks the client
     * first, and fetches from the network what the app does not answer).
     */
    private static boolean pageStep(String verb, WebView web, String arg) {
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        WebViewClient client = shadowOf(web).getWebViewClient();
        switch (verb) {
            case "page-loaded":
                if (chrome != null) {
                    chrome.onProgressChanged(web, 100);
                    if (!arg.isEmpty()) {
                        chrome.onReceivedTitle(web, arg);
                    }
                }
                ((PageWebView) Shadow.extract(web)).title = arg.isEmpty() ? null : arg;
                if (client != null) {
                    client.onPageFinished(web, web.getUrl());
                }
                return true;
            case "page-error":
                if (client != null) {
                    client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, arg.isEmpty() ? "net::ERR_NAME_NOT_RESOLVED" : arg, web.getUrl());
                }
                return true;
            case "page-link":
                if (client == null || !client.shouldOverrideUrlLoading(web, arg)) {
                    ((PageWebView) Shadow.extract(web)).navigate(arg);
                }
                return true;
            case "page-request": {
                WebResourceResponse response = client == null ? null : client.shouldInterceptRequest(web, new WebResourceRequest() {
                    @Override public Uri getUrl() { return Uri.parse(arg); }
                    @Override public boolean isForMainFrame() { return arg.equals(web.getUrl()); }
                    @Override public boolean isRedirect() { return false; }
                    @Override public boolean hasGesture() { return false; }
                    @Override public String getMethod() { return "GET"; }
                    @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
                });
                System.out.println(response == null ? "    <- not answered by the app: the WebView fetches it from the network"
                        : "    <- answered by the app: " + response.getMimeType() + ", headers " + response.getResponseHeaders()
                        + ", " + readAll(response.getData()).length + " bytes");
                return true;
            }
            case "page-file": {
                String[] types = arg.isEmpty() ? new String[0] : arg.split("\\s+");
                boolean shown = chrome != null && chrome.onShowFileChooser(web,
                        files -> SENT.add("(the file input gets " + Arrays.toString(files) + ")"),
                        fileInput(FileChooserParams.MODE_OPEN_MULTIPLE, types));
                if (!shown) {
                    SENT.add("(no file chooser: the file input gets nothing)");
                }
                return true;
            }
            default: {
                List<String> resources = new ArrayList<>();
                for (String name : arg.split("\\s+")) {
                    resources.add(name.equals("audio") ? PermissionRequest.RESOURCE_AUDIO_CAPTURE : PermissionRequest.RESOURCE_VIDEO_CAPTURE);
                }
                Uri origin = Uri.parse(web.getUrl());
                if (chrome != null) {
                    chrome.onPermissionRequest(new PermissionRequest() {
                        @Override public Uri getOrigin() { return origin; }
                        @Override public String[] getResources() { return resources.toArray(new String[0]); }
                        @Override public void grant(String[] granted) { SENT.add("(media granted: " + Arrays.toString(granted) + ")"); }
                        @Override public void deny() { SENT.add("(media denied)"); }
                    });
                }
                return true;
            }
        }
    }

    /**
     * A push message (its JSON payload) as the phone's vendor push service hands it to the app's
     * push SDK, here Huawei's channel.
     */
    private static void push(String payload) {
        PushClient.getClient().onVendorMessage("hw", payload);
    }

    private static byte[] readAll(InputStream in) {
        try (InputStream data = in) {
            return data == null ? new byte[0] : data.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Another app or the system sends a broadcast, as `am broadcast -a <action> --es key value ...`
     * would: the receivers that the app registered or declared in its manifest get it.
     */
    private void broadcast(String[] arg) {
        Intent intent = new Intent(arg[0]);
        for (String extra : Arrays.asList(arg).subList(1, arg.length)) {
            int eq = extra.indexOf('=');
            intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
        }
        app.sendBroadcast(intent);
    }

    /** As `am start -n <package>/<activity> --es key value ...` would. */
    private boolean amStart(String arg) throws Exception {
        String[] parts = arg.split("\\s+");
        String name = parts[0].startsWith(".") ? app.getPackageName() + parts[0] : parts[0];
        Intent intent = new Intent().setComponent(new ComponentName(app.getPackageName(), name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (String extra : Arrays.asList(parts).subList(1, parts.length)) {
            int eq = extra.indexOf('=');
            if (extra.substring(0, eq).endsWith(":int")) {
                intent.putExtra(extra.substring(0, eq - 4), Integer.parseInt(extra.substring(eq + 1)));
            } else {
                intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
            }
        }
        try {
            app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("-> no activity " + name + " in the manifest");
            return false;
        }
        launch(intent, null, -1);
        return true;
    }

    /** Back: a dialog that shows takes it, else the top activity; another app's screen returns to the app. */
    private void back(Screen top) {
        Activity activity = top.activity();
        if (activity == null) {
            returnTo(top, Activity.RESULT_CANCELED, null);
            return;
        }
        Dialog dialog = showingDialog(activity);
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            activity.onBackPressed();
        }
    }

    /**
     * Another app answers the screen that the app started for a result: "ok" or "canceled", then
     * the data: URIs or file paths (one is the data, several a clip), or photo=FILE, which writes
     * the file where the intent's EXTRA_OUTPUT asks, as a camera does.
     */
    private boolean answer(Screen top, String arg) throws Exception {
        if (top.activity() != null) {
            System.out.println("-> no other app's screen is waiting for an answer");
            return false;
        }
        String[] parts = arg.split("\\s+");
        int code = parts[0].equalsIgnoreCase("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        Intent data = null;
        List<Uri> uris = new ArrayList<>();
        for (String part : Arrays.asList(parts).subList(1, parts.length)) {
            if (part.startsWith("photo=")) {
                Uri output = top.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (output == null) {
                    System.out.println("-> the intent names no EXTRA_OUTPUT");
                    return false;
                }
                try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                    Files.copy(new File(part.substring(6)).toPath(), out);
                }
            } else {
                uris.add(part.contains(":") ? Uri.parse(part) : Uri.fromFile(new File(part).getAbsoluteFile()));
            }
        }
        if (!uris.isEmpty()) {
            data = new Intent();
            if (uris.size() == 1) {
                data.setData(uris.get(0));
            } else {
                ClipData clip = ClipData.newRawUri("picked", uris.get(0));
                for (Uri uri : uris.subList(1, uris.size())) {
                    clip.addItem(new ClipData.Item(uri));
                }
                data.setClipData(clip);
            }
            data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        returnTo(top, code, data);
        return true;
    }

    /**
     * The system's permission screen answers the app's runtime request: the named permissions
     * (all asked, when none is named) allowed or refused, the others refused. With no request
     * showing, "grant" and "deny" switch the permissions in the app's settings page.
     */
    private boolean permissions(boolean grant, String[] named) {
        Screen top = stack.get(stack.size() - 1);
        List<String> chosen = Arrays.asList(named);
        if (top.activity() == null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(top.intent.getAction())) {
            String[] asked = top.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[asked.length];
            for (int p = 0; p < results.length; p++) {
                boolean allowed = grant == (chosen.isEmpty() || chosen.contains(asked[p]));
                results[p] = allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                setPermission(allowed, asked[p]);
                // Once refused, the system tells the app to explain before it asks again.
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[p], !allowed);
            }
            System.out.println("    asked: " + Arrays.toString(asked) + " -> " + Arrays.toString(results));
            returnTo(top, Activity.RESULT_OK, new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
            return true;
        }
        if (named.length == 0) {
            System.out.println("-> no permission request shows");
            return false;
        }
        for (String permission : named) {
            setPermission(grant, permission);
        }
        return true;
    }

    /**
     * The phone's maker (Build.MANUFACTURER), with that maker's launcher, which takes the app-icon
     * badge as those launchers do (Huawei and Honor: a call to their badge provider; vivo: a
     * broadcast) and prints each one it gets.
     */
    private void maker(String name) {
        ShadowBuild.setManufacturer(name);
        switch (name.toLowerCase(Locale.ROOT)) {
            case "huawei":
            case "honor":
                Robolectric.setupContentProvider(LauncherBadges.class, "com.huawei.android.launcher.settings");
                break;
            case "vivo":
                app.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        System.out.println("    launcher: " + intent.getAction() + " " + intent.getExtras());
                    }
                }, new IntentFilter("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM"), Context.RECEIVER_EXPORTED);
                break;
            default:
                break;
        }
    }

    /** The badge provider of a Huawei or Honor launcher: prints each call it gets. */
    public static class LauncherBadges extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            System.out.println("    launcher: " + method + " " + extras);
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private void setPermission(boolean granted, String permission) {
        if (granted) {
            shadowOf(app).grantPermissions(permission);
        } else {
            shadowOf(app).denyPermissions(permission);
        }
    }

    /** Lets the app run, then follows each activity it started and each one that finished. */
    private void follow() throws Exception {
        boolean changed = true;
        while (true) {
            settle();
            printPage();
            if (changed && !stack.isEmpty()) {
                printScreen(stack.get(stack.size() - 1));
            }
            changed = false;
            ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
            if (next != null) {
                shadowOf(app).getNextStartedActivity();
                Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                launch(next.intent, top == null ? null : top.activity(), next.requestCode);
                changed = true;
                continue;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).activity();
                if (activity != null && activity.isFinishing()) {
                    finish(i);
                    changed = true;
                    break;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    /** The system starts an activity: one of the app's, or another app's screen over the app. */
    private void launch(Intent intent, Activity caller, int requestCode) throws Exception {
        ComponentName target = intent.getComponent();
        Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (target == null || !target.getPackageName().equals(app.getPackageName())) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            System.out.println("=== another app" + (info == null ? "" : " (" + info.activityInfo.packageName + ")") + ": " + intent
                    + (requestCode >= 0 ? " (for a result)" : ""));
            if (top != null) {
                pause(top);
            }
            stack.add(new Screen(null, intent, caller, requestCode));
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty()) {
                destroy(stack.remove(stack.size() - 1));
            }
            top = null;
        }
        int existing = -1;
        for (int i = stack.size() - 1; i >= 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i--) {
            Activity activity = stack.get(i).activity();
            if (activity != null && activity.getClass().getName().equals(target.getClassName())) {
                existing = i;
                break;
            }
        }
        if (existing >= 0) {
            while (stack.size() > existing + 1) {
                destroy(stack.remove(stack.size() - 1));
            }
            top = stack.get(existing);
            if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
                stack.remove(existing);
                destroy(top);
                top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            }
        }
        if (top != null && top.activity() != null && !top.activity().isFinishing()
                && (flags & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0
                && top.activity().getClass().getName().equals(target.getClassName())) {
            System.out.println("=== new intent to " + top.activity().getClass().getSimpleName());
            top.controller.pause();
            top.controller.newIntent(intent).resume();
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target.getClassName());
        System.out.println("=== start " + cls.getSimpleName());
        if (top != null && top.resumed && top.activity() != null) {
            top.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        Screen screen = new Screen(controller, intent, caller, requestCode);
        // As on Android, an activity that finishes in onCreate is destroyed without being started.
        if (controller.get().isFinishing()) {
            screen.resumed = false;
        } else {
            controller.start().postCreate(null).resume().visible();
        }
        stack.add(screen);
        if (top != null && top.resumed && top.activity() != null) {
            top.controller.stop();
            top.resumed = false;
        }
        if (top != null && top.activity() != null && top.activity().isFinishing()) {
            stack.remove(top);
            destroy(top);
        }
    }

    /** An activity of the app finished: gone, with its result handed to the one that started it. */
    private void finish(int index) {
        Screen done = stack.remove(index);
        Activity activity = done.activity();
        System.out.println("=== " + activity.getClass().getSimpleName() + " finished");
        boolean wasTop = index == stack.size();
        destroy(done);
        if (wasTop) {
            returnedTo(done, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
    }

    /** Leaves another app's screen with a result, back to the app. */
    private void returnTo(Screen outside, int code, Intent data) {
        stack.remove(outside);
        System.out.println("=== back from another app" + (outside.requestCode >= 0 ? ", result " + code : ""));
        returnedTo(outside, code, data);
    }

    private void returnedTo(Screen done, int code, Intent data) {
        if (done.requestCode >= 0 && done.caller != null && !done.caller.isDestroyed()) {
            shadowOf(done.caller).receiveResult(done.intent, code, data);
        }
        if (!stack.isEmpty()) {
            Screen top = stack.get(stack.size() - 1);
            if (top.activity() != null && !top.resumed) {
                top.controller.restart().resume();
                top.resumed = true;
            }
        }
    }

    /** Covered by another screen: paused and stopped. */
    private static void pause(Screen screen) {
        if (screen.activity() != null && screen.resumed) {
            screen.controller.pause().stop();
        }
        screen.resumed = false;
    }

    private static void destroy(Screen screen) {
        if (screen.activity() == null || screen.activity().isDestroyed()) {
            return;
        }
        pause(screen);
        screen.controller.destroy();
    }

    private Activity topActivity() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity() != null) {
                return stack.get(i).activity();
            }
        }
        return null;
    }

    /**
     * Lets the main looper and the app's worker threads finish what the last step started (up to
     * five seconds for a worker that is still running); the device's GPS, once it has a position,
     * reports it to whoever listens.
     */
    private void settle() throws InterruptedException {
        if (position != null) {
            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            position.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(new Location(position));
        }
        long end = System.currentTimeMillis() + 5000;
        for (int round = 0; round < 5 || (workerRunning() && System.currentTimeMillis() < end); round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a thread that the app started is at work (not waiting for work; the renderer's native thread aside). */
    private boolean workerRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            Thread.State state = thread.getState();
            if (!hostThreads.contains(thread) && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)
                    && thread.getStackTrace().length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * What the page got since the last look, then the app's new log lines (info and up; the
     * container's own "fusionLog" trace left out).
     */
    private void printPage() {
        for (; sentShown < SENT.size(); sentShown++) {
            String script = SENT.get(sentShown).replace('\n', ' ');
            System.out.println("    <- page: " + (script.length() > 400 ? script.substring(0, 400) + " ..." : script));
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if (item.type >= android.util.Log.INFO && !"fusionLog".equals(item.tag)) {
                System.out.println("    log " + "VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg
                        + (item.throwable == null ? "" : " " + item.throwable));
            }
        }
    }

    /**
     * The latest dialog that shows in the activity's window: a dialog lives in the window of the
     * activity it was made on, so another activity's stays behind; one made on no activity shows on top.
     */
    private static Dialog showingDialog(Activity activity) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            Context context = dialog.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && (context == activity || !(context instanceof Activity))) {
                return dialog;
            }
        }
        return null;
    }

    private static View topWindow(Activity activity) {
        Dialog dialog = showingDialog(activity);
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private static void printScreen(Screen screen) {
        Activity activity = screen.activity();
        if (activity == null) {
            System.out.println("--- screen: another app: " + screen.intent);
            return;
        }
        System.out.println("--- screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        List<String> lines = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), lines);
        for (String line : lines) {
            System.out.println("    " + line);
        }
        Dialog dialog = showingDialog(activity);
        if (dialog != null) {
            System.out.println("    [dialog]");
            lines.clear();
            texts(dialog.getWindow().getDecorView(), lines);
            for (String line : lines) {
                System.out.println("        " + line);
            }
        }
        // A toast shows for a moment: printed with the screen on which it appeared.
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != shownToast) {
            shownToast = toast;
            System.out.println("    [toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            out.add("[web page] " + ((WebView) view).getUrl());
        } else if (view instanceof EditText) {
            CharSequence text = ((EditText) view).getText();
            out.add("[input] " + ((EditText) view).getHint() + (text.length() > 0 ? ": " + text : ""));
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

    /** The shown web view in the view's tree. */
    public static WebView webView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = webView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void pages(View view, List<String> out) {
        if (view instanceof WebView) {
            out.add("web page: " + ((WebView) view).getUrl());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                pages(group.getChildAt(i), out);
            }
        }
    }

    /** A touch on a link (a ClickableSpan) of a shown text whose words are the label. */
    private static boolean tapLink(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
                if (label.equals(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().trim())) {
                    link.onClick(view);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapLink(group.getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A page's {@code <input type=file>} as the WebView hands it to the chrome client: its mode and accept types. */
    public static FileChooserParams fileInput(int mode, String... types) {
        return new FileChooserParams() {
            @Override public int getMode() { return mode; }
            @Override public String[] getAcceptTypes() { return types; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }

    /** A visible view with the label as its text, content description or tag. */
    public static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        CharSequence hint = view instanceof EditText ? ((EditText) view).getHint() : null;
        CharSequence description = view.getContentDescription();
        if ((text != null && label.contentEquals(text)) || (hint != null && label.contentEquals(hint))
                || (description != null && label.contentEquals(description)) || label.equals(view.getTag())) {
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
        Dialog dialog = showingDialog(activity);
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
