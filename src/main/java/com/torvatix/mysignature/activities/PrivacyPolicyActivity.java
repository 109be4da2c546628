package com.torvatix.mysignature.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torvatix.mysignature.R;

/**
 * Shows the app's privacy policy; the Up arrow comes from the manifest's parent activity.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
