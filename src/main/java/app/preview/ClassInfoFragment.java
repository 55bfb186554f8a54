/*
 * Shows a class from a dex file as Java-like source in a list of lines. onViewCreated reads the
 * APK source, class name and index from the arguments and starts ClassInfoLoader, which finds the
 * class with DexReader on a background thread, stores it in classFile and calls renderSource.
 * renderSource writes the package, imports, class header, fields and methods as text, rebuilds
 * indentation as margin spans from brace pairs, splits the text into lines, highlights each line
 * by the theme while reporting progress through a LineListener, and posts a ResultUpdater to the
 * UI thread. A change to the highlight, text size or monospace preference renders classFile again
 * with a listener that ignores progress.
 */
package app.preview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyneren.R;
import com.cyneren.activities.PreferenceActivity;
import com.cyneren.application.CynerenApplication;
import com.cyneren.dexreader.DexReader;

import app.core.apk.ApkFile;
import app.core.apk.ApkSource;
import app.xml.format.LineListener;
import app.xml.format.SpanArrayAdapter;
import app.xml.format.SyntaxHighlighter;
import app.xml.style.Theme;
import app.dex.model.FieldSource;
import app.dex.model.ImportList;
import app.dex.model.JavaClassSource;
import app.dex.model.MethodSource;
import app.dex.model.TypeName;
import app.util.patterns.SeparatorPatterns;
import core.log.api.Logger;

