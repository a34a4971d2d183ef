package com.weltetor.epower;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.didi.unifylogin.entrance.OneLoginActivity;
import com.weltetor.epower.application.InitialLauncher;
import com.weltetor.epower.login.LoginController;
import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.utils.PrivacyUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page's part: bridge messages as assets/fusion/didibridge4.js sends them, delivered through
 * the web view's chrome client with the page's URL, and what the app sends back into the page.
 */
final class Page {
    static final String BUNDLED = "file:///android_asset/dist/index.html";
    static final String REMOTE_INDEX = "https://h5.corp-api.example/h5/toolbox?_navbarHidden=1";

    private Page() {
    }

    /** After the consent: the splash's SDK start, as each process has it before the home page. */
    static void startApp() {
        PrivacyUtils.saveState(1);
        new InitialLauncher().initMainProcess();
    }

    /** Runs the app as a debuggable install (a debug build). */
    static void debuggable() {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    /**
     * The system's permission screen that the activity opened (asked) answers: it was asked for
     * exactly these permissions and gives each the result, recording a grant as the system does.
     */
    static void answerPermissions(Activity activity, Intent asked, int result, String... permissions) {
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        assertArrayEquals(permissions, asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    static WebView web(Activity activity) {
        return Screens.findWebView(activity.getWindow().getDecorView());
    }

    /** The page calls DidiBridgeAdapter.method with the arguments (a JSON array); returns the prompt's answer. */
    static String call(WebView web, String method, String arguments) {
        return call(web, web.getUrl(), method, arguments);
    }

    /** The same, from a page at pageUrl (one the web view went to by itself, by a link). */
    static String call(WebView web, String pageUrl, String method, String arguments) {
        JsPromptResult result = new JsPromptResult(r -> { });
        String message = "{\"module\":\"DidiBridgeAdapter\",\"method\":\"" + method + "\",\"arguments\":" + arguments + "}";
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, pageUrl, message, "", result));
        shadowOf(Looper.getMainLooper()).idle();
        return result.getStringResult();
    }

    /** The data of the last script sent into the page, when it is the page's callback number id; else null. */
    static JSONArray callback(WebView web, int id) {
        String script = shadowOf(web).getLastEvaluatedJavascript();
        String head = "javascript:Fusion.callbackJS(" + id + ", ";
        if (script == null || !script.startsWith(head)) {
            return null;
        }
        try {
            return new JSONArray(script.substring(head.length(), script.length() - 2));
        } catch (JSONException e) {
            throw new AssertionError(script, e);
        }
    }

    /**
     * Signs in on the sign-in screens that the app opened from the activity, as a user does: the
     * phone, the law box, next, then the code the phone got (the stand-in service sends the
     * phone's last six digits).
     */
    static void signInOnTheScreen(Activity from, String phone) {
        signInOnTheScreen(shadowOf(from).getNextStartedActivity(), phone);
    }

    /** Signs in on the sign-in screen that the intent starts. */
    static void signInOnTheScreen(Intent login, String phone) {
        assertEquals(OneLoginActivity.class.getName(), login.getComponent().getClassName());
        View screen = Robolectric.buildActivity(OneLoginActivity.class, login).setup().get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.type(screen, "请输入手机号", phone);
        Screens.tap(screen, "同意协议");
        Screens.tap(screen, "下一步");
        Screens.type(screen, "请输入验证码", phone.substring(phone.length() - 6));
    }

    /** After the app's start, the home page, signed in as 13800000000 through the login screens. */
    static MainActivity signedInHome() {
        startApp();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(home, "13800000000");
        return home;
    }

    /** Signs in through the app's login controller, as the app's own sign-in calls do. */
    static void signIn(Activity from, String phone) {
        LoginController.getInstance().login(from, null);
        signInOnTheScreen(from, phone);
    }
}
