/*
 * Exposes a theme's field styles as a SyntaxHighlighter span source, yielding null when no theme
 * was given.
 */
package app.xml.format;

import app.xml.style.Theme;

public final class SpanArrayAdapter implements SyntaxHighlighter.SpanSupplier {

	public final Theme styles;

	public SpanArrayAdapter(Theme theme) {
		this.styles = theme;
	}

	@Override
	public Object[] getSpans() {
		return (styles == null) ? null : styles.fieldStyles();
	}

}
