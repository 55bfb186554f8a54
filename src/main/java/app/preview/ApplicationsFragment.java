/*
 * Shows the device's installed applications in a list that can be searched, sorted by label or
 * package name, and jumped through by first letter. AppLoadTask reads the package manager off the
 * main thread into allApps and reports its progress. Then, on the main thread, sortAndFilter
 * derives visibleApps from allApps by filter, sort and section index, and AppListAdapter renders
 * visibleApps. The loading and loaded flags order this: sortAndFilter does nothing while loading,
 * and loadIfNeeded uses both flags to choose between starting a load, reshowing the kept list, or
 * leaving the loading view up. Tapping a row opens a tree view on an ApkFile built from that
 * entry's ApplicationInfo.
 */
package app.preview;

import android.animation.ObjectAnimator;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import app.core.apk.ActivityHelper;
import app.core.apk.ApkFile;
import app.core.apk.PackageTools;
import app.text.runs.CharRunList;

import core.log.api.Logger;

import com.cyneren.R;
import com.cyneren.activities.PreferenceActivity;
import com.cyneren.activities.TreeListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplicationsFragment extends BaseFragment implements ListView.OnItemClickListener {
    /**
     * Every entry from the latest load. Each load's onPreExecute replaces this with a new list, so
     * a reference taken earlier goes stale.
     */
    public ArrayList<AppEntry> allApps;
    /**
     * The filtered, sorted subset the adapter shows. sortAndFilter rebuilds it in place, while a
     * new load replaces it.
     */
    public ArrayList<AppEntry> visibleApps;
    public AppListAdapter adapter;
    /**
     * Runs of visibleApps entries that share a first character. Each run's position indexes into
     * visibleApps, so the runs are only valid until visibleApps next changes.
     */
    public CharRunList sectionIndex;
    public View loadingView;
    public TextView loadingText;
    public ProgressBar loadingProgress;
    public SwipeRefreshLayout refreshLayout;
    public ListView listView;
    public View emptyView;
    public PackageTools packageTools;
    /**
     * True from a load's onPreExecute until its onPostExecute. While it is true, sortAndFilter
     * returns at once and does not read allApps, which the background thread is filling.
     */
    public boolean loading;
    /**
     * Set once a load completes without being cancelled. Clearing both flags makes loadIfNeeded
     * start a new load.
     */
    public boolean loaded;
    /**
     * Current search text. Null or empty turns off both the text filter and the match
     * highlighting.
     */
    public String searchQuery;
    /**
     * The most recently started load. loadIfNeeded cancels it before starting another.
     */
    public AppLoadTask loadTask;
    public MenuItem sortByAppNameItem;
    public MenuItem sortByPackageNameItem;

    /**
     * Binds the freshly inflated views to the adapter made in onCreate. Because the instance is
     * retained, a recreated view gets the same adapter and data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.fragment_applications, container, false);
        loadingView = view.findViewById(R.id.applications_loading);
        loadingText = (TextView)view.findViewById(R.id.applications_loading_text);
        loadingProgress = (ProgressBar)view.findViewById(R.id.applications_loading_progress);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.applications_refresh);
        listView = (ListView)view.findViewById(R.id.applications_list);
        emptyView = view.findViewById(R.id.applications_empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe gesture reloads the list; onPostExecute ends the spinner.
                loading = loaded = false;
                // With both flags cleared, loadIfNeeded always starts a new task, even when a list
                // is already loaded.
                loadIfNeeded();
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // keep this instance across configuration changes
        setRetainInstance(true);
        packageTools = new PackageTools(getActivity());
        adapter = new AppListAdapter();
        allApps = new ArrayList<>();
        visibleApps = new ArrayList<>();
        sectionIndex = new CharRunList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Swipe-to-refresh stays disabled until a finished load's onPostExecute enables it, so a
        // swipe cannot start a reload before the list first appears.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
        loadIfNeeded();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.applications, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search view is built in code with a dark theme wrapper, so its text and hint take
        // that theme.
        SearchView searchView = new SearchView(new ContextThemeWrapper(getActivity(), R.style.ThemedAppTheme_Dark));
        searchView.setQueryHint(getString(R.string.action_search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke filters the full list again on the main thread.
                searchQuery = s;
                sortAndFilter(true);
                // A non-empty query reports the change as handled. An empty one returns false.
                return !TextUtils.isEmpty(s);
            }
        });
        searchItem.setActionView(searchView);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Collapsing the search clears the query, so the whole list returns.
                searchQuery = null;
                sortAndFilter(true);
                return true;
            }
        });
        sortByAppNameItem = menu.findItem(R.id.action_sort_appname);
        sortByPackageNameItem = menu.findItem(R.id.action_sort_packagename);
        // Both menu items exist only from here on, and updateSortChecks dereferences them.
        updateSortChecks();
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityHelper.update(getActivity());
    }

    /**
     * Checks the menu item for the stored sort order; any other order checks nothing. It throws if
     * it runs before onCreateOptionsMenu has set both items.
     */
    public final void updateSortChecks() {
        switch (PreferenceActivity.getAppSortOrder(getActivity())) {
            case appname:
                sortByAppNameItem.setChecked(true);
                break;
            case packagename:
                sortByPackageNameItem.setChecked(true);
                break;
        }
    }

    /**
     * Stores the chosen order, updates the check mark and re-sorts. Other item ids return false,
     * so other handlers can take them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.action_sort_appname) {
            handled = true;
            PreferenceActivity.setAppSortOrder(getActivity(), PreferenceActivity.AppSortOrder.appname);
        } else if (item.getItemId() == R.id.action_sort_packagename) {
            handled = true;
            PreferenceActivity.setAppSortOrder(getActivity(), PreferenceActivity.AppSortOrder.packagename);
        }
        if (handled) {
            updateSortChecks();
            sortAndFilter(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds visibleApps from allApps: filter, then sort, then section index. Pass false when
     * the caller notifies the adapter itself. Runs on the main thread only, and does nothing while
     * a load still fills allApps; the load filters when it ends.
     */
    public final void sortAndFilter(boolean refreshAdapter) {
        if (loading)
            return;
        // Read once into a local, so the whole loop filters against the same text.
        String query = searchQuery;
        visibleApps.clear();
        boolean hideSystem = PreferenceActivity.isHideSystemApps(getActivity());
        for (AppEntry app : allApps) {
            boolean show = true;
            // Hidden system apps are dropped whatever the query is. Otherwise the query matches
            // case-insensitively against the label or the package name: for example, "not" keeps
            // an app labelled "Notes" and one whose package is "org.sample.notebook".
            if (hideSystem && app.isSystem)
                show = false;
            else if (query != null && !query.equals(""))
                show = app.label.toLowerCase().contains(query.toLowerCase()) ||
                        app.packageName.toLowerCase().contains(query.toLowerCase());
            if (show)
                visibleApps.add(app);
        }
        PreferenceActivity.AppSortOrder sortOrder = PreferenceActivity.getAppSortOrder(getActivity());
        // The label order is the default, and it also applies when the stored order is null.
        Comparator<AppEntry> comparator = new AppNameComparator(this);
        if (sortOrder != null) {
            switch (sortOrder) {
                case appname:
                default:
                    comparator = new AppNameComparator(this);
                    break;
                case packagename:
                    comparator = new PackageNameComparator(this);
                    break;
            }
        }
        Collections.sort(visibleApps, comparator);
        // one section per run of entries sharing the same first character of the sort key
        PreferenceActivity.AppSortOrder indexOrder = PreferenceActivity.getAppSortOrder(getActivity());
        // The runs are cleared and refilled in place, so the adapter's reference to sectionIndex
        // stays valid.
        sectionIndex.runs.clear();
        // Starting at '\0' makes the first non-empty key open a run at its own index. An empty key
        // also maps to '\0'.
        char lastChar = '\0';
        for (int i = 0; i < visibleApps.size(); i++) {
            AppEntry app = visibleApps.get(i);
            // A null label becomes "" after sorting, so the section key and the adapter's
            // highlightMatch get a string.
            if (app.label == null)
                app.label = "";
            String key = app.label;
            // Package-name order indexes by package name. Any other order indexes by label.
            if (indexOrder == PreferenceActivity.AppSortOrder.packagename) {
                // A null package name becomes "" for the same reason when package names drive the
                // index.
                if (app.packageName == null)
                    app.packageName = "";
                key = app.packageName;
            }
            // A new run opens whenever the lowercased first character changes. Example: sorted
            // labels "alpha", "Apple", "beta" give runs ('a', 0) and ('b', 2).
            char firstChar = key.length() != 0 ? key.toLowerCase().charAt(0) : '\0';
            if (lastChar != firstChar) {
                sectionIndex.runs.add(sectionIndex.new CharRun(firstChar, i));
                lastChar = firstChar;
            }
        }
        // Failures while notifying are printed and not rethrown.
        if (refreshAdapter) {
            try {
                adapter.notifyDataSetChanged();
                updateEmptyView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes visibleApps directly. No header rows are added to this list.
        ApplicationInfo appInfo = visibleApps.get(position).appInfo;
        try {
            Logger.log("Cyneren", "Package", appInfo.packageName);
            // This lookup only feeds the log. If the package can no longer be found, the exception
            // is logged and the tree view still opens.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(appInfo.packageName, 0);
            Logger.log("Cyneren", "Version Code", pInfo.versionCode);
            Logger.log("Cyneren", "Version Name", pInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
        }
        // The label is loaded again through the package manager instead of taken from the entry,
        // and the system flag is recomputed from appInfo.flags.
        ApkFile apkFile = new ApkFile(appInfo, null, appInfo.loadLabel(packageTools.packageManager).toString(), true, (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM, 0);
        // Started on the activity, so result code 1342 comes back to the activity's
        // onActivityResult, not this fragment's.
        getActivity().startActivityForResult(TreeListActivity.createIntent(getActivity(), apkFile), 1342);
    }

    /**
     * Starts a load when nothing is loaded or loading, or whenever allApps is empty. Otherwise it
     * reshows a loaded list or keeps the loading view for a load in progress.
     */
    public final void loadIfNeeded() {
        boolean doLoad = !loaded && !loading;
        // An empty allApps forces a load even mid-load. Right after onPreExecute replaces allApps,
        // a second call cancels that task and starts over.
        if (allApps == null || allApps.size() == 0)
            doLoad = true;
        if (doLoad) {
            // cancel(true) interrupts the old task. Its onPostExecute then returns without
            // touching any state.
            if (loadTask != null)
                loadTask.cancel(true);
            loadTask = new AppLoadTask();
            // execute() runs onPreExecute at once on this thread. Under the default serial
            // executor, the new background work waits until the cancelled task returns.
            loadTask.execute();
        } else if (loaded) {
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            sortAndFilter(true);
            adapter.notifyDataSetInvalidated();
            updateEmptyView();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreferenceKeysChanged(ArrayList<String> keys) {
        // Hiding system apps takes effect inside the load itself, so turning the option off needs
        // a full reload to bring those apps back.
        if (keys.contains(getString(R.string.pref_key_hide_system_apps))) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(false);
            loading = loaded = false;
            loadIfNeeded();
        } else if (keys.contains(getString(R.string.pref_key_sort_apps)))
            sortAndFilter(true);
        else
            sortAndFilter(true);
    }

    public final void updateEmptyView() {
        // The empty view appears only after a finished load leaves nothing visible, never while
        // loading.
        boolean useEmptyView = adapter != null && adapter.getCount() == 0 && loaded;
        if (emptyView != null)
            emptyView.setVisibility(useEmptyView ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        Logger.log(ApplicationsFragment.class.getSimpleName());
        super.onResume();
        ActivityHelper.update(getActivity());
    }

    /**
     * One installed application as listed. The label and package name stay mutable because
     * sortAndFilter replaces nulls in them.
     */
    public class AppEntry {
        /**
         * Null when icon loading failed during the load. getView then fetches it with an
         * IconLoadTask and caches it here.
         */
        public Drawable icon;
        public String label;
        public String packageName;
        public final boolean isSystem;
        /**
         * Whether the APK at sourceDir is readable. When it is not, the row shows its root marker.
         */
        public final boolean canReadSource;
        public final ApplicationInfo appInfo;

        public AppEntry(Drawable icon, String label, String packageName, boolean isSystem, boolean canReadSource, ApplicationInfo appInfo) {
            this.icon = icon;
            this.label = label;
            this.packageName = packageName;
            this.isSystem = isSystem;
            this.canReadSource = canReadSource;
            this.appInfo = appInfo;
        }
    }

    public class AppLoadTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Guards the first setMax call on the progress bar.
         */
        public boolean progressMaxSet;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
            loadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // Fresh lists make the adapter show nothing. Background adds then land only in
            // allApps, which the main thread leaves alone while loading is true.
            allApps = new ArrayList<>();
            visibleApps = new ArrayList<>();
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }

        @Override
        protected Void doInBackground(Void... params) {
            PackageManager pm = getActivity().getPackageManager();
            boolean hideSystem = PreferenceActivity.isHideSystemApps(getActivity());
            List<ApplicationInfo> installedApps;
            installedApps = getActivity().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

            // System apps are dropped here when they are hidden, so the progress count covers only
            // the apps kept.
            if (hideSystem) {
                List<ApplicationInfo> nonSystemApps = new ArrayList<>();
                for (ApplicationInfo app : installedApps) {
                    if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                        nonSystemApps.add(app);
                }
                installedApps = nonSystemApps;
            }

            int appCount = installedApps.size();

            int iconSize = getResources().getDimensionPixelSize(R.dimen.application_icon);
            for (int i = 0; i < installedApps.size(); i++) {
                // Cancellation is checked once per app, so a cancelled load stops within one
                // entry.
                if (isCancelled()) {
                    allApps.clear();
                    return null;
                }
                // Reports a 1-based index with the total, for example 3 and 120 for the third of
                // 120 apps.
                publishProgress(i + 1, appCount);
                ApplicationInfo app = installedApps.get(i);
                String packageName = app.packageName;
                String label = app.loadLabel(pm).toString();
                boolean isSystem = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                boolean canReadSource = new File(app.sourceDir).canRead();
                Drawable icon = null;
                try {
                    icon = app.loadIcon(pm);
                    // Scaled to a square iconSize pixels wide, without filtering. If scaling
                    // fails, even from lack of memory, the entry keeps the unscaled drawable. If
                    // loadIcon itself fails, the icon stays null.
                    Bitmap iconBitmap = Bitmap.createScaledBitmap(PackageTools.toBitmap(icon), iconSize, iconSize, false);
                    icon = new BitmapDrawable(getResources(), iconBitmap);
                } catch (OutOfMemoryError | Exception e) {
                    e.printStackTrace();
                }
                // The entry is added only while allApps is non-null.
                if (allApps != null)
                    allApps.add(new AppEntry(icon, label, packageName, isSystem, canReadSource, app));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            try {
                int progress = values[0];
                int max = values[1];
                // Sets the bar's maximum on the first update; later updates set it again just
                // below.
                if (!progressMaxSet) {
                    loadingProgress.setMax(max);
                    progressMaxSet = true;
                }
                // Shows the progress as text formatted from the index and the total. Any exception
                // here is printed and ignored.
                loadingText.setText(String.format(getResources().getString(R.string.applications_loading), progress, max));
                loadingProgress.setMax(max);
                loadingProgress.setProgress(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // make sure this doesn't get called if killed
            if (isCancelled() || getHostActivity() == null)
                return;
            // The flags have to change before sortAndFilter runs, since it returns early while
            // loading is true.
            loaded = true;
            loading = false;
            // Filtered here on the main thread, where searches and preference changes filter too.
            // false because the adapter is notified next.
            sortAndFilter(false);
            adapter.notifyDataSetChanged();
            // Copies the current views into locals, and the animations below are built from these.
            View loadingView = ApplicationsFragment.this.loadingView;
            ListView listView = ApplicationsFragment.this.listView;
            // The loading view fades out over 0 to 200 ms, and the list fades in from 300 to 500
            // ms.
            ObjectAnimator fadeOutLoading = ObjectAnimator.ofFloat(loadingView, "alpha", 1f, 0f);
            ObjectAnimator fadeInList = ObjectAnimator.ofFloat(listView, "alpha", 0f, 1f);
            fadeOutLoading.setDuration(200);
            fadeInList.setStartDelay(300);
            fadeInList.setDuration(200);
            fadeOutLoading.addListener(new LoadingFadeOutListener(ApplicationsFragment.this, loadingView));
            fadeInList.addListener(new ListFadeInListener(ApplicationsFragment.this, listView));
            fadeOutLoading.start();
            fadeInList.start();
            // Ends any refresh spinner and turns on swipe-to-refresh from now on.
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            updateEmptyView();
        }
    }

    /**
     * Caches a row's views and its pending icon task, so a recycled row can cancel work meant for
     * the entry it showed before.
     */
    public class ViewHolder {
        public IconLoadTask iconTask;
        public ImageView iconView;
        public TextView nameView;
        public TextView packageNameView;
        public ImageView systemView;
        public ImageView rootView;
    }

    /**
     * Loads the full-size icon of an entry that has none yet, stores it on the entry so later rows
     * use it directly, and then sets it on the row's image view.
     */
    public class IconLoadTask extends AsyncTask<Void, Void, Void> {
        public final ImageView imageView;
        public final AppEntry entry;

        public IconLoadTask(ImageView imageView, AppEntry entry) {
            this.imageView = imageView;
            this.entry = entry;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the entry's current icon, which may be null, so a recycled row stops showing
            // the previous app's image.
            if (!isCancelled())
                imageView.setImageDrawable(entry.icon);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Stored on the entry, so it is loaded once per entry and not once per row binding.
            entry.icon = entry.appInfo.loadIcon(getActivity().getPackageManager());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Skipped when the row was recycled and its task cancelled, so a late result never
            // paints over another entry.
            if (!isCancelled())
                imageView.setImageDrawable(entry.icon);
        }
    }

    public class AppListAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * Puts an accent background on every non-overlapping, case-insensitive match of the query.
         * Example: "Banana" with "an" marks [1,3) and [3,5), then indexOf from 5 finds nothing.
         */
        public Spannable highlightMatch(String source) {
            Spannable text = new SpannableString(source);
            String query = searchQuery;
            // Returning before the loop is what stops an empty query: indexOf would keep returning
            // the same offset, and the loop would never advance.
            if (query == null || query.equals(""))
                return text;
            int highlightColor = ContextCompat.getColor(getActivity(), R.color.colorAccent);
            String textLower = text.toString().toLowerCase();
            String queryLower = query.toLowerCase();
            int offset = 0;
            while (offset < textLower.length()) {
                int match = textLower.indexOf(queryLower, offset);
                if (match == -1)
                    break;
                int endOffset = match + queryLower.length();
                text.setSpan(new BackgroundColorSpan(highlightColor), match, endOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                offset = endOffset;
            }
            return text;
        }

        @Override
        public int getCount() {
            // Returns 0 while visibleApps is null.
            return visibleApps == null ? 0 : visibleApps.size();
        }

        @Override
        public Object getItem(int position) {
            return visibleApps == null ? null : visibleApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, because entries have no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its holder attached. A recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.listitem_application, parent, false);
                holder = new ViewHolder();
                holder.iconView = (ImageView)convertView.findViewById(R.id.application_icon);
                holder.nameView = (TextView)convertView.findViewById(R.id.application_name);
                holder.packageNameView = (TextView)convertView.findViewById(R.id.application_packagename);
                holder.rootView = (ImageView)convertView.findViewById(R.id.application_root);
                holder.systemView = (ImageView)convertView.findViewById(R.id.application_system);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder)convertView.getTag();
            AppEntry app = visibleApps.get(position);

            // Cancels the icon load still pending from the entry this row showed before.
            if (holder.iconTask != null)
                holder.iconTask.cancel(true);
            if (app.icon == null) {
                holder.iconTask = new IconLoadTask(holder.iconView, app);
                holder.iconTask.execute();
            } else
                holder.iconView.setImageDrawable(app.icon);
            holder.nameView.setText(highlightMatch(app.label));
            holder.packageNameView.setText(highlightMatch(app.packageName));
            holder.systemView.setVisibility(app.isSystem ? View.VISIBLE : View.GONE);
            // The root marker shows when the APK cannot be read.
            holder.rootView.setVisibility(app.canReadSource ? View.GONE : View.VISIBLE);
            return convertView;
        }

        @Override
        public int getPositionForSection(int section) {
            // The section indexes sectionIndex.runs, and a value out of its range throws.
            return sectionIndex.runs.get(section).position;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Scans for the last run starting at or before the position. Example: with runs at 0
            // and 2, position 3 gives section 1. With no runs, the result is 0.
            int section = 0;
            for (int i = 0; i < sectionIndex.runs.size() && sectionIndex.runs.get(i).position <= position; i++)
                section = i;
            return section;
        }

        @Override
        public Object[] getSections() {
            // The sections are the CharRun objects themselves.
            return sectionIndex.runs.toArray();
        }
    }
}
