package com.didi.unifylogin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.didi.unifylogin.base.net.pojo.response.GateKeeperResponse;

import java.util.ArrayList;
import java.util.List;

/** Stand-in (stubs/, see README) for the login SDK: a menu of choices (the roles a phone may sign in as). */
public final class LoginChoicePopUtil {

    private LoginChoicePopUtil() {
    }

    public static List<String> getChoicesFormRole(List<GateKeeperResponse.Role> roles) {
        List<String> choices = new ArrayList<>();
        for (GateKeeperResponse.Role role : roles) {
            choices.add(role.text);
        }
        return choices;
    }

    public static void showPopMenu(Activity activity, List<String> choices, AdapterView.OnItemClickListener itemListener,
                                   View.OnClickListener cancelListener) {
        new AlertDialog.Builder(activity)
                .setItems(choices.toArray(new String[0]), (dialog, which) -> itemListener.onItemClick(null, null, which, which))
                .setOnCancelListener(dialog -> cancelListener.onClick(null))
                .show();
    }
}
