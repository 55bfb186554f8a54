/*
 * Exercises each file preview the way the tree list opens it. The test APK is copied to a
 * temporary file, and an intent carrying the APK, the zip entry and, for classes, a dex source and
 * class name starts TreeDetailActivity. The detail fragment it shows is found by tag and checked
 * through its views and list adapters. Background tasks run inline on the calling thread, so a
 * preview is ready once the main looper has been idled. The later tests check the decoding,
 * class-rendering and XML-formatting code that the previews are built on.
 */
package com.cyneren.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.apk.ApkFile;
import app.core.apk.ApkSource;
import app.core.apk.ExtractionCache;
import app.preview.AudioPreviewFragment;
import app.preview.ClassInfoFragment;
import app.preview.FilePreviewFragment;
import app.preview.FontPreviewFragment;
import app.preview.ImagePreviewFragment;
import app.preview.ProgressUpdater;
import app.preview.TextPreviewFragment;
import app.preview.XmlPreviewFragment;
import app.tree.node.TreeNode;
import app.ui.text.LineBreakAdapter;
import app.ui.text.SafeTextView;
import app.manifest.BinaryXmlDecoder;
import app.xml.format.LineListener;
import app.xml.format.SyntaxHighlighter;
import app.classfile.members.FieldInfo;
import app.dex.model.FieldSource;
import app.xml.format.StyledTextBuilder;
import app.xml.format.XmlNodeFormatter;
import app.xml.style.DarkTheme;
import app.xml.style.LightTheme;
import app.xml.style.PlainTheme;

