package com.cyneren.preview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;


import app.core.apk.ApkFile;
import app.core.apk.ApkSource;

import com.cyneren.R;
import com.cyneren.activities.TreeDetailActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    String apk;

    @Before
    public void setUp() throws Exception {
        File f = File.createTempFile("test", ".apk");
        try (InputStream in = getClass().getResourceAsStream("/test.apk")) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        apk = f.getPath();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    TreeDetailActivity open(String entry, String className, int index, ApkSource source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TreeDetailActivity.class)
                .putExtra("extra_apk_file", new ApkFile(null, apk, "test.apk", false, false, 0))
                .putExtra("extra_zipentry", entry)
                .putExtra("extra_dex_apk_source_file", source != null ? source : new ApkSource(null, apk, 0))
                .putExtra("intent_extra_class_name", className)
                .putExtra("intent_extra_class_index", index);
        TreeDetailActivity activity = Robolectric.buildActivity(TreeDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    Fragment detail(TreeDetailActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag("tag_detail_fragment");
    }

    String lines(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(list.getAdapter().getItem(i)).append('\n');
        return sb.toString();
    }

    @Test
    public void explore() {
        TreeDetailActivity a = open("AndroidManifest.xml", null, -1, null);
        System.out.println(lines(a.findViewById(R.id.xml_content_listview)));
        a = open("res/layout/main.xml", null, -1, null);
        System.out.println(lines(a.findViewById(R.id.xml_content_listview)));
        a = open("com.example.demo.MainActivity", "com.example.demo.MainActivity", 0, new ApkSource("classes.dex", apk, 0));
        System.out.println(lines(a.findViewById(R.id.file_listview)));
    }
}
