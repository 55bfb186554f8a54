package com.cyneren.activities;

import a.j.a.k;
import a.j.a.r;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import core.telemetry.client.api.Telemetry;
import core.ui.base.HostActivity;
import app.preview.ApplicationsFragment;

import com.cyneren.R;

import java.util.ArrayList;

public class ApplicationSelectionActivity extends HostActivity
{
    static final String FRAGMENT_TAG = "ApplicationsFragment";

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);

        setupToolbar((Toolbar) findViewById(R.id.toolbar));

        // Looking up by tag first lets recreation reuse the restored fragment instead of adding a
        // second one.
        ApplicationsFragment fragment = (ApplicationsFragment) fragmentManager().a(FRAGMENT_TAG);
        if(fragment == null)
        {
            ApplicationsFragment appsFragment = new ApplicationsFragment();

            k manager = (k) this.fragmentManager();
            r transaction = new a.j.a.a_2(manager);
            // fade transition
            transaction.g = 4099;
            transaction.a(R.id.activity_content, appsFragment, FRAGMENT_TAG, 2);
            transaction.a();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Telemetry.flush();
    }

    @Override
    public void onPreferenceKeysChanged(ArrayList<String> keys)
    {
        // Forwards only once the fragment exists; before it is added there is nothing to update.
        final ApplicationsFragment fragment = (ApplicationsFragment) fragmentManager().a(FRAGMENT_TAG);
        if(fragment != null)
        {
            fragment.onPreferenceKeysChanged(keys);
        }
    }
}
