/*
 * Drives the login screens end to end under Robolectric: each test opens a screen the way the home
 * page's bridge calls or the login controller do, types and taps on it through the Screens
 * helpers, then checks the error texts, the login controller's signed-in state, and what reaches
 * the page or the listeners. The setup step gives every test a fresh home activity and its web
 * view. A screen is reached through the intent its opener started, and getNextStartedActivity
 * removes each intent it returns, so open must come right after the call that starts the screen.
 * The helpers idle the main looper so that posted work runs before anything is asserted.
 */
package com.weltetor.epower;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.didi.unifylogin.entrance.MultiFactorAuthActivity;
import com.didi.unifylogin.entrance.OneLoginActivity;
import com.didi.unifylogin.entrance.RetrievePhoneActivity;
import com.didi.unifylogin.listener.ListenerManager;
import com.didi.unifylogin.listener.LoginListeners;
import com.didi.unifylogin.store.LoginStore;
import com.weltetor.epower.login.LoginController;
import com.weltetor.epower.page.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screens, as the page's sign-in calls open them, on the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * Built fresh for each test by the setup step; web is the web view inside it, which the bridge
     * calls go through.
     */
    private MainActivity home;
    private WebView web;

    @Before
    public void home() {
        // The debuggable flag is set before the app start and the home activity, so it is already
        // on when they run.
        Page.debuggable();
        Page.startApp();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = Page.web(home);
    }

    /** The screen of the activity that the app started last. */
    private static View open(Activity from, Class<? extends Activity> screen) {
        // This takes the oldest intent that has not yet been read, so the assert fails if the app
        // started any other screen first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the app's own intent, so it gets whatever extras the app put
        // there.
        return started(Robolectric.buildActivity(screen, intent).setup().get());
    }

    private static View started(Activity activity) {
        // Runs the tasks that the activity posted while starting, so its views are in place before
        // anyone searches them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getWindow().getDecorView();
    }

    private static String text(View screen, int id) {
        TextView view = screen.findViewById(id);
        // Returns "" for a view that is not visible, so asserting "" means no error is shown; an
        // id missing from the screen throws instead.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static void later(long ms) {
        // Moves the main looper's clock forward and runs whatever falls due; later(2000) runs
        // steps that were posted up to two seconds ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void signingInChecksThePhoneAndTheLawBoxThenTheCode() throws Exception {
        // The arguments are an empty options object and callback id 1, which Page.callback(web, 1)
        // reads back at the end.
        Page.call(web, "requestLogin", "[{},1]");
        View screen = open(home, OneLoginActivity.class);
        assertNotNull(Screens.find(screen, "站点经营，尽在掌握"));

        // An empty phone and a seven-digit phone each produce their own error under the field.
        Screens.tap(screen, "下一步");
        assertEquals("请输入手机号", text(screen, R.id.login_unify_phone_error_text));
        Screens.type(screen, "请输入手机号", "1380000");
        Screens.tap(screen, "下一步");
        assertEquals("请输入正确的手机号", text(screen, R.id.login_unify_phone_error_text));

        // Next with the law box empty asks in a dialog; agreeing ticks it and goes on to the code.
        Screens.type(screen, "请输入手机号", "13800000000");
        // The law box is still unticked here, which is why tapping next brings up the dialog.
        Screens.tap(screen, "下一步");
        Screens.tap(Screens.shownDialog().getWindow().getDecorView(), "同意并继续");
        assertTrue(LoginStore.getInstance().isLawChecked());
        Screens.type(screen, "请输入验证码", "123456");
        assertEquals("验证码错误，请重新输入", text(screen, R.id.tv_error));
        assertFalse(LoginController.getInstance().isLoginNow());

        // 000000 is the last six digits of 13800000000, the same code Page.signInOnTheScreen
        // types, so this one is accepted where 123456 was not.
        Screens.type(screen, "请输入验证码", "000000");
        assertEquals("13800000000", Page.callback(web, 1).getJSONObject(0).getString("phone"));
        assertEquals(Page.REMOTE_INDEX, web.getUrl());
    }

    @Test
    public void aPhoneChangeTakesTwoDifferentOrdersThenMovesTheAccountAndSignsOut() {
        Page.signIn(home, "13800000000");
        // The uid is kept so it can be compared after signing in with the new phone, which shows
        // the account moved.
        String uid = LoginController.getInstance().getUid();
        Page.call(web, "modifyPhone", "[{},1]");
        View screen = open(home, OneLoginActivity.class);
        assertNotNull(Screens.find(screen, "138****0000"));
        assertNotNull(Screens.find(screen, "短信验证"));

        // Order verification takes two order numbers, and the same number twice is rejected before
        // anything is sent.
        Screens.tap(screen, "订单验证");
        Screens.type(screen, "请输入第一个订单号", "1001");
        Screens.type(screen, "请输入第二个订单号", "1001");
        Screens.tap(screen, "确定");
        assertEquals("两个订单号不能相同", text(screen, R.id.tv_error));
        Screens.type(screen, "请输入第二个订单号", "1002");
        Screens.tap(screen, "确定");
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        // Lets the two seconds after the success toast pass before the new phone is typed.
        later(2000);

        Screens.type(screen, "请输入新手机号", "13900000000");
        Screens.tap(screen, "下一步");
        assertFalse(LoginController.getInstance().isLoginNow());
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Page.signIn(home, "13900000000");
        // Signing in as 13900000000 gives the same uid as before, so the change moved the existing
        // account rather than creating a new one.
        assertEquals(uid, LoginController.getInstance().getUid());
    }

    @Test
    public void aPasswordChangeTakesSixCharactersTwiceThenSignsOut() {
        Page.signIn(home, "13800000000");
        Page.call(web, "modifyPassword", "[{},1]");
        View screen = open(home, OneLoginActivity.class);

        // Three characters fail the six-character minimum; after that, two different entries fail
        // the match check and leave the user signed in.
        Screens.type(screen, "请输入新密码（至少6位）", "abc");
        Screens.tap(screen, "下一步");
        assertEquals("密码至少6位", text(screen, R.id.tv_error));
        Screens.type(screen, "请输入新密码（至少6位）", "secret1");
        Screens.type(screen, "请再次输入新密码", "secret2");
        Screens.tap(screen, "下一步");
        assertEquals("两次输入的密码不一致", text(screen, R.id.tv_error));
        assertTrue(LoginController.getInstance().isLoginNow());

        Screens.type(screen, "请再次输入新密码", "secret1");
        Screens.tap(screen, "下一步");
        assertFalse(LoginController.getInstance().isLoginNow());
        // Once the passwords match, the user is signed out and the home activity is started again.
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signingOutClearsTheAccountAndTellsTheLogoutListeners() {
        Page.signIn(home, "13800000000");
        List<String> told = new ArrayList<>();
        // The plain listener records the phone at the moment it is called, and the intact listener
        // records the string it is given. The expected list [null, "kickOffbyOther"] shows that
        // the plain listener ran first and the phone was already cleared.
        ListenerManager.getLoginOutListeners().add(() -> told.add(LoginController.getInstance().getPhone()));
        ListenerManager.getIntactLoginOutListeners().add(told::add);

        Page.call(web, "requestLogout", "[{},1]");
        assertFalse(LoginController.getInstance().isLoginNow());
        assertEquals(Arrays.asList(null, "kickOffbyOther"), told);
    }

    @Test
    public void aPhoneTheServiceDoubtsSignsInOnlyAfterItsIdCheck() {
        LoginController.getInstance().login(home, null);
        Activity login = Robolectric.buildActivity(OneLoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View screen = started(login);
        Screens.type(screen, "请输入手机号", "13800000099");
        // The law box is ticked on the screen itself this time, so next goes straight on without
        // the dialog.
        Screens.tap(screen, "同意协议");
        Screens.tap(screen, "下一步");
        // 000099 is the phone's last six digits, so the code is right, yet the user stays signed
        // out while the order check screen is shown.
        Screens.type(screen, "请输入验证码", "000099");
        assertFalse(LoginController.getInstance().isLoginNow());
        assertNotNull(Screens.find(screen, "验证订单号"));

        // No way to check: customer service, by phone.
        Screens.tap(screen, "无法验证？");
        Screens.tap(Screens.shownDialog().getWindow().getDecorView(), "联系客服 4000000000");
        // The hotline entry in the dialog starts a dial intent with a tel: address, which the
        // sign-in activity records.
        assertEquals("tel:4000000000", shadowOf(login).getNextStartedActivity().getDataString());

        Screens.tap(screen, "验证身份证号");
        Screens.type(screen, "身份证号后6位", "123456");
        assertFalse(LoginController.getInstance().isLoginNow());
        // Six wrong digits leave the user signed out; the right ones complete the sign-in with the
        // phone typed earlier.
        Screens.type(screen, "身份证号后6位", "11010X");
        assertEquals("13800000099", LoginController.getInstance().getPhone());
    }

    @Test
    public void theMultiFactorCheckRunsWhenStartedWithItsExtras() {
        Page.signIn(home, "13800000000");
        List<String> told = new ArrayList<>();
        // Records each outcome in order, so the list shows exactly what the activity reported.
        ListenerManager.setMultiFactorListener(new LoginListeners.MultiFactorListener() {
            @Override
            public void onSuccess(Activity activity) {
                told.add("passed");
            }

            @Override
            public void onFail(Exception e) {
                told.add(e.getMessage());
            }

            @Override
            public void onCancel() {
                told.add("cancelled");
            }
        });
        Intent check = new Intent(RuntimeEnvironment.getApplication(), MultiFactorAuthActivity.class);
        // Started without a session id or scene, the activity reports failure to the listener
        // during setup, with the message "illegal params".
        Robolectric.buildActivity(MultiFactorAuthActivity.class, check).setup();
        assertEquals(Arrays.asList("illegal params"), told);

        Activity activity = Robolectric.buildActivity(MultiFactorAuthActivity.class,
                check.putExtra("verify_session_id", "s1").putExtra("mfa_scene", 2)).setup().get();
        View screen = started(activity);
        Screens.tap(screen, "短信验证 138****0000");
        Screens.type(screen, "请输入验证码", "123456");
        assertEquals("验证码错误，请重新输入", text(screen, R.id.tv_error));
        Screens.type(screen, "请输入验证码", "000000");
        // After the right code, the success and the RESULT_OK come only once two seconds have
        // passed.
        later(2000);
        assertEquals(Arrays.asList("illegal params", "passed"), told);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRetrievedPhoneMovesTheAccountAndSignsItOut() {
        Page.signIn(home, "13800000000");
        // Built without an intent; a phone with no account gets the not-found dialog, and a fresh
        // screen is then needed for the second try.
        View screen = started(Robolectric.buildActivity(RetrievePhoneActivity.class).setup().get());
        Screens.type(screen, "请输入原手机号", "13700000000");
        Screens.tap(screen, "下一步");
        assertNotNull(Screens.find(Screens.shownDialog().getWindow().getDecorView(), "未找到账号"));
        Screens.tap(Screens.shownDialog().getWindow().getDecorView(), "知道了");

        screen = started(Robolectric.buildActivity(RetrievePhoneActivity.class).setup().get());
        Screens.type(screen, "请输入原手机号", "13800000000");
        Screens.tap(screen, "下一步");
        Screens.tap(screen, "短信验证");
        Screens.type(screen, "请输入验证码", "000000");
        Screens.type(screen, "请输入新手机号", "13700000000");
        Screens.tap(screen, "下一步");
        assertFalse(LoginController.getInstance().isLoginNow());
        // After the move, the store holds the new phone and the user is signed out.
        assertEquals("13700000000", LoginStore.getInstance().getPhone());
    }
}
