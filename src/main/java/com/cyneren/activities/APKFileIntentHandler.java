/*
 * An activity that opens an APK named by its intent's data URI. If READ_EXTERNAL_STORAGE is
 * already granted, it opens the file straight away. Otherwise it shows a permission screen with a
 * grant button and a settings button. After a denial, a hint and the settings button become
 * visible, and that state is kept across recreation under "urgeShown". openIntentData builds an
 * ApkFile and hands it to TreeListActivity; every path through it ends by finishing this activity.
 */
package com.cyneren.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import core.log.api.Logger;
import core.telemetry.client.api.Telemetry;
import core.ui.base.ThemedActivity;
import app.core.apk.ApkFile;

import com.cyneren.R;

import java.io.File;
import java.io.FileNotFoundException;

public class APKFileIntentHandler extends ThemedActivity
{
    /**
     * Both fields are set only when the permission layout is shown and stay null otherwise. That
     * is why setUrgeVisible and onSaveInstanceState check them for null.
     */
    public TextView     urgeView;
    public Button       settingsButton;

    public final void openIntentData()
    {
        Uri uri = getIntent().getData();
        if(uri != null)
        {
            Logger.log("APKFileIntentHandler:" + uri.toString());
            try
            {
                ApkFile apk;
                // If uri.getPath() is null, the File constructor throws NullPointerException. The
                // general catch below handles it and ends in the "unsupported" toast.
                File file = new File(uri.getPath());
                // A readable local path is used directly. Here the last ApkFile argument gets 0,
                // while the other branch passes the detached descriptor.
                if(file.exists() && file.canRead())
                {
                    getPackageManager();
                    String path = uri.getPath();
                    String name = uri.getLastPathSegment();
                    Telemetry.record(0);
                    apk = new ApkFile(null, path, name, false, false, 0);
                }
                else
                {
                    // Unreadable or non-file URIs go through the ContentResolver. A
                    // FileNotFoundException shows its message and finishes.
                    ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(uri, "r");
                    getPackageManager();
                    String path = uri.getPath();
                    String name = uri.getLastPathSegment();
                    // detachFd hands ownership of the raw descriptor to this code, so the
                    // ParcelFileDescriptor will no longer close it.
                    int fd = descriptor.detachFd();
                    Telemetry.record(fd);
                    apk = new ApkFile(null, path, name, false, false, fd);
                }

                // The return after finish skips the fallback toast below.
                startActivity(TreeListActivity.createSingleInstanceIntent(this, apk, true));
                finish();
                return;
            }
            catch(FileNotFoundException ex)
            {
                Logger.log(ex);
                Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                Logger.log(ex);
            }
        }
        Toast.makeText(this, R.string.packages_toast_opening_failed_unsupported, Toast.LENGTH_SHORT).show();
        finish();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            openIntentData();
        }else
        {
            setContentView(R.layout.activity_apk_intent);

            urgeView = (TextView) findViewById(R.id.permission_urge);
            // settingsButton is used below without a null check, so the layout must contain it;
            // the grant button may be absent.
            settingsButton = (Button) findViewById(R.id.permission_btn_settings);

            Button permissionBtnGrant = (Button) findViewById(R.id.permission_btn_grant);
            if(permissionBtnGrant != null)
            {
                permissionBtnGrant.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Request code 3 must match the check in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(APKFileIntentHandler.this, new String[ ] { Manifest.permission.READ_EXTERNAL_STORAGE }, 3);
                    }
                });
            }

            settingsButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openAppSettings(APKFileIntentHandler.this);
                }
            });

            // The hint stays hidden on first display and is restored from saved state after
            // recreation.
            setUrgeVisible(savedInstanceState != null && savedInstanceState.getBoolean("urgeShown"));
        }
    }


    public final void setUrgeVisible(boolean state)
    {
        final int visibility = state ? View.VISIBLE : View.GONE;

        if(urgeView != null)
        {
            urgeView.setVisibility(visibility);
        }

        if(settingsButton != null)
        {
            settingsButton.setVisibility(visibility);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("urgeShown", urgeView != null && urgeView.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(requestCode == 3)
        {
            // An empty grantResults, such as after a cancelled request, is treated as a denial and
            // shows the hint and the settings button.
            if(grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED)
                openIntentData();
            else
                setUrgeVisible(true);
        }
    }

    public static void openAppSettings(Activity activity)
    {
        if(activity != null)
        {
            Intent appSettings = new Intent();
            appSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appSettings.addCategory(Intent.CATEGORY_DEFAULT);
            appSettings.setData(Uri.parse("package:com.cyneren"));
            // The settings screen opens in its own task and is kept out of history and the recents
            // list.
            appSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            appSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(appSettings);
        }
    }
}
