/*
 * The about screen. It shows the app version, finishes when the toolbar's up arrow is pressed, and
 * sends a feedback email when the contact view is tapped. The email body carries the app version,
 * locale, device name and Android release, and capitalizeWords formats the device part.
 */
package com.cyneren.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.util.strings.concat.ConcatHelper;
import core.ui.base.ThemedActivity;

import com.cyneren.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class AboutActivity extends ThemedActivity
{
    /**
     * ACTION_SENDTO with a mailto URI is offered only to email apps. The debug block follows a few
     * blank lines so the user types above it.
     */
    public static void sendFeedbackEmail(AboutActivity activity)
    {
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Cyneren Feedback");
        StringBuilder debugInfo = new StringBuilder()
                .append("\n\n\n\n===============================")
                .append("\n| App: 1.3.3 -  (2020052302)")
                .append("\n| Locale: ").append(activity.getResources().getConfiguration().locale.getDisplayName())
                .append("\n| Device: ").append(Build.MODEL.startsWith(Build.MANUFACTURER) ? capitalizeWords(Build.MODEL) : (capitalizeWords(Build.MANUFACTURER) + " " + Build.MODEL))
                .append("\n| System: Android ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")")
                .append("\n===============================");
        emailIntent.putExtra(Intent.EXTRA_TEXT, debugInfo.toString());
        activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.about_chooser_email)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Locale locale = Locale.getDefault();
        String languageCode = locale.toString();

        setContentView(R.layout.activity_about);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if(getSupportActionBar() != null)
        {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setTitle(R.string.action_about);
        }

        TextView aboutVersion = (TextView) findViewById(R.id.about_version);
        if(aboutVersion != null)
        {
            aboutVersion.setText(getString(R.string.about_version, "1.3.3"));
        }
        InputStream is;
        try
        {
            is = getAssets().open("TheLie.svg");
            // The asset is only opened and closed; a failure is printed and ignored.
            is.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }


        View aboutContact = findViewById(R.id.about_contact);
        if(aboutContact != null)
        {
            aboutContact.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sendFeedbackEmail(AboutActivity.this);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // The up arrow finishes the activity instead of going to a parent activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Utility method to Capitalize the first character of each word in a String.
     *
     * @param str String to capitalize
     *
     * @return capitalized String
     */
    public static String capitalizeWords(final String str)
    {
        // Null or empty input is returned unchanged.
        if(TextUtils.isEmpty(str))
        {
            return str;
        }
        final char[] chars = str.toCharArray();
        String capped = "";
        boolean capitalizeNext = true;
        for(char c : chars)
        {
            // Only the first letter after the start or after whitespace is uppercased. Non-letters
            // in between do not use up the flag, so "1st place" becomes "1St Place". Other letters
            // keep their case.
            if(capitalizeNext && Character.isLetter(c))
            {
                capped = ConcatHelper.newBuilder(capped).append(Character.toUpperCase(c)).toString();
                capitalizeNext = false;
            }
            else
            {
                if(Character.isWhitespace(c))
                {

                    capitalizeNext = true;
                }
                capped += c;
            }
        }
        return capped;
    }
}
