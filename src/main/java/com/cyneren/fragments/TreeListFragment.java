/*
 * Loads an APK's classes and files into an expandable tree on a background task and shows it in a
 * list. onActivityCreated and preference changes call loadApk, which starts a LoadPackagesTask.
 * That task counts dex files and reads class names through the native reader, turns them into
 * sorted QualifiedName entries, and finds the manifests and file paths. It then feeds the classes
 * to the TreeBuilder for the chosen sort style and adds folder and file nodes for the paths.
 * onPostExecute installs a PackageTreeAdapter and fades the list in. Each task constructor
 * replaces treeNodes and treeViewBuilder, which the adapter later reads, and clicked files go to
 * the host through PackageFilter.
 */
package com.cyneren.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.preview.BaseFragment;
import app.preview.FadeInListener;
import app.preview.OpenFailureTask;
import app.preview.TreeProgressReporter;

import app.tree.build.DefaultTreeBuilder;
import app.tree.build.OsxTreeBuilder;
import app.tree.build.PackageRegistry;
import app.tree.build.QualifiedName;
import app.tree.build.RootNodes;
import app.tree.build.TreeBuilder;
import app.tree.build.WindowsTreeBuilder;

import app.tree.node.AndroidFileNode;
import app.tree.node.FolderNode;
import app.tree.node.GenericFileNode;
import app.core.node.LibraryFileNode;
import app.tree.node.TreeNode;

import app.core.apk.ApkFile;
import app.core.apk.ApkSource;
import app.core.apk.ManifestEntry;
import app.core.apk.PackageCollector;
import app.core.apk.PathItem;

import com.ixvezo.lib.dexreader.JNI;
import com.cyneren.R;
import com.cyneren.activities.PreferenceActivity;
import com.cyneren.activities.TreeListActivity;
import com.cyneren.dexreader.DexReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

/**
 * The host must be a TreeListActivity, because onCreate casts to it, and it must implement
 * PackageFilter, which onAttach checks.
 */
