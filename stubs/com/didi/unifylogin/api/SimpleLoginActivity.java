package com.didi.unifylogin.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.didi.unifylogin.base.net.LoginEnvironment;
import com.didi.unifylogin.listener.LoginListeners;

import java.util.regex.Pattern;

/**
 * Stand-in (stubs/, see README) for the login SDK's screens: one plain screen, its views built in
 * code, for the three scenes the app opens. Sign-in: a phone field, the law clause and "登录"; it
 * signs in locally (LoginStoreApi) and tells the login listeners onSuccess. Change phone and
 * change password work on the signed-in account and tell the listener that the app passed.
 * Closing the screen without finishing tells onCancel. The views carry tags for finding them:
 * "close", "phone", "password", "password2", "law", "law_text", "submit", "error".
 */
public class SimpleLoginActivity extends Activity {

    static final String EXTRA_SCENE = "scene";
    static final int SCENE_LOGIN = 1;
    static final int SCENE_SET_PHONE = 2;
    static final int SCENE_MODIFY_PASSWORD = 3;

    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final int MIN_PASSWORD = 6;

    private int scene;
    private boolean done;
    private EditText phoneInput;
    private EditText passwordInput;
    private EditText password2Input;
    private CheckBox lawCheck;
    private TextView errorText;

    static void start(Context context, int scene) {
        Intent intent = new Intent(context, SimpleLoginActivity.class).putExtra(EXTRA_SCENE, scene);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scene = getIntent().getIntExtra(EXTRA_SCENE, SCENE_LOGIN);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(24), dp(12), dp(24), dp(24));
        root.setBackgroundColor(Color.WHITE);

        TextView close = text("×", 28, Color.DKGRAY);
        close.setTag("close");
        close.setOnClickListener(v -> cancel());
        root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (scene == SCENE_SET_PHONE) {
            buildSetPhone(root);
        } else if (scene == SCENE_MODIFY_PASSWORD) {
            buildModifyPassword(root);
        } else {
            buildLogin(root);
        }

