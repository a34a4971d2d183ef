package com.didi.unifylogin.base.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.api.LoginPreferredConfig;
import com.didi.unifylogin.api.LoginTextAdapter;
import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.customview.LoginTopInfoView;

/** Stand-in (stubs/, see README) for the login SDK: the screens' shared view work. */
public final class BaseViewUtil {

    /** A dialog button's listener. */
    public interface DialogListener {
        void onClick(DialogInterface dialog);
    }

    private BaseViewUtil() {
    }

    /**
     * The login home's head: the app's logo (the text adapter's, else the app's icon), its name,
     * and the subtitle for a new user, or for one whose phone is remembered.
     */
    public static void setHomeTopView(Context context, LoginTopInfoView topView, FragmentMessenger messenger, LoginState state) {
        LoginTextAdapter adapter = LoginPreferredConfig.getTextAdapter(messenger);
        int logo = adapter == null ? 0 : adapter.getHomeLogoResId(context);
        topView.setLogo(logo != 0 ? logo : context.getApplicationInfo().icon);
        topView.setTitle(String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        if (adapter != null) {
            boolean remembered = !TextUtils.isEmpty(LoginStore.getInstance().getPhone());
            topView.setSubTitle(remembered ? adapter.getHomeOldSubTitle(context) : adapter.getHomeNewSubTitle(context));
        }
    }

    public static void showCustomDialog(Activity activity, View view, String positive, String negative,
                                        DialogListener positiveListener, DialogListener negativeListener, String tag) {
        new AlertDialog.Builder(activity).setView(view).setCancelable(false)
                .setPositiveButton(positive, (dialog, which) -> positiveListener.onClick(dialog))
                .setNegativeButton(negative, (dialog, which) -> negativeListener.onClick(dialog))
                .show();
    }

    /** Shakes the view sideways around its offset. */
    public static void startShakeAnim(View view, float originX, Animator.AnimatorListener listener) {
        float shift = 20;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", originX, shift, originX, -shift, originX);
        animator.setDuration(300);
        animator.addListener(listener);
        animator.start();
    }

    public static void showShortWarning(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** The theme's drawable for the attribute; null when the theme has none. */
    public static Drawable getThemeDrawable(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true) || value.resourceId == 0) {
            return null;
        }
        return context.getResources().getDrawable(value.resourceId, context.getTheme());
    }

    /** The theme's colour for the attribute; the login theme colour when the theme has none. */
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return context.getResources().getColor(R.color.login_unify_color_theme);
        }
        return value.data;
    }
}
