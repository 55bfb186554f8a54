/*
 * Base for fragments hosted by a HostActivity. It casts the host and shows toasts only when the
 * host's messageTarget is set. It logs the runtime class name on each resume, and it requires
 * subclasses to react to a list of changed preference keys.
 */
package app.preview;

import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import core.log.api.Logger;
import core.ui.base.HostActivity;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment {
    /**
     * Throws ClassCastException when the host activity is not a HostActivity, and returns null
     * while the fragment is detached.
     */
    public HostActivity getHostActivity() {
        return (HostActivity)this.getActivity();
    }

    /**
     * The message is formatted before any activity check. The toast shows only with an attached
     * activity whose messageTarget is non-null.
     */
    public void showToast(@StringRes int messageId, String... args) {
        String message = getResources().getString(messageId, (Object[])args);
        if (getActivity() != null) {
            HostActivity activity = getHostActivity();
            activity.findViewById(android.R.id.content);
            if (activity.messageTarget != null)
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    public abstract void onPreferenceKeysChanged(ArrayList<String> changedKeys);

    @Override
    public void onResume() {
        // getClass() gives the runtime subclass, so each fragment logs its own name.
        Logger.log(getClass().getSimpleName());
        super.onResume();
    }
}