        errorText = text("", 13, Color.RED);
        errorText.setTag("error");
        errorText.setVisibility(View.GONE);
        root.addView(errorText, row(8));

        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        scroll.addView(root);
        setContentView(scroll);
    }

    private void buildLogin(LinearLayout root) {
        LoginTextAdapter adapter = LoginConfigApi.sTextAdapter;
        int logo = adapter == null ? 0 : adapter.getHomeLogoResId(this);
        ImageView logoView = new ImageView(this);
        logoView.setImageResource(logo != 0 ? logo : getApplicationInfo().icon);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(dp(64), dp(64));
        logoParams.topMargin = dp(24);
        root.addView(logoView, logoParams);

        TextView title = text(String.valueOf(getApplicationInfo().loadLabel(getPackageManager())), 24, Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(title, row(16));

        String subtitle = null;
        if (adapter != null) {
            subtitle = LoginStoreApi.hasAccounts(this) ? adapter.getHomeOldSubTitle(this) : adapter.getHomeNewSubTitle(this);
        }
        if (!TextUtils.isEmpty(subtitle)) {
            root.addView(text(subtitle, 15, Color.GRAY), row(6));
        }

        LoginInitParam param = LoginFacadeApi.param();
        LoginEnvironment environment = param == null || param.netModeListener == null ? null : param.netModeListener.get2Environment();
        if (environment != null && environment != LoginEnvironment.RELEASE) {
            root.addView(text("环境：" + environment, 12, Color.rgb(0xE6, 0x7E, 0x22)), row(6));
        }

        phoneInput = input("请输入手机号", InputType.TYPE_CLASS_PHONE, "phone");
        root.addView(phoneInput, row(32));

        if (LoginConfigApi.sLawStrRes != 0) {
            LinearLayout law = new LinearLayout(this);
            law.setOrientation(LinearLayout.HORIZONTAL);
            law.setGravity(Gravity.CENTER_VERTICAL);
            lawCheck = new CheckBox(this);
            lawCheck.setTag("law");
            lawCheck.setChecked(LoginConfigApi.sLawCbUseCache && LoginStoreApi.isLawChecked(this));
            law.addView(lawCheck);
            law.addView(lawText(getString(LoginConfigApi.sLawStrRes), LoginConfigApi.sLawUrl));
            root.addView(law, row(12));
        }

        root.addView(button("登录", v -> submitLogin()), row(24));
    }

    private void buildSetPhone(LinearLayout root) {
        TextView title = text("更换手机号", 24, Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(title, row(24));
        String phone = OneLoginFacade.getStore().getPhone();
        if (!TextUtils.isEmpty(phone)) {
            root.addView(text("当前手机号 " + mask(phone), 15, Color.GRAY), row(6));
        }
        phoneInput = input("请输入新手机号", InputType.TYPE_CLASS_PHONE, "phone");
        root.addView(phoneInput, row(32));
        root.addView(button("确定", v -> submitSetPhone()), row(24));
    }

    private void buildModifyPassword(LinearLayout root) {
        TextView title = text("修改密码", 24, Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(title, row(24));
        int password = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        passwordInput = input("请输入新密码（至少" + MIN_PASSWORD + "位）", password, "password");
        root.addView(passwordInput, row(32));
        password2Input = input("请再次输入新密码", password, "password2");
        root.addView(password2Input, row(12));
        root.addView(button("确定", v -> submitModifyPassword()), row(24));
    }

    private void submitLogin() {
        String phone = phoneInput.getText().toString().trim();
        if (!PHONE.matcher(phone).matches()) {
            showError("请输入正确的手机号");
            return;
        }
        if (lawCheck != null && !lawCheck.isChecked()) {
            showError("请先阅读并同意协议");
            return;
        }
        if (lawCheck != null && LoginConfigApi.sLawCbUseCache) {
            LoginStoreApi.setLawChecked(this, true);
        }
        String uid = LoginStoreApi.signIn(this, phone);
        done = true;
        LoginFunctionApi.notifySuccess(this, uid);
        finish();
    }

    private void submitSetPhone() {
        if (!OneLoginFacade.getStore().isLoginNow()) {
            showError("请先登录");
            return;
        }
        String phone = phoneInput.getText().toString().trim();
        if (!PHONE.matcher(phone).matches()) {
            showError("请输入正确的手机号");
            return;
        }
        if (phone.equals(OneLoginFacade.getStore().getPhone())) {
            showError("新手机号与当前手机号相同");
            return;
        }
        if (LoginStoreApi.isPhoneOfOtherAccount(this, phone)) {
            showError("该手机号已绑定其他账号");
            return;
        }
        LoginStoreApi.changePhone(this, phone);
        done = true;
        LoginListeners.SetCellListener listener = LoginActionApi.takeSetCellListener();
        if (listener != null) {
            listener.onSuccess(this);
        }
        finish();
    }

    private void submitModifyPassword() {
        if (!OneLoginFacade.getStore().isLoginNow()) {
            showError("请先登录");
            return;
        }
        String password = passwordInput.getText().toString();
        if (password.length() < MIN_PASSWORD) {
            showError("密码至少" + MIN_PASSWORD + "位");
            return;
        }
        if (!password.equals(password2Input.getText().toString())) {
            showError("两次输入的密码不一致");
            return;
        }
        LoginStoreApi.setPassword(this, password);
        done = true;
        LoginListeners.ModifyPasswordListener listener = LoginActionApi.takeModifyPasswordListener();
        if (listener != null) {
            listener.onSuccess(this);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onDestroy() {
        if (isFinishing() && !done) {
            notifyCancel();
        }
        super.onDestroy();
    }

    private void cancel() {
        if (!done) {
            notifyCancel();
        }
        finish();
    }

    private void notifyCancel() {
        done = true;
        if (scene == SCENE_SET_PHONE) {
            LoginListeners.SetCellListener listener = LoginActionApi.takeSetCellListener();
            if (listener != null) {
                listener.onCancel();
            }
        } else if (scene == SCENE_MODIFY_PASSWORD) {
            LoginListeners.ModifyPasswordListener listener = LoginActionApi.takeModifyPasswordListener();
            if (listener != null) {
                listener.onCancel();
            }
        } else {
            LoginFunctionApi.notifyCancel();
        }
    }

    private void openLaw(String url) {
        LoginInitParam param = LoginFacadeApi.param();
        if (param != null && param.webViewListener != null) {
            param.webViewListener.callWebView(new LoginListeners.WebViewModel(this, url));
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            showError("无法打开协议页面");
        }
    }

    /** The law text; the part in 《》 (or the whole text when it has none) opens the law page. */
    private TextView lawText(String law, String url) {
        TextView view = text(law, 13, Color.DKGRAY);
        view.setTag("law_text");
        if (!TextUtils.isEmpty(url)) {
            int start = law.indexOf('《');
            int end = law.lastIndexOf('》');
            if (start < 0 || end < start) {
                start = 0;
                end = law.length() - 1;
            }
            SpannableString span = new SpannableString(law);
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openLaw(url);
                }
            }, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(span);
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return view;
    }

    private void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    private static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private TextView text(String text, int sp, int color) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    private EditText input(String hint, int inputType, String tag) {
        EditText view = new EditText(this);
        view.setHint(hint);
        view.setInputType(inputType);
        view.setSingleLine(true);
        view.setTag(tag);
        return view;
    }

    private Button button(String text, View.OnClickListener listener) {
        Button view = new Button(this);
        view.setText(text);
        view.setTag("submit");
        view.setOnClickListener(listener);
        return view;
    }

    private LinearLayout.LayoutParams row(int topMarginDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(topMarginDp);
        return params;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
