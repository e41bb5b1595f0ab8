/*
 * Builds SpannableStrings that tint part of a text in one fixed blue, #469cc3, leaving the rest
 * uncolored.
 */
package com.velridex.android.mms.portal.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class TextColorTool {
	public static SpannableString getTextColorSpannable(String current,
			String nextText) {
		SpannableString sp = new SpannableString(
				new StringBuilder(current).append(nextText).toString());
		// Tints exactly the current prefix: for current "Due:" and nextText " 3 days", indices 0
		// to 4 are colored.
		sp.setSpan(
				new ForegroundColorSpan(Color.parseColor("#469cc3")),
				0, // 起始位置
				current.length(), // 结束位置
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return sp;
	}
	
	public static SpannableString getTextColorSpannableByIndex(String allStr,
			int start, int end) {
		SpannableString sp = new SpannableString(
				allStr);
		// Start is inclusive and end exclusive, and a range outside allStr makes setSpan throw
		// IndexOutOfBoundsException.
		sp.setSpan(
				new ForegroundColorSpan(Color.parseColor("#469cc3")),
				start, // 起始位置
				end, // 结束位置
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return sp;
	}
}
