package com.cyneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import org.robolectric.RuntimeEnvironment;

import com.cyneren.activities.ApplicationSelectionActivity;
import com.cyneren.application.CynerenApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.preview.ApplicationsFragment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherShowsAppListWithMenus() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof CynerenApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ApplicationSelectionActivity.class.getName(), launch.getComponent().getClassName());

        ApplicationSelectionActivity activity =
                Robolectric.buildActivity(ApplicationSelectionActivity.class, launch).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ApplicationsFragment")
                instanceof ApplicationsFragment);
        assertNotNull(activity.findViewById(R.id.applications_list));

        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int id : new int[] {R.id.action_search, R.id.action_sort_appname, R.id.action_sort_packagename,
                R.id.action_preferences, R.id.action_about}) {
            assertNotNull(menu.findItem(id));
        }
        assertEquals(activity.getString(R.string.action_preferences),
                menu.findItem(R.id.action_preferences).getTitle().toString());
    }
}
