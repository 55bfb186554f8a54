/*
 * Shows one entry from an APK tree on its own screen. It reads the APK, its source and the entry
 * details from the launching intent, sets the title to the entry's last path segment, and asks
 * TreeListActivity.showDetailFragment to place the detail fragment in the container. If that call
 * fails on first creation, the screen closes. Activity results with one request code and
 * preference-change notices are passed on to the fragment.
 */
package com.cyneren.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.preview.BaseFragment;
import app.preview.FilePreviewFragment;
import app.util.patterns.SeparatorPatterns;

import core.ui.base.HostActivity;
import app.core.apk.ApkFile;
import app.core.apk.ApkSource;

import com.cyneren.R;

import java.util.ArrayList;

public class TreeDetailActivity extends HostActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tree_detail);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The intent must carry extras and a non-null "extra_apk_file", since the subtitle reads
        // apk.title.
        final ApkFile apk = getIntent().getExtras().getParcelable("extra_apk_file");
        // The source is passed on to showDetailFragment without being checked here.
        final ApkSource apkSource = getIntent().getExtras().getParcelable("extra_dex_apk_source_file");
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(apk.title);
        }

        final Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            final String entryPath = arguments.getString("extra_zipentry");
            if (entryPath != null) {
                // The entry path is split with SeparatorPatterns.slash, and its last segment
                // becomes the title.
                final String[] segments = SeparatorPatterns.slash.split(entryPath);
                if (actionBar != null) {
                    actionBar.setTitle(segments[segments.length -1]);
                }
            }

            // The detail fragment is requested only on first creation, which avoids adding a
            // second one when the activity is recreated. A false result closes the screen.
            if (savedInstanceState == null &&
                    !TreeListActivity.showDetailFragment(this, entryPath,
                            arguments.getString("intent_extra_class_name"),
                            arguments.getInt("intent_extra_class_index"),
                            apk, apkSource, R.id.tree_detail_container)) {
                finish();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 32 is forwarded, and only to the fragment in the detail container,
        // which is cast to FilePreviewFragment.
        if (requestCode == 32) {
            final FilePreviewFragment fragment =
                    (FilePreviewFragment) getSupportFragmentManager().findFragmentById(R.id.tree_detail_container);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onPreferenceKeysChanged(final ArrayList<String> keys) {
        // The fragment is found by tag here, while onActivityResult finds it by container id.
        final BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
                .findFragmentByTag("tag_detail_fragment");
        if (fragment != null) {
            fragment.onPreferenceKeysChanged(keys);
        }
    }

}
