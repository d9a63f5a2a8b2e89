/*
 * A plain-text screen. start packs the permissions string into an intent extra, and onCreate shows
 * it under a fixed title in a padded TextView inside a ScrollView.
 */
package com.calrizo.ad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrizo.util.DensityUtil;

/**
 * Shows the advertised app's permissions when it gives them as text.
 */
public class AppPermissionsActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "permissions";

    public static void start(Context context, String permissions) {
        Intent intent = new Intent(context, AppPermissionsActivity.class).putExtra(EXTRA_PERMISSIONS, permissions);
        // Starting an Activity from a context that is not an Activity, such as an application
        // context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("权限信息");
        TextView text = new TextView(this);
        // The 16 dp padding on each side is converted to pixels for setPadding.
        int padding = DensityUtil.dp2px(16);
        text.setPadding(padding, padding, padding, padding);
        text.setText(getIntent().getStringExtra(EXTRA_PERMISSIONS));
        // A ScrollView holds exactly one child, which lets a long text scroll.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
