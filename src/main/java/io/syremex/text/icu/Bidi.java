/*
 * Returns text in visual order: when reordering is needed it splits the text into level runs, puts
 * the runs in visual order and writes right-to-left runs reversed with parentheses mirrored. Text
 * needing no reordering comes back unchanged.
 */
package io.syremex.text.icu;

import io.syremex.text.api.BiDi;

public class Bidi implements BiDi {
	
	@Override
	public String process(String text) {
		// Null text yields an empty string
		if (text == null) return "";
		
		// Requires BiDi reorder?
		if (!java.text.Bidi.requiresBidi(text.toCharArray(), 0, text.length())) {
			return text;
		}

		java.text.Bidi bidi = new java.text.Bidi(text, java.text.Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);

		int count = bidi.getRunCount();
		byte levels[] = new byte[count];
		String segments[] = new String[count];
		for (int i = 0; i < count; i++) {
			levels[i] = (byte) bidi.getRunLevel(i);
			segments[i] = text.substring(bidi.getRunStart(i), bidi.getRunLimit(i));
		}
		// reorderVisually permutes only segments, so levels stays in logical order and the loop
		// below finds each level by matching text.
		String[] orgSegments = segments.clone();
		java.text.Bidi.reorderVisually(levels, 0, segments, 0, count);

		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < count; i++) {
			byte level = levels[i];
			// Take the level of the first original run with the same text
			for (int j = 0; j < orgSegments.length; j++) {
				if (orgSegments[j].equals(segments[i])) {
					level = levels[j];
					break;
				}
			}
			// Odd levels are right-to-left: reversing and swapping parentheses turns x(y) into
			// (y)x.
			if ((level & 1) == 0) {
				sb.append(segments[i]);
			} else {
				for (int j = segments[i].length() - 1; j >= 0; j--) {
					char inChar = segments[i].charAt(j);
					char outChar = inChar;
					switch (inChar) {
						case '(':
							outChar = ')';
							break;
						case ')':
							outChar = '(';
							break;
					}
					sb.append(outChar);
				}
			}
		}
		return sb.toString();
	}
}
