package com.weltetor.epower.page.launch;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.weltetor.epower.application.InitialLauncher;
import com.weltetor.epower.databinding.ActivityLauncherBinding;
import com.weltetor.epower.page.home.MainActivity;
import com.weltetor.epower.utils.PrivacyUtils;

/**
 * Runs after the privacy consent: starts the SDKs once per process, reports the user's
 * authorization state, then opens the home page.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityLauncherBinding.inflate(getLayoutInflater()).getRoot());
        if (!InitialLauncher.hasInit) {
            new InitialLauncher().initMainProcess();
        }
        PrivacyUtils.onLaunch();
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }
}
