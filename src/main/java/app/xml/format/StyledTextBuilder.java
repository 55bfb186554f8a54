/*
 * Appends text and styles only the newly appended range with the given spans, returning this
 * builder so calls can be chained.
 */
package app.xml.format;

import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

public class StyledTextBuilder extends SpannableStringBuilder {

	public StyledTextBuilder appendStyled(CharacterStyle span, CharSequence text) {
		super.append(text);
		if (span != null) {
			setSpan(span, length() - text.length(), length(), 0);
		}
		return this;
	}

	public StyledTextBuilder appendStyled(CharacterStyle[] spans, CharSequence text) {
		super.append(text);
		// Start is taken after appending, so adding "ab" to 3 chars gives the range 3 to 5; spans
		// must not be null.
		int startPos = length() - text.length();
		for (CharacterStyle span : spans) {
			setSpan(span, startPos, length(), 0);
		}
		return this;
	}
	
}