import com.cyneren.R;
import com.cyneren.activities.TreeDetailActivity;
import com.cyneren.activities.TreeListActivity;
import com.cyneren.fragments.TreeListFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Every preview, opened as TreeListActivity.accept opens it. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * Files created here, including the copied APK and the media zip, are deleted after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final Context ctx = RuntimeEnvironment.getApplication();
    String apk;
    /**
     * Holds the controller of the most recently opened activity. The audio test drives pause, stop
     * and start through it.
     */
    ActivityController<TreeDetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        File file = tmp.newFile("test.apk");
        try (InputStream in = getClass().getResourceAsStream("/test.apk")) {
            // REPLACE_EXISTING is needed because newFile has already created an empty file at the
            // same path.
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        apk = file.getPath();
        // AsyncTasks run synchronously as soon as they are executed, so extraction and rendering
        // are done before open returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A zip with the kinds the test APK lacks: a WAV, a font and a plain-text XML. */
    String mediaZip() throws Exception {
        File zip = tmp.newFile("media.apk");
        // A 44-byte RIFF/WAVE header followed by 800 zero data bytes. It declares 8000 Hz, mono,
        // 8-bit PCM, which is 0.1 s of sound. The RIFF size of 36 + 800 is the total of 844 bytes
        // minus the 8-byte RIFF header. The duration the test reads comes from ShadowMediaPlayer,
        // not from this data.
        ByteBuffer wav = ByteBuffer.allocate(44 + 800).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 800).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(800);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/beep.wav"));
            out.write(wav.array());
            out.putNextEntry(new ZipEntry("assets/config.xml"));
            out.write("<config><item name=\"a\">1</item></config>".getBytes());
            out.putNextEntry(new ZipEntry("assets/sample.ttf")); // a font that Robolectric's runtime ships
            out.write(getClass().getResourceAsStream("/fonts/AndroidClock.ttf").readAllBytes());
        }
        // The zip is named .apk and is opened exactly like the real test APK.
        return zip.getPath();
    }

    /**
     * The extras mirror the ones the tree list sends. Without an explicit source, an ApkSource
     * with no dex is built for the same path. The class index is -1 when there is no class name
     * and 0 otherwise. Idling after setup lets posted rendering finish before the activity is
     * returned.
     */
    TreeDetailActivity open(String path, String entry, String className, ApkSource source) {
        Intent intent = new Intent(ctx, TreeDetailActivity.class)
                .putExtra("extra_apk_file", new ApkFile(null, path, "test.apk", false, false, 0))
                .putExtra("extra_zipentry", entry)
                .putExtra("extra_dex_apk_source_file", source != null ? source : new ApkSource(null, path, 0))
                .putExtra("intent_extra_class_name", className)
                .putExtra("intent_extra_class_index", className == null ? -1 : 0);
        controller = Robolectric.buildActivity(TreeDetailActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    TreeDetailActivity open(String entry) {
        return open(apk, entry, null, null);
    }

    /**
     * A class is opened by passing its name both as the entry and as the class name, with a source
     * that names the dex file to read.
     */
    TreeDetailActivity openClass(String dex, String name) {
        return open(apk, name, name, new ApkSource(dex, apk, 0));
    }

    /**
     * Returns null when no preview fragment was added, as in the open-with-chooser case.
     */
    static Fragment detail(Activity activity) {
        return ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("tag_detail_fragment");
    }

    /**
     * Every adapter item is followed by a newline, so the result always ends with '\n' unless the
     * list is empty. The endsWith checks below rely on this.
     */
    static String lines(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) text.append(list.getAdapter().getItem(i)).append('\n');
        return text.toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Writes a Boolean or String preference with commit, so the value is stored before the next
     * preview reads it. Any value that is not a Boolean is cast to String.
     */
    void pref(int key, Object value) {
        if (value instanceof Boolean)
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(ctx.getString(key), (Boolean) value).commit();
        else PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(ctx.getString(key), (String) value).commit();
    }

    @Test
    public void manifestIsDecodedFormattedAndHighlighted() {
        TreeDetailActivity activity = open("AndroidManifest.xml");
        assertTrue(detail(activity) instanceof XmlPreviewFragment);
        assertEquals("AndroidManifest.xml", activity.getSupportActionBar().getTitle());
        assertEquals("test.apk", activity.getSupportActionBar().getSubtitle());
        String xml = lines(activity, R.id.xml_content_listview);
        // Formatted output puts each attribute on its own line after a trailing space, which is
        // why lines start like "<manifest \n".
        assertTrue(xml, xml.startsWith("<manifest \n"));
        assertTrue(xml, xml.contains("package=\"com.example.demo\""));
        assertTrue(xml, xml.contains(":name=\".MainActivity\" >\n<intent-filter >\n<action "));
        assertTrue(xml, xml.endsWith("</application>\n</manifest>\n"));
        ListView list = activity.findViewById(R.id.xml_content_listview);
        CharSequence first = (CharSequence) list.getAdapter().getItem(0);
        // The first row must carry at least one colour span, which shows syntax highlighting was
        // applied.
        assertTrue(((android.text.Spanned) first).getSpans(0, first.length(), ForegroundColorSpan.class).length > 0);
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertTrue(row instanceof SafeTextView);
    }

    @Test
    public void classNodeShowsJavaLikeSource() {
        TreeDetailActivity activity = openClass("classes.dex", "com.example.demo.MainActivity");
        assertTrue(detail(activity) instanceof ClassInfoFragment);
        assertEquals("package com.example.demo;\n\nimport android.app.Activity;\nimport android.os.Bundle;\n\n"
                + "import com.example.demo.util.Helper;\n\npublic class MainActivity extends Activity\n{\n"
                + "private Helper helper;\n\npublic MainActivity()\n{\n\n}\n\nprotected void onCreate(Bundle arg0)\n{\n\n}\n}\n",
                lines(activity, R.id.file_listview));
        // the class's own text form: imports and a constructor without a return type
        String source = ((ClassInfoFragment) detail(activity)).classFile.toString();
        assertTrue(source, source.contains("\nimport android.os.Bundle;\nimport com.example.demo.util.Helper;\n"));
        assertTrue(source, source.contains("public  MainActivity()"));
    }

    @Test
    public void resXmlIsDecodedAndOtherXmlReadAsText() throws Exception {
        String xml = lines(open("res/layout/main.xml"), R.id.xml_content_listview);
        assertTrue(xml, xml.startsWith("<LinearLayout \n"));
        assertTrue(xml, xml.contains(":layout_width=\"match_parent\""));
        assertTrue(xml, xml.contains(":orientation=\"vertical\""));
        assertTrue(xml, xml.contains(":layout_width=\"wrap_content\""));
        assertTrue(xml, xml.contains("style=\"@style/Title\""));
        assertTrue(xml, xml.contains(":gravity=\"center\""));
        assertTrue(xml, xml.contains("<view \nclass=\"android.widget.Button\" \n"));

        // Plain-text XML in the media zip is parsed as text and laid out with the same formatter,
        // one tag or text node per line.
        String config = lines(open(mediaZip(), "assets/config.xml", null, null), R.id.xml_content_listview);
        assertEquals("<config >\n<item name=\"a\" >\n1\n</item>\n</config>\n", config);
    }

    @Test
    public void imageShowsTypeSizeDimensionsAndBackgroundSlider() {
        TreeDetailActivity activity = open("res/drawable/icon.png");
        Fragment fragment = detail(activity);
        assertTrue(fragment instanceof ImagePreviewFragment);
        View view = fragment.getView();
        assertEquals("PNG", text(view, R.id.resource_type));
        // The size is the entry's byte count. Width and height are only checked to be digits
        // followed by "px".
        assertEquals("83 B", text(view, R.id.resource_size));
        assertTrue(text(view, R.id.resource_width).matches("\\d+ px"));
        assertTrue(text(view, R.id.resource_height).matches("\\d+ px"));
        SeekBar seeker = view.findViewById(R.id.imageview_background_seeker);
        seeker.setProgress(10);
        // The seek position sets the alpha of a white background. Progress 10 gives alpha 0x0a, so
        // the colour is 0x0affffff. The progress bar mirrors the same value.
        assertEquals(0x0affffff, ((ColorDrawable) view.findViewById(R.id.imageview_background).getBackground()).getColor());
        assertEquals(10, ((android.widget.ProgressBar) view.findViewById(R.id.imageview_background_progress)).getProgress());
    }

    @Test
    public void audioPlaysWithDurationRepeatSeekAndVolume() throws Exception {
        String zip = mediaZip();
        // Registers the media info for the path where the preview extracts beep.wav in the
        // extraction cache. The 3000 ms duration then shows as "00:03".
        String path = new File(new ExtractionCache(ctx).directory, "beep.wav").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        TreeDetailActivity activity = open(zip, "assets/beep.wav", null, null);
        AudioPreviewFragment fragment = (AudioPreviewFragment) detail(activity);
        View view = fragment.getView();
        assertEquals("WAV", text(view, R.id.resource_type));
        assertEquals("00:03", text(view, R.id.audio_duration));
        view.findViewById(R.id.audio_play_pause).performClick();
        assertTrue(fragment.player.isPlaying());
        view.findViewById(R.id.audio_repeat).performClick();
        assertTrue(fragment.player.isLooping());
        view.findViewById(R.id.audio_play_pause).performClick();
        assertFalse(fragment.player.isPlaying());
        // paused, so the position does not move with the clock that frames advance
        shadowOf((SeekBar) view.findViewById(R.id.audio_progress)).getOnSeekBarChangeListener()
                .onProgressChanged(fragment.seekBar, 2000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, fragment.player.getCurrentPosition());
        // Running one ProgressUpdater tick refreshes the current-time label from the player,
        // giving "00:02".
        new ProgressUpdater(fragment).run(); // the timer's next tick
        assertEquals("00:02", text(view, R.id.audio_current));
        assertTrue(view.findViewById(R.id.audio_volume).performClick());
        controller.pause().stop();
        // Stopping the screen releases the player and clears the field. The repeat flag and
        // position must still be available in the saved state under "isRepeating" and "isHere".
        assertNull(fragment.player);
        // repeat and position outlive the stop, in saved state and when the screen starts again
        android.os.Bundle state = new android.os.Bundle();
        fragment.onSaveInstanceState(state);
        assertTrue(state.getBoolean("isRepeating"));
        assertEquals(2000, state.getInt("isHere"));
        // Starting again builds a new player that gets the looping flag and the 2000 ms position
        // back.
        controller.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.player.isLooping());
        assertEquals(2000, fragment.player.getCurrentPosition());
    }

    @Test
    public void fontPreviewEditsOnLongPressAndResizes() throws Exception {
        FontPreviewFragment fragment = (FontPreviewFragment) detail(open(mediaZip(), "assets/sample.ttf", null, null));
        View view = fragment.getView();
        // The preview starts at 24 sp and each size button changes it by 3 sp. One press up gives
        // 27, and two presses down give 21.
        assertEquals("24 sp", text(view, R.id.resource_size_current));
        // A long press switches to edit mode: the edit field is shown, the scroll view is hidden,
        // and a toast explains the mode. Text typed into the field is copied to the preview.
        fragment.previewText.performLongClick();
        assertEquals(View.VISIBLE, fragment.fontEditText.getVisibility());
        assertEquals(View.GONE, fragment.scrollView.getVisibility());
        assertEquals(ctx.getString(R.string.preview_font_toast_edit_mode), ShadowToast.getTextOfLatestToast());
        fragment.fontEditText.setText("Quartz");
        assertEquals("Quartz", fragment.previewText.getText().toString());
        view.findViewById(R.id.resource_size_max).performClick();
        assertEquals("27 sp", text(view, R.id.resource_size_current));
        view.findViewById(R.id.resource_size_min).performClick();
        view.findViewById(R.id.resource_size_min).performClick();
        assertEquals("21 sp", text(view, R.id.resource_size_current));
    }

    @Test
    public void textAndSmallFilesShowStyledText() {
        // Turns on monospace and the "noformatting" highlight before opening, so the first render
        // already uses them.
        pref(R.string.pref_key_text_monospace, true);
        pref(R.string.pref_key_text_highlight, "noformatting");
        TreeDetailActivity activity = open("assets/readme.txt");
        TextPreviewFragment fragment = (TextPreviewFragment) detail(activity);
        TextView text = (TextView) fragment.contentContainer.getChildAt(0);
        assertEquals("This is the demo app's readme asset.", text.getText().toString());
        // the white text of "No formatting" stands on the app's dark screen
        TypedValue ground = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, ground, true);
        // Plain text has no theme of its own, so its colour must be clearly lighter than the
        // activity's background. The luminance gap must exceed 0.5.
        assertTrue(android.graphics.Color.luminance(text.getCurrentTextColor()) - android.graphics.Color.luminance(ground.data) > 0.5);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, ctx.getResources().getDisplayMetrics()),
                text.getTextSize(), 0.01);
        assertEquals(android.graphics.Typeface.MONOSPACE, text.getTypeface());
        // a small file of any other type is shown as text too
        assertTrue(detail(open("lib/armeabi-v7a/libdemo.so")) instanceof TextPreviewFragment);
    }

    @Test
    public void otherTypeOffersOpenWithChooser() {
        // A limit of "0" means the .so is not previewed as text. The activity then starts a
        // chooser with a view intent for the extracted file and finishes without adding any detail
        // fragment.
        pref(R.string.pref_key_preview_size_limit, "0");
        TreeDetailActivity activity = open("lib/armeabi-v7a/libdemo.so");
        assertNull(detail(activity));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(view.getData().getPath().endsWith("/libdemo.so"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openWithFromMenuAsksPermissionThenExports() {
        TreeDetailActivity activity = open("res/drawable/icon.png");
        FilePreviewFragment fragment = (FilePreviewFragment) detail(activity);
        // Open-with is visible in the options menu for an image preview.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_open_with).isVisible());
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_open_with));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // -1 is PackageManager.PERMISSION_DENIED. A denied result only shows the urging toast and
        // exports nothing.
        fragment.onRequestPermissionsResult(12, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {-1});
        assertEquals(ctx.getString(R.string.permissions_urge), ShadowToast.getTextOfLatestToast());

        // Once a rationale should be shown, the next attempt shows a dialog fragment tagged
        // "permissionsDialog" with the open-with message instead of asking again directly.
        shadowOf(ctx.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_open_with));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("permissionsDialog"));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ctx.getString(R.string.permissions_message_openwith),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, the file is exported and a chooser is started. Its view
        // intent has the image/png type and points to a file that exists under /cyneren/tmp/.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_open_with));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", view.getType());
        assertTrue(new File(view.getData().getPath()).exists());
        assertTrue(fragment.exportedFile.getPath().contains("/cyneren/tmp/"));
    }

    @Test
    public void failedExtractionToastsAndNextEntryDeletesLastFile() {
        // An entry that is not in the APK cannot be extracted, so the screen shows a toast and
        // finishes.
        TreeDetailActivity activity = open("res/drawable/missing.png");
        assertTrue(activity.isFinishing());
        assertEquals(ctx.getString(R.string.packages_toast_could_not_extract_file), ShadowToast.getTextOfLatestToast());
        File dir = new ExtractionCache(ctx).directory;
        // Each extraction replaces the previous one. After the readme is opened, icon.png is gone
        // from the cache and only readme.txt is left.
        open("res/drawable/icon.png");
        assertTrue(new File(dir, "icon.png").exists());
        open("assets/readme.txt");
        assertFalse(new File(dir, "icon.png").exists());
        assertTrue(new File(dir, "readme.txt").exists());
    }

    @Test
    public void settingsChangesRerenderTextXmlAndClassPreviews() {
        TreeDetailActivity text = open("assets/readme.txt");
        TreeDetailActivity xml = open("AndroidManifest.xml");
        TreeDetailActivity java = openClass("classes.dex", "com.example.demo.MainActivity");
        // The preferences are written first. The activities then learn of the change only through
        // the ARG_CHANGED result, which holds the raw key names.
        pref(R.string.pref_key_text_highlight, "eclipse");
        pref(R.string.pref_key_text_size, "20");
        for (TreeDetailActivity activity : new TreeDetailActivity[] {text, xml, java}) {
            shadowOf(activity).clickMenuItem(R.id.action_preferences);
            Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                    "ARG_CHANGED", new ArrayList<>(Arrays.asList("text_highlight", "text_size"))));
            // Idling after each result lets the re-render posted by that activity run before the
            // next one is handled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView shown = (TextView) ((TextPreviewFragment) detail(text)).contentContainer.getChildAt(0);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, ctx.getResources().getDisplayMetrics()),
                shown.getTextSize(), 0.01);
        ListView xmlList = xml.findViewById(R.id.xml_content_listview);
        assertTrue(((LineBreakAdapter) xmlList.getAdapter()).style instanceof PlainTheme);
        ListView javaList = java.findViewById(R.id.file_listview);
        assertTrue(((LineBreakAdapter) javaList.getAdapter()).style instanceof LightTheme);
    }

    @Test
    @Config(qualifiers = "w1000dp-h600dp-land")
    public void wideScreenShowsPreviewBesideTree() throws Exception {
        TreeListActivity activity = Robolectric.buildActivity(TreeListActivity.class,
                TreeListActivity.createIntent(ctx, new ApkFile(null, apk, "test.apk", false, false, 0))).setup().get();
        TreeListFragment list = (TreeListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tree_list);
        // The tree loads away from the main looper. The loop alternates 50 ms of looper time with
        // real 5 ms sleeps until the tree is visible, giving up after 1000 rounds.
        for (int i = 0; i < 1000 && list.treeView.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        int row = 0;
        while (!((TreeNode) list.treeView.getAdapter().getItem(row)).simpleName.equals("AndroidManifest.xml")) row++;
        list.treeView.performItemClick(list.treeView.getAdapter().getView(row, null, list.treeView), row, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // In two-pane mode a click starts no activity. The preview is placed in
        // tree_detail_container instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.tree_detail_container) instanceof XmlPreviewFragment);
        assertTrue(lines(activity, R.id.xml_content_listview).contains("package=\"com.example.demo\""));
    }

    // ---- the rules the previews rest on

    @Test
    public void binaryXmlDecodingOfBothStringPoolsAndValueKinds() throws Exception {
        java.util.zip.ZipFile zip = new java.util.zip.ZipFile(apk);
        // decodeXml returns raw XML with no line breaks or layout. Tags follow each other
        // directly, as "<application ...><activity ...>" shows.
        String manifest = new BinaryXmlDecoder().decodeXml(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes());
        assertTrue(manifest, manifest.contains("package=\"com.example.demo\""));
        assertTrue(manifest, manifest.matches("(?s).*<application [^>]*><activity [^>]*name=\".MainActivity\"><intent-filter>.*"));
        byte[] layout = zip.getInputStream(zip.getEntry("res/layout/main.xml")).readAllBytes();
        String xml = new BinaryXmlDecoder().decodeXml(layout);
        assertTrue(xml, xml.contains("enabled=\"false\""));
        // Decoded values are written as raw numbers. The formatter later turns the same 1 into
        // "vertical", as the res-layout test shows.
        assertTrue(xml, xml.contains("orientation=\"1\""));
        assertTrue(xml, xml.contains("style=\"@style/Title\""));
        assertTrue(xml, xml.contains("class=\"android.widget.Button\""));
        // an id attribute named by the start tag, with no raw string, is written as @ and its resource id
        ByteBuffer in = ByteBuffer.wrap(layout).order(ByteOrder.LITTLE_ENDIAN);
        // Starting after the 8-byte file header, the loop steps through the chunks using the
        // little-endian length stored 4 bytes into each one. In every chunk whose type short and
        // whose short at offset 34 match the values tested, it rewrites the short at offset 30.
        for (int at = 8; at < layout.length; at += in.getInt(at + 4))
            if (in.getShort(at) == 0x102 && in.getShort(at + 34) == 6) in.putShort(at + 30, (short) 2);
        assertTrue(new BinaryXmlDecoder().decodeXml(layout).contains("id=\"@7f060000\""));
        try {
            // Plain text is not binary XML, and decoding it must throw a RuntimeException.
            new BinaryXmlDecoder().decodeXml("<a/>    ".getBytes());
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void classRenderingOfModifiersTypesAndMembers() {
        String helper = lines(openClass("classes.dex", "com.example.demo.util.Helper"), R.id.file_listview);
        // A class rendering starts with its package line, a blank line, the import block (empty
        // here), the modifiers, and then the implemented interfaces by simple name.
        assertTrue(helper, helper.startsWith("package com.example.demo.util;\n\n\npublic final class Helper implements Runnable, Callback\n{\n"));
        assertTrue(helper, helper.contains("public static final String TAG;\n"));
        assertTrue(helper, helper.contains("\nlong[][] grid;\n"));
        assertTrue(helper, helper.contains("public static String join(String[] arg0, char arg1)\n"));
        assertTrue(helper, helper.contains("public void setGrid(long[][] arg0, int arg1, boolean arg2)\n"));
        assertTrue(helper, helper.contains("public Helper()\n"));
        String callback = lines(openClass("classes.dex", "com.example.demo.util.Callback"), R.id.file_listview);
        assertTrue(callback, callback.contains("\npublic interface Callback\n"));
        // Interface methods are listed as abstract, and parameters are named arg0, arg1 and so on.
        assertTrue(callback, callback.contains("public abstract void onDone(int arg0, String arg1)\n"));
        TreeDetailActivity activity = openClass("classes2.dex", "TopLevel");
        String top = lines(activity, R.id.file_listview);
        // A class in the default package has no package line, so its listing starts with an empty
        // line.
        assertTrue(top, top.startsWith("\npublic class TopLevel\n{\npublic static long counter;\n\n"));
        // braces inside string constants: an empty pair, and a lone closing brace
        ClassInfoFragment fragment = (ClassInfoFragment) detail(activity);
        // Modifier flags 0x19 are rendered as "public static final", as the expected text below
        // shows. The constants hold braces inside their string values.
        fragment.classFile.fields.add(new FieldSource(0x19, new FieldInfo("java.lang.String", "PAIR", null), "{}"));
        fragment.classFile.fields.add(new FieldSource(0x19, new FieldInfo("java.lang.String", "CLOSE", null), "}"));
        // Rendering again with listeners that do nothing must keep the string constants intact. A
        // pair of braces, or a lone closing brace, inside a string is printed as it is.
        fragment.renderSource(fragment.classFile, new LineListener() {
            public void onOpen(int position) {}
            public void onClose(int position) {}
        });
        shadowOf(Looper.getMainLooper()).idle();
        String braces = lines(activity, R.id.file_listview);
        assertTrue(braces, braces.contains("public static final String PAIR = \"{}\";\n\npublic static final String CLOSE = \"}\";\n"));
        // The string pattern also matches single-quoted character literals.
        assertTrue(java.util.regex.Pattern.compile(SyntaxHighlighter.stringPattern).matcher("c = 'a';").find());
    }

    @Test
    public void attributeValuesGetTheirXmlNames() throws Exception {
        org.w3c.dom.Element root = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new org.xml.sax.InputSource(new java.io.StringReader("<LinearLayout xmlns:ns0=\"x\" "
                        + "ns0:layout_width=\"-1\" ns0:layout_height=\"-2\" gravity=\"11\" ns0:visibility=\"2\" "
                        + "ns0:orientation=\"7\" ns0:scaleType=\"6\" ns0:tintMode=\"14\" ns0:text=\"-1\">"
                        + "<TextView ns0:textStyle=\"1\"/></LinearLayout>"))).getDocumentElement();
        // The formatter's output, styles and listener fields are set directly before appendNode is
        // called.
        XmlNodeFormatter formatter = new XmlNodeFormatter();
        formatter.output = new StyledTextBuilder();
        formatter.styles = new DarkTheme();
        ArrayList<Integer> closed = new ArrayList<>();
        formatter.listener = new LineListener() {
            public void onOpen(int position) {}
            public void onClose(int position) { closed.add(position); }
        };
        formatter.appendNode(root);
        // Attributes are printed in the order shown, sorted by name. Values the formatter knows
        // get names: -1 becomes match_parent, -2 wrap_content, 6 centerCrop and 2 gone. An
        // orientation of 7 stays numeric, and text's "-1" is left alone because text is not given
        // names.
        assertEquals("<LinearLayout \ngravity=\"center\" \nns0:layout_height=\"wrap_content\" \n"
                + "ns0:layout_width=\"match_parent\" \nns0:orientation=\"7\" \nns0:scaleType=\"centerCrop\" \n"
                + "ns0:text=\"-1\" \nns0:tintMode=\"multiply\" \nns0:visibility=\"gone\" \nxmlns:ns0=\"x\" >\n"
                + "<TextView ns0:textStyle=\"bold\" />\n</LinearLayout>\n", formatter.output.toString());
        // Closing positions 1 and 2 are reported in that order. countNodes finds the two elements,
        // LinearLayout and TextView.
        assertEquals(Arrays.asList(1, 2), closed);
        assertEquals(2, formatter.countNodes(root));
    }
}