public class TreeListFragment extends BaseFragment {
    public static final String ARG_ACTIVATED_POSITION = "activated_position";
    /**
     * No-op receiver used before attach and after detach, so a tap on a file while detached does
     * not reach the old host. It always returns false.
     */
    public static final PackageFilter emptyFilter = new PackageFilter() {
        @Override
        public boolean accept(ApkFile apkFile, TreeNode treeNode) {
            return false;
        }
    };
    /**
     * Set to the host in onAttach and reset to emptyFilter in onDetach; handleItemClick sends
     * every tapped file here.
     */
    public PackageFilter callbacks = emptyFilter;
    /**
     * Kept across recreation under ARG_ACTIVATED_POSITION, but only when it holds a real position.
     */
    public int activatedPosition = ListView.INVALID_POSITION;
    public TreeStateManager<TreeNode> treeNodes;
    public pl.polidea.treeview.TreeBuilder<TreeNode> treeViewBuilder;
    public TreeViewList treeView;
    public ApkFile apkFile;
    public View loadingView;
    public TextView loadingText;
    public ProgressBar loadingProgress;
    public ApkFile pendingApkFile;
    /**
     * Rebuilt by each task, with one entry per source that contains AndroidManifest.xml.
     */
    public List<ManifestEntry> manifestEntries;
    /**
     * Read only in updateView; while it is false, rows get no selection marker or selected colour.
     */
    public boolean highlightSelected;
    /**
     * Full name of the last tapped file. It is saved in the instance state and drives the
     * highlight of that file and its ancestor folders.
     */
    public String selectedName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apkFile = ((TreeListActivity) getActivity()).getApkFile();
        pendingApkFile = apkFile;
        if (savedInstanceState != null) {
            selectedName = savedInstanceState.getString("selectedName");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writing the position only when it is valid means onViewCreated keeps the
        // INVALID_POSITION default otherwise.
        if (activatedPosition != ListView.INVALID_POSITION)
            outState.putInt(ARG_ACTIVATED_POSITION, activatedPosition);
        // Stored even when null, so a restored fragment gets null back from getString.
        outState.putString("selectedName", selectedName);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = emptyFilter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement PackageFilter fails here as an IllegalStateException
            // instead of failing later on the first tap.
            callbacks = (PackageFilter) context;
        } catch (ClassCastException e) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tree_list, container, false);
        treeView = (TreeViewList) view.findViewById(R.id.packages_list);
        loadingView = view.findViewById(R.id.packages_loading);
        loadingText = (TextView) view.findViewById(R.id.packages_loading_text);
        loadingProgress = (ProgressBar) view.findViewById(R.id.packages_loading_progress);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_ACTIVATED_POSITION))
            activatedPosition = savedInstanceState.getInt(ARG_ACTIVATED_POSITION);
    }

    @Override
    public void onPreferenceKeysChanged(ArrayList<String> keys) {
        // Reloads only for the keys that change the tree's shape or labels: sort style, icons,
        // auto-expand, hiding abs/abc resources and showing file size. The reload always tries
        // native indexing first (fallback false).
        if (keys.contains(getString(R.string.pref_key_sort_packages)) ||
                keys.contains(getString(R.string.pref_key_icons_packages)) ||
                keys.contains(getString(R.string.pref_key_expand_packages)) ||
                keys.contains(getString(R.string.pref_key_hide_abs_res)) ||
                keys.contains(getString(R.string.pref_key_hide_abc_res)) ||
                keys.contains(getString(R.string.pref_key_show_file_size))) {
            loadApk(apkFile, false);
        }
    }

    public final void loadApk(ApkFile apkFile, boolean fallbackToBinary) {
        // No new task is started once the fragment is being removed.
        if (isRemoving()) return;
        // All inputs reach the task through its constructor; execute gets no arguments.
        new LoadPackagesTask(apkFile, fallbackToBinary).execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until the activity exists, because the task uses getActivity() for
        // the collector and the preferences.
        loadApk(apkFile, false);
    }

    /**
     * Progress is always published as a pair (value, max). A max of -1 marks the indeterminate
     * indexing phase, and any other max drives a determinate bar.
     */
    public class LoadPackagesTask extends AsyncTask<String, Integer, Void> {
        public final TreeListFragment treeFragment = TreeListFragment.this;
        public final ApkFile apk;
        public final boolean useFallback;
        public final HashMap<ApkSource, ArrayList<String>> nameAdapter = new HashMap<>();
        /**
         * Counts addClass calls across all passes; it is compared with total to limit how often
         * progress is published.
         */
        public int progressCount = 0;
        /**
         * Makes the bar switch to determinate only once, on the first pair with a real max.
         */
        public boolean progressStarted;
        public TreeBuilder treeBuilder;
        public RootNodes rootNodes;
        public PreferenceActivity.PackageSortOrder packageStyle;
        /**
         * One QualifiedName per class name, holding its index inside its source's list and the
         * source itself.
         */
        public ArrayList<QualifiedName> indexEntries;
        /**
         * The file paths collected from the apk, sorted, which become the resource part of the
         * tree.
         */
        public ArrayList<PathItem> pathItems;

        /**
         * Runs on the caller's thread. It replaces treeNodes and treeViewBuilder, which the
         * builders fill and the adapter later reads, and hides the list until loading ends.
         */
        public LoadPackagesTask(ApkFile apk, boolean useFallback) {
            this.apk = apk;
            treeNodes = new InMemoryTreeStateManager<>();
            treeViewBuilder = new pl.polidea.treeview.TreeBuilder<>(treeNodes);
            treeView.setVisibility(View.GONE);
            this.useFallback = useFallback;
        }

        /**
         * Lets the progress reporter publish from outside the task.
         */
        public static void publish(LoadPackagesTask task, Integer[] values) {
            // The values must follow the (value, max) pair format that onProgressUpdate reads.
            task.publishProgress(values);
        }

        @Override
        protected Void doInBackground(String... strings) {
            // The pair (-1, -1) shows the plain indexing text with an indeterminate bar before any
            // dex is opened.
            publishProgress(-1, -1);
            if (isRemoving()) return null;
            indexEntries = new ArrayList<>();
            // Clears the shared package registry cache before this load builds its entries.
            PackageRegistry.clearCache();
            if (!useFallback) {
                try {
                    String.format("Indexing apk '%s' using native dexreader", apkFile);
                    int dexCount = 0;
                    for (ApkSource source : apk.sources) {
                        // A source that fails to open only loses its share of the dex count,
                        // unless it is the only one: then the file is not supported.
                        try {
                            // Each reader is opened and closed here only to count dex files; the
                            // class-map pass below opens the source again.
                            DexReader reader = new DexReader(source.path, source.fd);
                            dexCount += reader.countDexFiles();
                            reader.closeDex();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The rethrow lands in the outer catch, which starts the fallback or
                            // the failure handling.
                            if (apk.sources.size() == 1) throw e;
                        }
                    }
                    // Still uses max -1, so the bar stays indeterminate; the text shows the count
                    // only when it is above zero.
                    publishProgress(dexCount, -1);
                    // Class names of all readers, merged per source
                    HashMap<ApkSource, ArrayList<String>> classNames = new HashMap<>();
                    for (ApkSource source : apk.sources) {
                        try {
                            DexReader reader = new DexReader(source.path, source.fd);
                            // One reader can return names for several sources, so results are
                            // merged by ApkSource key across all readers.
                            HashMap<ApkSource, ArrayList<String>> sourceNames = reader.loadClassMap();
                            reader.closeDex();
                            for (ApkSource key : sourceNames.keySet()) {
                                // When a key is already present, both lists are joined through a
                                // HashSet, which drops duplicates but not a fixed order. For
                                // example [a, b] and [b, c] become {a, b, c} in set iteration
                                // order.
                                if (classNames.containsKey(key)) {
                                    HashSet<String> merged = new HashSet<>(sourceNames.get(key));
                                    merged.addAll(classNames.get(key));
                                    classNames.put(key, new ArrayList<>(merged));
                                    continue;
                                }
                                classNames.put(key, sourceNames.get(key));
                            }
                        } catch (Exception e) {
                            // In this pass a failing source is only skipped, even when it is the
                            // only source.
                            e.printStackTrace();
                        }
                    }
                    for (Map.Entry<ApkSource, ArrayList<String>> entry : classNames.entrySet()) {
                        ApkSource key = entry.getKey();
                        ArrayList<String> names = entry.getValue();
                        // The index is the name's position in its source's merged list, so after a
                        // merge it follows the set's iteration order.
                        for (int index = 0; index < names.size(); index++) {
                            indexEntries.add(new QualifiedName(names.get(index), index, key));
                        }
                    }
                } catch (Exception e) {
                    Log.e("Cyneren", e.getClass().getName() + ": " + e.getMessage() + "; Apk Path: " + apk.sources);
                    e.printStackTrace();
                    // useFallback is false inside this block. Installed apks get a second load
                    // with fallbackToBinary set, started on the UI thread, and this task stops;
                    // any other apk shows the failure on the UI thread.
                    if (!useFallback && apk.installed) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadApkFromTask(TreeListFragment.this, apk, true);
                            }
                        });
                        return null;
                    } else {
                        // Unlike the installed case there is no return here, so loading goes on
                        // with the entries gathered before the failure.
                        getActivity().runOnUiThread(new OpenFailureTask(this, e));
                    }
                }
            }
            // isRemoving() is checked again between phases, so the work stops early once it is set.
            if (isRemoving()) return null;
            manifestEntries = new ArrayList<>();
            for (ApkSource source : apk.sources) {
                // Each source is checked on its own, so split apks can yield several manifest
                // entries.
                if (JNI.fastReaderContainsFile(source.path, "AndroidManifest.xml", source.fd)) {
                    manifestEntries.add(new ManifestEntry(source));
                }
            }
            // QualifiedName's natural ordering decides the order in which the builders receive
            // classes.
            Collections.sort(indexEntries);
            PackageCollector collector = new PackageCollector(getActivity(), apk);
            ArrayList<PathItem> collected;
            // With no collector context no paths are collected, so the resource part of the tree
            // stays empty.
            if (collector.context == null) {
                collected = new ArrayList<>();
            } else {
                collected = new ArrayList<>();
                ApkFile collectedApk = collector.apkFile;
                // An installed app is read once from its applicationInfo.sourceDir. Other apks are
                // read source by source, and the HashSet drops paths that several sources share.
                if (collectedApk.installed) {
                    String sourceDir = collectedApk.applicationInfo.sourceDir;
                    collected = collector.collectPaths(new ApkSource(null, sourceDir, collector.apkFile.fd));
                } else {
                    HashSet<PathItem> set = new HashSet<>();
                    for (ApkSource source : collector.apkFile.sources) {
                        set.addAll(collector.collectPaths(source));
                    }
                    collected.addAll(set);
                }
                // Sorting fixes the order in which folders are first created and files attached
                // below.
                Collections.sort(collected);
            }
            pathItems = collected;
            if (isRemoving()) return null;
            packageStyle = PreferenceActivity.getPackageSortOrder(getActivity());
            // A null sort order leaves rootNodes null, so the task ends at the next check, and
            // onPostExecute, seeing treeBuilder null, installs no adapter.
            if (packageStyle != null) {
                // The builder is picked by constant: eclipse shows flat full package names
                // (DefaultTreeBuilder), osx and windows nest one node per name part.
                if (packageStyle == PreferenceActivity.PackageSortOrder.eclipse) {
                    treeBuilder = new DefaultTreeBuilder(treeViewBuilder, treeNodes);
                } else if (packageStyle == PreferenceActivity.PackageSortOrder.windows) {
                    treeBuilder = new WindowsTreeBuilder(treeViewBuilder, treeNodes);
                } else if (packageStyle == PreferenceActivity.PackageSortOrder.osx) {
                    treeBuilder = new OsxTreeBuilder(treeViewBuilder, treeNodes);
                }
                // RootNodes gets the builder's nodeMaps, so class nodes and resource folders share
                // the same path lookup.
                rootNodes = new RootNodes(getActivity(), treeViewBuilder, treeNodes, treeBuilder.nodeMaps, packageStyle);
            }
            if (rootNodes == null) return null;

            int size = pathItems.size();
            // In the osx style each path is one step, because files are attached at once. Other
            // styles also attach files in a second loop, so each path is two steps. For example,
            // 100 paths count as 200 steps outside osx.
            int resourceSteps = rootNodes.ideStyle != PreferenceActivity.PackageSortOrder.osx ? size * 2 : size;
            // For example, 2 passes over 300 classes plus 100 paths in the eclipse style give 600
            // + 200 = 800.
            int total = treeBuilder.getPassCount() * indexEntries.size() + resourceSteps;
            for (int pass = 0; pass < treeBuilder.getPassCount(); pass++) {
                for (int index = 0; index < indexEntries.size(); index++) {
                    // Checked on every class so a cancelled task stops in the middle of a pass.
                    if (isCancelled()) {
                        return null;
                    }
                    treeBuilder.addClass(indexEntries.get(index), pass);
                    progressCount++;
                    // Publishes on every 50th class. Because total includes the resource steps,
                    // the == total branch fires here only when there are no paths.
                    if (progressCount % 50 == 0 || progressCount == total) {
                        publishProgress(progressCount, total);
                    }
                }
            }
            if (manifestEntries.size() > 0) {
                for (ManifestEntry entry : manifestEntries) {
                    String name;
                    String path;
                    // With several manifests each one is labelled with its source file name and
                    // gets a path under that source. For example, a source ending in base.apk
                    // gives the label "base.apk". A single manifest gets the bare path and no
                    // label.
                    if (manifestEntries.size() > 1) {
                        name = new File(entry.source.path).getName();
                        path = entry.source.path + "/AndroidManifest.xml";
                    } else {
                        name = null;
                        path = "AndroidManifest.xml";
                    }
                    // A null parent places the manifest at the top level of the builder's graph.
                    TreeBuilder.addChild(treeBuilder.graph, null, new AndroidFileNode("AndroidManifest.xml", path, name, entry.source));
                }
            }
            treeBuilder.clear();
            if (isRemoving()) return null;

            // Build the resource tree from the collected paths
            ArrayList<PathItem> items = pathItems;
            TreeProgressReporter reporter = new TreeProgressReporter(this, total);
            HashMap<TreeNode, TreeNode> parents = new HashMap<>();
            ArrayList<TreeNode> pending = new ArrayList<>();
            // The hide options are read once per load, from the RootNodes context.
            boolean hideAbs = PreferenceActivity.isHideAbsRes(rootNodes.context);
            boolean hideAbc = PreferenceActivity.isHideAbcRes(rootNodes.context);
            int steps;
            if (rootNodes.ideStyle == PreferenceActivity.PackageSortOrder.osx) {
                // Same step formula as resourceSteps above, so the reporter's two loops together
                // reach steps.
                steps = items.size();
            } else {
                steps = items.size() * 2;
            }
            for (int i = 0; i < items.size(); i++) {
                // Reported before the path is handled, so this loop reports 0 up to size - 1.
                reporter.report(i, steps);
                PathItem item = items.get(i);
                String itemPath = item.path;
                // For example, "res/layout/main.xml" splits into [res, layout, main.xml].
                String[] parts = RootNodes.SLASH_PATTERN.split(itemPath);
                // The deepest path seen here later sets the number of tree levels in
                // onPostExecute.
                if (rootNodes.maxDepth < parts.length) {
                    rootNodes.maxDepth = parts.length;
                }
                String first = parts[0];
                // Only paths whose first segment matches ROOT_PATTERN are added. The hide options
                // test only the last segment, against the "abs__" and "abc_" prefixes.
                if (RootNodes.ROOT_PATTERN.matcher(first).matches()
                        && (!hideAbs || !parts[parts.length - 1].startsWith("abs__"))
                        && (!hideAbc || !parts[parts.length - 1].startsWith("abc_"))) {
                    // Starts at depth 1 because the first segment's node is looked up in pathNodes
                    // as the first parent. For example, res/layout/main.xml creates folder
                    // "res/layout" under "res" at depth 1 and then the file under "res/layout" at
                    // depth 2. A path with a single segment adds nothing.
                    for (int depth = 1; depth < parts.length; depth++) {
                        String parentPath = TextUtils.join("/", Arrays.copyOf(parts, depth));
                        TreeNode parent = rootNodes.nodeMaps.pathNodes.get(parentPath);
                        TreeNode node;
                        if (depth == parts.length - 1) {
                            // Files below the lib root become LibraryFileNode; all other files
                            // become GenericFileNode.
                            if (parts[0].equals("lib")) {
                                node = new LibraryFileNode(parts[depth], itemPath, item.source);
                            } else {
                                node = new GenericFileNode(parts[depth], itemPath, item.source);
                            }
                            node.size = item.size;
                            // File nodes are keyed by their full path, folders by the path up to
                            // their own segment.
                            rootNodes.nodeMaps.pathNodes.put(itemPath, node);
                        } else {
                            String folderPath = TextUtils.join("/", Arrays.copyOf(parts, depth + 1));
                            // Skipping known folders makes each folder get created and attached
                            // once, although many paths pass through it.
                            if (rootNodes.nodeMaps.pathNodes.get(folderPath) != null) {
                                continue;
                            }
                            node = new FolderNode(parts[depth], folderPath);
                            rootNodes.nodeMaps.pathNodes.put(folderPath, node);
                        }
                        // Only the direct parent folder of a library file is flagged.
                        if (node.getClass() == LibraryFileNode.class && parent instanceof FolderNode) {
                            ((FolderNode) parent).holdsLibraries = true;
                        }
                        // Files are attached after all folders exist, except in the osx style
                        if (node.getClass() != FolderNode.class && rootNodes.ideStyle != PreferenceActivity.PackageSortOrder.osx) {
                            // The map gives each pending file its parent, and the list keeps the
                            // files in collection order for the second loop.
                            parents.put(node, parent);
                            pending.add(node);
                        } else {
                            TreeBuilder.addChild(rootNodes.graph, parent, node);
                        }
                    }
                }
            }
            if (parents.size() != 0) {
                // Starts at the number of paths so this loop continues the count. With 100 paths
                // the first loop reports 0 to 99 of 200 and this one 101 to 200.
                int step = items.size();
                parents.keySet().size();
                for (TreeNode node : pending) {
                    TreeNode parent = parents.get(node);
                    TreeBuilder.addChild(rootNodes.graph, parent, node);
                    step++;
                    reporter.report(step, steps);
                }
            }
            // The assets, lib and res roots start collapsed.
            rootNodes.hierarchy.collapseChildren(rootNodes.assetsNode);
            rootNodes.hierarchy.collapseChildren(rootNodes.libNode);
            rootNodes.hierarchy.collapseChildren(rootNodes.resNode);
            // Final report at steps of steps, so the reporter always ends at its full range.
            reporter.report(steps, steps);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Indexing phase: a count of -1 sets the plain text, a positive count adds the number
            // of dex files, and 0 leaves the text as it is. In each of these cases the bar is
            // indeterminate.
            if (values[1] == -1) {
                int currentNumberOfDex = values[0];
                if (currentNumberOfDex == -1) {
                    loadingText.setText(getString(R.string.packages_indexing));
                } else if (currentNumberOfDex > 0) {
                    loadingText.setText(getString(R.string.packages_indexing) + " " + String.format(getString(R.string.packages_indexing_number_of_dex), currentNumberOfDex));
                }
                loadingProgress.setIndeterminate(true);
            } else {
                int progress = values[0];
                int max = values[1];
                // The first determinate pair switches the bar once; the max is still set on every
                // update because the reporter may send a different one.
                if (!progressStarted) {
                    loadingProgress.setIndeterminate(false);
                    loadingProgress.setMax(max);
                    progressStarted = true;
                }
                try {
                    loadingText.setText(getString(R.string.packages_loading, progress, max));
                    loadingProgress.setMax(max);
                    loadingProgress.setProgress(progress);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Nothing is shown when the fragment is being removed, no builder was made (null sort
            // order or early return) or the activity is gone.
            if (isRemoving() || treeBuilder == null || getActivity() == null || treeNodes == null) return;
            // Levels are the larger of the class tree depth and the deepest resource path, and at
            // least 1. For example, depths 4 and 3 give 4, and 0 and 0 give 1.
            int maxDepth = treeBuilder.maxDepth;
            maxDepth = Math.max(maxDepth, rootNodes.maxDepth);
            maxDepth = Math.max(1, maxDepth);
            PackageTreeAdapter adapter = new PackageTreeAdapter(getActivity(), treeNodes, maxDepth);
            treeView.setAdapter(adapter);
            AlphaAnimation disappear = new AlphaAnimation(1.0f, 0.0f);
            final AlphaAnimation appear = new AlphaAnimation(0.0f, 1.0f);
            disappear.setDuration(200);
            appear.setDuration(200);
            // Loading view and list fade over 200 ms each; the listener receives the fade-in, and
            // the loading view is set to GONE right after the fade-out starts.
            loadingView.setAnimation(disappear);
            treeView.setAnimation(appear);
            disappear.setAnimationListener(new FadeInListener(this, appear));
            disappear.start();
            loadingView.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so each reload shows the loading
            // view again.
            loadingView.setVisibility(View.VISIBLE);
            treeView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds TreeNode rows from the task's tree state to list rows, with the task's depth as the
     * number of levels.
     */
    public class PackageTreeAdapter extends AbstractTreeViewAdapter<TreeNode> {

        public final int titleColor;
        public final int emptyColor;
        public final boolean showFileSize;

        public PackageTreeAdapter(Activity context, TreeStateManager<TreeNode> treeNodes, int numberOfLevels) {
            super(context, treeNodes, numberOfLevels);
            // Read once per adapter; a change of this preference triggers a reload, which makes a
            // new adapter.
            this.showFileSize = PreferenceActivity.isShowFileSize(activity);

            final TypedValue typedValue = new TypedValue();
            // typedValue.data holds the theme's title colour; the true argument resolves
            // references to it.
            context.getTheme().resolveAttribute(R.attr.textcolor_title, typedValue, true);
            titleColor = typedValue.data;
            emptyColor = ContextCompat.getColor(context, R.color.tree_item_empty);
        }

        /**
         * A node with a single child is expanded, and while the expand preference is on this
         * continues down a chain of single children, such as com → example → app. A node with
         * several children opens one level, and a node without children is left alone.
         */
        public final void expandNode(TreeNode treeNode) {
            List<TreeNode> children = manager.getChildren(treeNode);
            if (children.size() == 1) {
                manager.expandDirectChildren(treeNode);
                if (PreferenceActivity.isExpandPackages(activity))
                    expandNode(children.get(0));
            } else if (children.size() != 0) {
                manager.expandDirectChildren(treeNode);
            }
        }

        /**
         * A tap toggles a node with children; a file is remembered as the selection, the list is
         * refreshed and the file is handed to the host.
         */
        @Override
        protected void handleItemClick(View view, Object id) {
            super.handleItemClick(view, id);
            TreeNode treeNode = (TreeNode) id;
            if (treeNode.isFile()) {
                // Storing the full name and calling notifyDataSetChanged redraws the highlight on
                // the new selection and its folders.
                selectedName = treeNode.fullName;
                notifyDataSetChanged();
                // The return value of accept is ignored here, and after detach this goes to
                // emptyFilter.
                callbacks.accept(apkFile, treeNode);
            }
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows whose node reports isLeaf() are disabled; updateView also gives those rows
            // emptyColor.
            return !manager.getVisibleList().get(position).isLeaf();
        }

        @Override
        public long getItemId(int i) {
            // The id is just the row position.
            return i;
        }

        @Override
        public View updateView(View view, TreeNodeInfo<TreeNode> stateNode) {
            // A new row is inflated only when none is recycled, and its holder is kept in the tag
            // so lookups happen once.
            if (view == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                view = inflater.inflate(R.layout.treeitem_java, treeView, false);
                view.setTag(new ItemViewHolder(view));
            }

            ItemViewHolder holder = (ItemViewHolder) view.getTag();
            TreeNode treeNode = stateNode.getId();
            String name = treeNode.simpleName;
            if (holder.label != null) {
                String suffix;
                // The size is shown only when the node has one and the preference is on, and an
                // origin is put in front. For example, name a.png with origin X becomes "a.png - X
                // (formatted size)".
                if (treeNode.hasSize() && showFileSize)
                    suffix = " (" + Formatter.formatFileSize(activity, treeNode.getSize()) + ")";
                else
                    suffix = "";
                if (treeNode.origin != null) {
                    suffix = " - " + treeNode.origin + suffix;
                }
                TextView label = holder.label;
                if (suffix == null) {
                    label.setText(name);
                } else {
                    String combined = name + suffix;

                    Spannable content = new SpannableString(combined);
                    // Only the suffix is grey; an empty suffix gives a zero-length span and the
                    // label keeps its own colour.
                    content.setSpan(
                            new ForegroundColorSpan(Color.GRAY),
                            combined.length() - suffix.length(),
                            combined.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    label.setText(content);
                }
                int icon = treeNode.getIcon(activity);
                holder.label.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                // Set before the selection check so a selected colour can override it below.
                holder.label.setTextColor(treeNode.isLeaf() ? emptyColor : titleColor);
            }
            // Reset on every bind because rows are recycled and may still show an earlier
            // selection.
            holder.selector.setVisibility(View.GONE);
            if (highlightSelected) {
                // The selected file gets the marker and the selected colour. A node whose fullName
                // plus "/" starts selectedName gets only the colour, so the folders on the way to
                // the selection stand out.
                if (treeNode.fullName.equals(selectedName) && treeNode.isFile()) {
                    holder.selector.setVisibility(View.VISIBLE);
                    if (holder.label != null)
                        holder.label.setTextColor(ContextCompat.getColor(activity, R.color.tree_selected));
                } else if (selectedName != null && selectedName.startsWith(treeNode.fullName + "/")) {
                    if (holder.label != null)
                        holder.label.setTextColor(ContextCompat.getColor(activity, R.color.tree_selected));
                }
            }
            return view;
        }

        /**
         * Caches the row's views. The label can be null, which is why updateView checks it before
         * each use.
         */
        public class ItemViewHolder {
            public final TextView label;
            public final View selector;

            public ItemViewHolder(View view) {
                label = (TextView) view.findViewById(R.id.tree_item_name);
                selector = view.findViewById(R.id.tree_item_selector);
            }
        }
    }

    /**
     * Implemented by the host. It receives the apk and the tapped file node; the fragment ignores
     * the result.
     */
    public interface PackageFilter {
        public boolean accept(ApkFile apk, TreeNode node);
    }

    /**
     * The background task posts this to the UI thread to start the second load with
     * fallbackToBinary set.
     */
    public static void loadApkFromTask(
            TreeListFragment treeListFragment,
            ApkFile apk,
            boolean fallbackToBinary
    ) {
        treeListFragment.loadApk(apk, fallbackToBinary);
    }

}