import java.util.ArrayList;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClassInfoFragment extends BaseFragment
{
	public String className;
	public ApkSource apkSource;
	/**
	 * Written by the loader's background thread and read again on preference changes; while it is
	 * null, renderSource returns at once.
	 */
	public JavaClassSource classFile;

	public ProgressBar progressBar;
	public TextView loadingText;
	public ViewGroup progressContainer;
	public ListView listView;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View v = inflater.inflate(R.layout.fragment_tree_detail_classfile, container, false);

		// Forced left-to-right so source text and its margins keep their direction in
		// right-to-left locales.
		v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

		listView = (ListView) v.findViewById(R.id.file_listview);
		progressBar = (ProgressBar) v.findViewById(R.id.progress);
		loadingText = (TextView) v.findViewById(R.id.class_loading_text);
		progressContainer = (ViewGroup) v.findViewById(R.id.progress_container);

		return v;
	}

	@Override
	public void onPreferenceKeysChanged(final ArrayList<String> preferenceKeys)
	{
		/*
		 * Recompute everything only if a relevant pref has changed
		 */
		if (preferenceKeys.contains(getString(R.string.pref_key_text_highlight)) || preferenceKeys.contains(getString(R.string.pref_key_text_size)) || preferenceKeys.contains(getString(R.string.pref_key_text_monospace)))
			renderSource(classFile, new LineListener()
			{
				@Override
				public void onOpen(final int totalNumber)
				{
				}

				@Override
				public void onClose(final int currentIndex)
				{
				}
			});
	}

	/**
	 * Render and update the source controls.
	 *
	 * @param lineListener listener that receives the line count and each processed line index
	 */
	public final void renderSource(final JavaClassSource source, final LineListener lineListener)
	{
		if (source == null)
			return;

		// The theme can be null; the highlighting passes below then do nothing, while the removal
		// of spans from import lines still runs.
		final Theme style = PreferenceActivity.getColorTheme(getActivity());
		final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

		SpannableStringBuilder temp = new SpannableStringBuilder();

		// A class in the default package gets no package line.
		if (source.typeName.qualifiedName.contains("."))
		{
			/* ========== Package declaration ========== */

			final String packageDeclaration = source.typeName.packageName();
			final SpannableStringBuilder packageBuilder = new SpannableStringBuilder();
			packageBuilder.append("package");
			packageBuilder.append(" ");
			packageBuilder.append(packageDeclaration);
			packageBuilder.append(";");
			temp.append(packageBuilder);
			temp.append("\n\n");
		}

		{
			/* ========== Import declarations ========== */

			final ArrayList<TypeName> referencedTypes = source.referencedTypes();

			final TypeName declaredName = source.typeName;

			// ImportList drops duplicate references and sorts the rest, for a fixed order.
			ImportList importList = new ImportList(referencedTypes, declaredName);

			// Holds the first dotted segment of the last written import; a blank line goes in
			// whenever it changes, so "android.os.Bundle" then "java.util.List" are split by a
			// blank line, with none before the first import.
			String currentBase = "";

			SpannableStringBuilder importDeclarations = new SpannableStringBuilder();

			for (TypeName ref : importList.imports)
			{
				String qn = ref.qualifiedName;

				if (importList.needsImport(ref))
				{
					// Element 0 of the split is the text before the first dot, for example "java"
					// for "java.util.List".
					String base = SeparatorPatterns.dot.split(qn)[0];

					if (!currentBase.equals(base))
					{
						if (!currentBase.equals(""))
							importDeclarations.append("\n");

						currentBase = base;
					}

					importDeclarations.append("import");
					importDeclarations.append(" ");
					importDeclarations.append(ref.qualifiedName);
					importDeclarations.append(";\n");
				}
			}

			temp.append(importDeclarations);
			// This newline together with the last import's "\n" leaves one blank line before the
			// class header.
			temp.append("\n");
		}

		{
			/* ========== Class Declaration ========== */

			SpannableStringBuilder classDeclarationBuilder = new SpannableStringBuilder();

			// No space is added after modifiers.text, so the spacing before "class " or the type
			// name comes from that text itself.
			classDeclarationBuilder.append(source.modifiers.text);

			// When the modifiers already hold "interface", no "class " keyword is written.
			if (!source.modifiers.text.contains("interface"))
				classDeclarationBuilder.append("class ");

			classDeclarationBuilder.append(source.typeName.simpleName);

			// A java.lang.Object superclass is left out; any other one is named by its simple
			// name.
			if (!source.superType.qualifiedName.equals("java.lang.Object"))
			{
				classDeclarationBuilder.append(" ");
				classDeclarationBuilder.append("extends");
				classDeclarationBuilder.append(" ");
				classDeclarationBuilder.append(source.superType.simpleName);
			}

			if (source.interfaces.size() > 0)
			{
				ArrayList<String> ifaces = new ArrayList<>();

				for (TypeName i : source.interfaces)
					ifaces.add(i.simpleName);

				// Interfaces are joined by simple name, so Runnable and Comparable give "
				// implements Runnable, Comparable".
				classDeclarationBuilder.append(" ").append("implements").append(" ").append(TextUtils.join(", ", ifaces));
			}

			temp.append(classDeclarationBuilder);

			temp.append("\n" + "{");
		}

		{
			/* ========== Field declarations ========== */

			spannableStringBuilder.append(temp);
			spannableStringBuilder.append("\n");

			temp = new SpannableStringBuilder();

			for (FieldSource f : source.fields)
			{
				SpannableStringBuilder fieldBuilder = new SpannableStringBuilder();
				fieldBuilder.append(f.modifiers.text);
				fieldBuilder.append(f.type.simpleName);
				fieldBuilder.append(" ");
				fieldBuilder.append(f.name);

				if (f.constantValue != null)
				{
					fieldBuilder.append(" = ");

					Object val = f.constantValue;

					String s;

					// String constants are wrapped in double quotes as they stand, and other
					// values use toString, so an int 42 gives " = 42".
					if (val.getClass() == String.class)
						s = "\"" + val.toString() + "\"";
					else
						s = val.toString();

					fieldBuilder.append(s);
				}

				fieldBuilder.append(";");
				temp.append(fieldBuilder);

				temp.append("\n\n");
			}
		}

		{
			/* ========== Method declarations ========== */

			for (int i = 0; i < source.methods.size(); i++)
			{
				MethodSource m = source.methods.get(i);

				SpannableStringBuilder mb = new SpannableStringBuilder();

				mb.append(m.modifiers.text);

				// With a null returnType the name follows the modifiers directly.
				if (m.returnType != null)
				{
					mb.append(m.returnType.simpleName);
					mb.append(" ");
				}

				mb.append(m.name).append("(");

				// Parameters are named by position, so (int, String) gives "(int arg0, String
				// arg1)".
				if (m.parameterTypes.size() > 0)
				{
					mb.append(m.parameterTypes.get(0).simpleName);
					mb.append(" arg0");

					for (int p = 1; p < m.parameterTypes.size(); p++)
					{
						mb.append(", ");
						mb.append(m.parameterTypes.get(p).simpleName);
						mb.append(" arg").append(String.valueOf(p));
					}
				}

				mb.append(")");

				mb.append("\n" + "{" + "\n");

				final int paddingStart = mb.length();
				mb.append(m.body);
				final int paddingEnd = mb.length();
				mb.setSpan(new LeadingMarginSpan.Standard(20), paddingStart, paddingEnd, 0);

				mb.append("\n" + "}");
				temp.append(mb);

				// No blank line follows the last method, so the class's closing brace comes right
				// after one newline.
				if (i != source.methods.size() - 1)
					temp.append("\n\n");
			}
		}

		spannableStringBuilder.append(temp);
		spannableStringBuilder.append("\n");

		spannableStringBuilder.append("}");
		spannableStringBuilder.append("\n");

		SpannableStringBuilder builder = new SpannableStringBuilder();

		// Add everything from the old builder
		builder.insert(0, spannableStringBuilder);

		// Get only the unformatted text
		String sanitizedText = builder.toString();

		// Indentation already in the text is stripped, so the brace margins alone decide how far
		// each line is indented.
		sanitizedText = SyntaxHighlighter.indentPattern.matcher(sanitizedText).replaceAll("");

		builder = new SpannableStringBuilder(sanitizedText);

		// Find all braces
		Matcher matcher = SyntaxHighlighter.bracePattern.matcher(builder);

		// Used to find start position for all matched braces
		Stack<Integer> braceStack = new Stack<>();

		DisplayMetrics metrics = CynerenApplication.appContext.getResources().getDisplayMetrics();
		// Converts dp to pixels and truncates; at a density of 2.0 the 10, 15 and 5 dp values
		// become 20, 30 and 10 px.
		int firstLineIndent = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, metrics);
		int restLineIndent = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, metrics);
		int baseIndent = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, metrics);

		// Every line gets the base margin under any brace margins.
		builder.setSpan(new LeadingMarginSpan.Standard(baseIndent), 0, builder.length(), 0);

		// Group 1 of bracePattern marks an opening brace, whose position plus one is pushed. The
		// matching close pops it and indents up to the character before itself: '{' at 10 and '}'
		// at 30 indent 11 to 29, with firstLineIndent on the first line and restLineIndent on the rest.
		// Nested pairs stack their margins, and "{}" gets an empty span. A closing brace with no
		// opening one left, such as one inside a string constant, gets none.
		while (matcher.find())
		{
			if (matcher.group(1) != null)
				braceStack.add(matcher.start() + 1);
			else if (!braceStack.isEmpty())
				builder.setSpan(new LeadingMarginSpan.Standard(firstLineIndent, restLineIndent), braceStack.pop(), matcher.start(), 0);
		}

		ArrayList<CharSequence> lines = new ArrayList<>();

		// Get line break locations
		String string = builder.toString();
		Queue<Integer> lineBreakIndexes = new LinkedBlockingQueue<>();

		// Collects newline positions in order, starting from the first one.
		int startIndex = string.indexOf("\n");

		while (startIndex > 0 && startIndex < string.length())
		{
			lineBreakIndexes.add(startIndex);
			startIndex = string.indexOf("\n", startIndex + 1);
		}

		// Split source into lines for processing
		if (lineBreakIndexes.size() > 0)
		{
			int index;
			int lastIndex = 0;
			while (lineBreakIndexes.size() > 0)
			{
				index = lineBreakIndexes.remove();

				try
				{
					// Each line runs from lastIndex up to but not including its newline, so
					// "a\nbc\n" with breaks at 1 and 4 gives "a" and "bc"; the text ends with a
					// newline after the closing brace, so nothing trails the last break.
					lines.add(builder.subSequence(lastIndex, index));
				}
				catch (final Exception e)
				{
					// A failed cut is logged with the text length and both bounds, and that line
					// is skipped.
					Log.e("Formatter", String.format("source size: %d, substring %s - %s", builder.length(), lastIndex, index));
					e.printStackTrace();
				}

				lastIndex = index + 1;
			}
		}
		else
		{
			// Source has only one line (no need to process)
			lines.add(builder);
		}

		// Notify open
		lineListener.onOpen(lines.size());

		// Append line specific highlighting
		for (int i = 0; i < lines.size(); i++)
		{
			// Called before line i is processed, so the reported index counts lines started, from
			// 0 up to size minus 1.
			lineListener.onClose(i);

			SpannableStringBuilder line = new SpannableStringBuilder(lines.get(i));

			// The passes run in a fixed order: declarations, keywords, constants, strings and
			// numbers each add spans, spans on import lines are then removed, and comments come
			// last so they replace whatever styling lies in their range.
			if (style != null)
			{
				// Apply classes and methods to line
				SyntaxHighlighter.applySpans(SyntaxHighlighter.declarationRegex,
						Pattern.MULTILINE, 5, new SpanArrayAdapter(style), line);

				// Apply keywords to line
				if (style.keywordStyles() != null && style.keywordStyles().length != 0)
				{
					final Matcher keywordMatcher = SyntaxHighlighter.compilePattern(SyntaxHighlighter.keywordRegex, 0).matcher(line);

					while (keywordMatcher.find())
					{
						final int start = keywordMatcher.start(0);
						final int end = keywordMatcher.end(0);

						for (CharacterStyle characterStyle : style.keywordStyles())
							line.setSpan(characterStyle, start, end, 0);
					}
				}

				// Apply constants to line
				if (style.constantStyles() != null && style.constantStyles().length != 0)
				{
					final Matcher constantMatcher = SyntaxHighlighter.compilePattern(SyntaxHighlighter.typePattern, 0).matcher(line);

					while (constantMatcher.find())
					{
						final int start = constantMatcher.start(0);
						final int end = constantMatcher.end(0);

						for (CharacterStyle characterStyle : style.constantStyles())
							line.setSpan(characterStyle, start, end, 0);
					}
				}

				// Apply strings to line
				if (style.stringStyles() != null && style.stringStyles().length != 0)
				{
					final Matcher stringMatcher = SyntaxHighlighter.compilePattern(SyntaxHighlighter.stringPattern, 0).matcher(line);

					while (stringMatcher.find())
					{
						final int start = stringMatcher.start(0);
						final int end = stringMatcher.end(0);

						for (CharacterStyle characterStyle : style.stringStyles())
							line.setSpan(characterStyle, start, end, 0);
					}
				}

				// Apply numbers to line
				if (style.defaultStyles() != null && style.defaultStyles().length != 0)
				{
					final Matcher numberMatcher = SyntaxHighlighter.compilePattern(SyntaxHighlighter.numberPattern, 0).matcher(line);

					while (numberMatcher.find())
					{
						final int start = numberMatcher.start(0);
						final int end = numberMatcher.end(0);

						for (CharacterStyle characterStyle : style.defaultStyles())
							line.setSpan(characterStyle, start, end, 0);
					}
				}
			}

			// Remove spans from imports
			final Matcher importMatcher = SyntaxHighlighter.compilePattern(SyntaxHighlighter.importPattern, Pattern.MULTILINE).matcher(line);

			while (importMatcher.find())
			{
				for (Object span : line.getSpans(importMatcher.start(), importMatcher.end(), CharacterStyle.class))
					line.removeSpan(span);
			}

			if (style != null)
			{
				// Apply comments to line
				final Matcher commentMatcher = SyntaxHighlighter.compilePattern("(//.+$)|(/\\*.+?\\*/)", Pattern.MULTILINE).matcher(line);

				while (commentMatcher.find())
				{
					final int start = commentMatcher.start();
					final int end = commentMatcher.end();

					for (CharacterStyle span : line.getSpans(start, end, CharacterStyle.class))
						line.removeSpan(span);

					for (CharacterStyle characterStyle : style.commentStyles())
						line.setSpan(characterStyle, start, end, 0);
				}
			}

			// The highlighted copy replaces the plain line in the list the adapter receives.
			lines.set(i, line);
		}

		// The list is handed over on the UI thread because renderSource may run on the loader
		// thread.
		getActivity().runOnUiThread(new ResultUpdater(this, lines, style));
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		final Bundle args = getArguments();

		final ApkFile apkFile = args.getParcelable("arg_apk_file");
		className = args.getString("arg_classname");
		apkSource = args.getParcelable("arg_apk_source_file");
		final int index = args.getInt("arg_index");

		// Only failures in creating or starting the loader land here. Exceptions while reading or
		// rendering are caught in doInBackground, printed and shown as a toast.
		try
		{
			new ClassInfoLoader(getContext(), apkSource, className, index).execute();
		}
		catch (final Exception e)
		{
			showToast(R.string.preview_class_toast_package_not_readable, e.getClass().toString());
			Log.e("ClassInfoFragment", "Error during dexfile scan. Package not readable.");
			Log.e("ClassInfoFragment", e.toString());
			Logger.log(new RuntimeException(String.format("Error generating class info. Class: %s, DexFile: %s %s", className, apkSource.path, apkSource.dexName), e));
			e.printStackTrace();
		}
	}

	/**
	 * Progress values are published as [total lines, current index] pairs.
	 */
	public class ClassInfoLoader extends AsyncTask<Void, Integer, Void>
	{
		public final int index;
		/**
		 * Set by LoaderProgressListener.onOpen and read back in its onClose.
		 */
		public int totalLines = 0;
		public ApkSource source;

		public ClassInfoLoader(final Context context, final ApkSource source, String className, final int index)
		{
			this.source = source;
			className = className.replace(".", "/");
			this.index = index;
		}

		/**
		 * publishProgress is protected in AsyncTask, so LoaderProgressListener reaches it through
		 * these two static helpers.
		 */
		public static void reportStart(final ClassInfoLoader loader, final Integer[] progress)
		{
			loader.publishProgress(progress);
		}

		public static void reportIndexProgress(final ClassInfoLoader loader, final Integer[] progress)
		{
			loader.publishProgress(progress);
		}

		@Override
		public Void doInBackground(final Void... params)
		{
			try
			{
				final DexReader reader = new DexReader(source.path, source.fd);
				// Stored in the fragment's field, so a later preference change can render the same
				// class again without reading the dex a second time.
				classFile = reader.findClass(index, className);
				reader.closeDex();
				// Rendering and highlighting run here on the background thread; only the finished
				// list is posted to the UI thread.
				renderSource(classFile, new LoaderProgressListener(this));
			}
			catch (final Exception e)
			{
				e.printStackTrace();
				// The toast is posted to the UI thread because doInBackground runs off it.
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						showToast(R.string.preview_class_toast_package_not_readable, e.getClass().toString());
					}
				});
			}
			return null;
		}

		@Override
		public void onProgressUpdate(final Integer... progress)
		{
			super.onProgressUpdate(progress);

			// For example, [250, 40] sets the bar to 40 of 250 and shows "Processing 40 of 250
			// lines".
			final int max = progress[0];
			final int current = progress[1];

			progressContainer.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(false);
			progressBar.setMax(max);
			progressBar.setProgress(current);
			loadingText.setText(String.format("Processing %d of %d lines", current, max));
		}

		@Override
		public void onPostExecute(final Void result)
		{
			// The progress area is removed once the background work has finished.
			progressContainer.setVisibility(View.GONE);
			super.onPostExecute(result);
		}

		@Override
		public void onPreExecute()
		{
			// INVISIBLE still holds the area's space; for classes of 100 lines or fewer no
			// progress is published, so it stays hidden until onPostExecute sets it to GONE.
			progressContainer.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}
	}
}
