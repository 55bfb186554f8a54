/*
 * Highlights Java-like source in a SpannableStringBuilder by attaching style spans to regex
 * matches. Regexes are kept as strings and compiled once per pattern-and-flags pair into a shared
 * static cache. applySpans walks every match of one regex and styles the chosen capture group with
 * spans from a SpanSupplier.
 */
package app.xml.format;

import android.text.SpannableStringBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyntaxHighlighter {

	public static Pattern indentPattern = Pattern.compile("^[\\t\\r ]+(?=[^\\t\\r\\n ])", Pattern.MULTILINE);
	public static Pattern bracePattern = Pattern.compile("(\\{)|(\\})");
	public static String stringPattern = "\"([^\\\\\\\"]+|\\\\.)*\"|'([^\\\\\\']+|\\\\.)*'";
	public static String numberPattern = "(?<!\\$)\\b\\d+\\b";
	public static String typePattern = "\\b[A-Z][\\w$]+\\b";
	public static String importPattern = "(?<=^import).+$";

	public static HashMap<String, Pattern> patternCache = new HashMap<>();

	public interface SpanSupplier {
		Object[] getSpans();
	}

	public static String keywordRegex;

	public static String declarationRegex;

	static {
		// Each keyword is wrapped as ((?<!\.)\bif\b) for "if", so it matches on its own but not
		// right after a dot as in x.if; the wrapped terms are then joined with |.
		List<String> keywordList = Arrays.asList("break,continue,do,else,for,if,return,while,case,char,const,default,double,enum,float,goto,int,long,short,static,switch,void,volatile,catch,class,false,import,new,private,protected,public,this,throw,true,try,abstract,assert,boolean,byte,extends,final,finally,implements,import,instanceof,interface,null,native,package,strictfp,super,synchronized,throws,transient".split(","));
		for (int i = 0; i < keywordList.size(); i ++) {
			keywordList.set(i, "((?<!\\.)\\b" + keywordList.get(i).trim() + "\\b)");
		}
		String keywords = "";
		Iterator<String> iterator = keywordList.iterator();
		if (iterator.hasNext()) {
			StringBuilder sb = new StringBuilder(iterator.next());
			while (iterator.hasNext()) {
				sb.append("|").append(iterator.next());
			}
			keywords = sb.toString();
		}
		keywordRegex = keywords;
		// For "private int count = 0" at the text start, group 5 captures count; ^ matches at each
		// line start only if Pattern.MULTILINE is passed.
		declarationRegex = "^" +
			"((public|static|final|private|protected) )*" +
			"((\\w+) )*(\\w+) *(;|=)";
	}

	public static SpannableStringBuilder applySpans(String pattern, int flags, int groupIdx, SpanSupplier spanSupplier, SpannableStringBuilder text) {
		if (spanSupplier.getSpans() == null || spanSupplier.getSpans().length == 0) {
			return text;
		}
		Matcher matcher = compilePattern(pattern, flags).matcher(text);
		while (matcher.find()) {
			int start = matcher.start(groupIdx);
			int end = matcher.end(groupIdx);
			// getSpans() is called once per match, so a supplier that builds new spans on each
			// call, as SpanArrayAdapter does through a theme, gives every match its own span
			// objects.
			for (Object span : spanSupplier.getSpans()) {
				text.setSpan(span, start, end, 0);
			}
		}
		return text;
	}

	public static Pattern compilePattern(String pattern, int flags) {
		// cache key includes the flags so the same pattern may be cached with different flags
		String key = pattern;
		// With Pattern.MULTILINE (8) the key is the pattern plus "_8"; flags of 0 use the bare
		// pattern string.
		if (flags != 0)
			key += "_" + flags;
		Pattern compiled = patternCache.get(key);
		if (compiled == null) {
			compiled = Pattern.compile(pattern, flags);
			patternCache.put(key, compiled);
		}
		return compiled;
	}
    
}
