/*
 * Orders list entries alphabetically by label, ignoring case; the fragment uses it for its default
 * app-name sort.
 */
package app.preview;

import java.util.Comparator;

public class AppNameComparator implements Comparator<ApplicationsFragment.AppEntry> {
    public AppNameComparator(ApplicationsFragment fragment) {
    }

    public int compare(ApplicationsFragment.AppEntry entry1, ApplicationsFragment.AppEntry entry2) {
        return entry1.label.compareToIgnoreCase(entry2.label);
    }
}
