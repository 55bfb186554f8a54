/*
 * Hosts the applications list fragment in a single-fragment layout. The fragment is found by a
 * fixed tag and created only when none exists. Telemetry is flushed on every resume, and
 * preference key changes are forwarded to the fragment.
 */
package com.cyneren.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import core.telemetry.client.api.Telemetry;
import core.ui.base.HostActivity;
import app.preview.ApplicationsFragment;

import com.cyneren.R;

import java.util.ArrayList;

public class ApplicationSelectionActivity extends HostActivity
{
    /**
     * One tag is shared by onCreate and onPreferenceKeysChanged, so both find the same fragment.
     */
    static final String FRAGMENT_TAG = "ApplicationsFragment";

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ApplicationsFragment fragment = (ApplicationsFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // After recreation the fragment manager has already restored the fragment, so adding
        // another would create a duplicate.
        if(fragment == null)
        {
            ApplicationsFragment appsFragment = new ApplicationsFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // fade transition
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.replace(R.id.activity_content, appsFragment, FRAGMENT_TAG);
            transaction.commit();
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
        final ApplicationsFragment fragment = (ApplicationsFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // Because commit runs asynchronously, the fragment can be missing just after creation;
        // changes that arrive then are dropped.
        if(fragment != null)
        {
            fragment.onPreferenceKeysChanged(keys);
        }
    }
}
