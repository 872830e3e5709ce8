/*
 * Builds styled text in one chain of calls: each constructor or append covers only its own new
 * range with the given spans, so earlier pieces keep their styling as later ones are added.
 */
package com.britevik.tihaishastralite;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Styled text built piece by piece: each appended piece carries its own spans.
 */
public class PatternText extends SpannableStringBuilder {

	public PatternText(String text) {
		super(text);
	}

	public PatternText(String text, Object span) {
		super(text);
		setSpan(span, 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public PatternText appendWithSpan(String text, Object span) {
		return appendWithSpans(text, span);
	}

	public PatternText appendWithSpans(String text, Object... spans) {
		// The start is taken before appending, so the spans cover only the new piece; with no
		// spans it is appended plain.
		int start = length();
		append(text);
		for (Object span : spans)
			setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this;
	}
}
