/*
 * Shows an XML string as styled, line-by-line text in a list. On view creation, and when a text
 * preference changes, startFormatting reloads the theme and runs a new background task. The task
 * parses the string to a DOM, has the formatter count the nodes and then write styled text, and
 * splits that text on newlines into list rows. Progress goes through XmlProgressBridge into the
 * task's progress updates, where the first value sets the bar's maximum and the second the current
 * position. If parsing or formatting fails, the raw XML becomes the only row, and a destroyed
 * fragment cancels the task and flags its formatter to stop.
 */
package app.preview;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import app.ui.text.LineBreakAdapter;
import app.xml.format.StyledTextBuilder;
import app.xml.format.XmlNodeFormatter;
import app.xml.style.Theme;

import com.cyneren.R;
import com.cyneren.activities.PreferenceActivity;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * File preview which shows human-readable XML using a {@link ListView} and the format from
 * {@link StyledTextBuilder} and {@link XmlNodeFormatter}.
 */
public class XmlPreviewFragment extends FilePreviewFragment {

    // Views
    public ListView    xmlListView;
    /**
     * Shown while a format task runs and hidden when its result arrives.
     */
    public ProgressBar progressBar;
    public ViewGroup   progressContainer;

    // State
    public String              xmlContent;
    /**
     * Read by the background task and the list adapter, and set by startFormatting before each
     * run.
     */
    public Theme               theme;
    /**
     * The latest task; kept so onDestroy can cancel it.
     */
    public XmlFormatTask       formatTask;

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    @Override
    public void onPreferenceKeysChanged(ArrayList<String> changedKeys) {
        // Re-formats only for the three text display preferences and only when there is XML to
        // show.
        if ((changedKeys.contains(getString(R.string.pref_key_text_highlight)) ||
                changedKeys.contains(getString(R.string.pref_key_text_size)) ||
                changedKeys.contains(getString(R.string.pref_key_text_monospace)))
                && xmlContent != null) {
            startFormatting();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Left null when the argument is absent, which later shows a toast instead of formatting.
        if (getArguments().containsKey("arg_xml")) {
            xmlContent = getArguments().getString("arg_xml");
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling alone does not stop the formatting work, so the formatter's stopped flag is
        // also set; onPostExecute then skips UI updates because the task is cancelled.
        super.onDestroy();
        if (formatTask != null) {
            formatTask.cancel(true);
            if (formatTask.formatter != null) {
                formatTask.formatter.stopped = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view       = inflater.inflate(R.layout.fragment_tree_detail_xmlfile, container, false);
        ScrollView sv   = (ScrollView)  view.findViewById(R.id.file_scrollview);
        xmlListView     = (ListView)    view.findViewById(R.id.xml_content_listview);
        // With no divider the rows read as one continuous block of text.
        xmlListView.setDivider(null);
        ViewGroup fileContainer = (ViewGroup) view.findViewById(R.id.file_content_container);
        progressBar             = (ProgressBar) view.findViewById(R.id.progress);
        // Stays hidden until a format task starts in onPreExecute.
        progressBar.setVisibility(View.GONE);
        progressContainer       = (ViewGroup)   view.findViewById(R.id.xml_progress_container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (xmlContent == null) {
            showToast(R.string.preview_text_toast_no_text);
        } else {
            startFormatting();
        }
    }

    // -----------------------------------------------------------------------
    // Formatting
    // -----------------------------------------------------------------------

    public final void startFormatting() {
        // The theme is reloaded before each run so changed preferences are used.
        theme = PreferenceActivity.getAdjustedTheme(getActivity());
        if (xmlContent == null) {
            showToast(R.string.preview_text_toast_no_text);
        } else {
            // An AsyncTask can run only once, so every formatting pass makes a new task.
            formatTask = new XmlFormatTask();
            formatTask.execute();
        }
    }

    // -----------------------------------------------------------------------
    // Background format task
    // -----------------------------------------------------------------------

    /**
     * Async task that parses XML content into display lines.
     */
    public class XmlFormatTask extends AsyncTask<Void, Integer, ArrayList<Object>> {

        /**
         * Created in onPreExecute on the UI thread and reset at the start of every doInBackground
         * run.
         */
        public XmlNodeFormatter formatter;

        /**
         * Let {@link XmlProgressBridge} publish progress, since {@link #publishProgress}
         * is {@code protected}
         */
        public static void reportTotal(XmlFormatTask task, Integer[] values) {
            // Both helpers send one update; the bridge fills only the slot it knows and marks the
            // other with -1.
            task.publishProgress(values);
        }
        public static void reportProgress(XmlFormatTask task, Integer[] values) {
            task.publishProgress(values);
        }

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            formatter = new XmlNodeFormatter();
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            // values[0] is the node total and values[1] the processed count, and -1 means not set;
            // e.g. [500, -1] makes the bar determinate with max 500.
            if (values[0] > 0) {
                progressBar.setIndeterminate(false);
                progressBar.setMax(values[0]);
            }
            if (values[1] > 0) {
                progressBar.setProgress(values[1]);
            }
        }

        @Override
        public ArrayList<Object> doInBackground(Void... voids) {
            ArrayList<Object> lines = new ArrayList<>();

            try {
                XmlProgressBridge listener = new XmlProgressBridge(this);
                String xml = xmlContent;

                // A non-validating parser; DTDs are still read through the entity resolver below.
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                dbFactory.setValidating(false);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                // External entities and DTDs resolve to nothing, so a previewed file cannot read
                // other files or URLs.
                dBuilder.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                // The XML is parsed from the string in memory, not from a file.
                Document doc = dBuilder.parse(new InputSource(new StringReader(xml)));
                Element root = doc.getDocumentElement();
                // normalize merges adjacent text nodes and drops empty ones so the formatter sees
                // one text node per run.
                root.normalize();

                // Reset the formatter, report the node count, then format the DOM tree to styled text
                formatter.output = new StyledTextBuilder();
                formatter.styles = theme;
                formatter.stopped = false;
                formatter.listener = listener;
                formatter.processed = 0;
                // The node count is reported before formatting so the bar's maximum is set before
                // progress arrives.
                listener.onOpen(formatter.countNodes(root));
                formatter.appendNode(root);

                // Split the flat output into logical lines broken on newlines
                SpannableStringBuilder formattedText = formatter.output;
                // tokenStart holds the index of the last newline, starting at -1; e.g. "a\nbc\n"
                // gives "a" for the range 0 to 1, then "bc" for 2 to 4, without the newline
                // characters.
                int tokenStart = -1;
                for (int counter = 0; counter < formattedText.length(); counter++) {
                    if (formattedText.charAt(counter) == '\n'
                            || counter == formattedText.length() - 1) {
                        tokenStart += 1;
                        lines.add(formattedText.subSequence(tokenStart, counter));
                        tokenStart = counter;
                    }
                }
            } catch (Exception e) {
                // Any parse or format failure is logged with the content, and the raw XML is shown
                // as a single row.
                Log.e("XmlFormatTask", e.toString() + " - " + e.getLocalizedMessage()
                        + " on " + xmlContent);
                lines.add(xmlContent);
            }
            lines.size();
            return lines;
        }

        @Override
        public void onPostExecute(ArrayList<Object> result) {
            super.onPostExecute(result);
            // A cancelled task leaves the views alone, since the fragment may already be
            // destroyed.
            if (!this.isCancelled()) {
                // Each list row is one line from doInBackground, drawn with the theme used to
                // format it.
                xmlListView.setAdapter(new LineBreakAdapter(getActivity(), (ArrayList) result, theme));
                progressBar.setVisibility(View.GONE);
                progressContainer.setVisibility(View.GONE);
            }
        }
    }
}
