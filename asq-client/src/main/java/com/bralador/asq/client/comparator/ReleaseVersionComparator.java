/*
 * Orders release version strings part by part after splitting on dots and hyphens. Parts that both
 * parse as integers are compared numerically, and all other parts are compared as text.
 */
package com.bralador.asq.client.comparator;

import java.io.Serializable;
import java.util.Comparator;

public class ReleaseVersionComparator implements Comparator<String>, Serializable {

	private static final long serialVersionUID = -584611489999391252L;

	@Override
	public int compare(String o1, String o2) {
		if (o1 != null && o2 != null) {
			return compareVersions(o1, o2);
		} else if (o1 == null && o2 != null) {
			return -1;
		} else if (o1 != null && o2 == null) {
			return 1;
		} else {
			return 0;
		}
	}


	private int compareVersions(String o1, String o2) {
		int result = 0;
		// For example, "1.10-2" splits into 1, 10 and 2.
		String[] params1 = o1.split("(\\.|-)");
		String[] params2 = o2.split("(\\.|-)");
		int length = Math.max(params1.length, params2.length);
		for (int i = 0; i < length; i++) {
			// The shorter version is padded with empty parts. An empty part fails to parse and
			// compares as text, so it sorts before any non-empty part, which puts "1.2" before
			// "1.2.1".
			String param1 = (i < params1.length) ? params1[i] : "";
			String param2 = (i < params2.length) ? params2[i] : "";
			try {
				Integer paramInt1 = Integer.parseInt(param1);
				Integer paramInt2 = Integer.parseInt(param2);
				// Numeric comparison puts "1.10" after "1.9", where plain text order would not.
				result = paramInt1.compareTo(paramInt2);
				if (result != 0) {
					break;
				}
			} catch (NumberFormatException ex) {
				// non-numeric parts are compared as text
				result = param1.compareTo(param2);
				if (result != 0) {
					break;
				}
			}
		}
		return result;
	}
}
