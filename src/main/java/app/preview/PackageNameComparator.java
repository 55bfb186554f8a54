/*
 * Orders list entries alphabetically by package name, ignoring case; the fragment uses it for its
 * package-name sort.
 */
package app.preview;

import java.util.Comparator;

public class PackageNameComparator implements Comparator<ApplicationsFragment.AppEntry> {
    public PackageNameComparator(ApplicationsFragment fragment) {
    }

    public int compare(ApplicationsFragment.AppEntry entry1, ApplicationsFragment.AppEntry entry2) {
        return entry1.packageName.compareToIgnoreCase(entry2.packageName);
    }
}
