/*
 * Splits value on every occurrence of separator and keeps empty segments. The text after the last
 * separator is always added, so split("a,,b", ",") gives "a", "", "b" and split("a,", ",") gives
 * "a", "".
 */
package app.util;

import java.util.Vector;

public final class StringSplitter {
	public static String[] split(String value, String separator) {
		int pos = 0;
		Vector segmentVector = new Vector();
		String[] segmentArray = null;

		int sz = 0;

		//get the token 0

		pos = value.indexOf(separator);

		//parse the line
		while (((pos < value.length()) && (pos != -1))) {
			segmentVector.addElement(value.substring(sz, pos));
			sz = pos + separator.length();
			pos = value.indexOf(separator, pos + separator.length());
		}
		segmentVector.addElement(value.substring(sz));
		segmentArray = new String[segmentVector.size()];
		for (int i = 0; i < segmentVector.size(); i++) {
			segmentArray[i] = (String) segmentVector.elementAt(i);
		}

		return segmentArray;
	}
}
