package app.preview;

import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import app.explorer.activities.HostActivity;

import b.c.a.j;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment {
    public HostActivity getHostActivity() {
        return (HostActivity)this.g();
    }

    /**
     * The message is formatted before any activity check. The toast shows only with an attached
     * activity whose q is non-null.
     */
    public void showToast(@StringRes int messageId, String... args) {
        String message = q().getString(messageId, (Object[])args);
        if (g() != null) {
            HostActivity activity = getHostActivity();
            activity.findViewById(android.R.id.content);
            if (activity.q != null)
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the keys of changed preferences. Each subclass decides between a reload and a
     * refresh.
     */
    public abstract void onPreferenceKeysChanged(ArrayList<String> changedKeys);

    @Override
    public void z() {
        j.a(getClass().getSimpleName());
        F = true;
    }
}
