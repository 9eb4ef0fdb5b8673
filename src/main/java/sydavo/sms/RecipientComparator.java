/*
 * Parses recipient records, which are tab-separated text, and compares them one field at a time,
 * moving on to the next field only on a tie.
 */
package sydavo.sms;

import javax.microedition.rms.RecordComparator;

/**
 * Orders recipient records by name, then type, then index, each ascending, the order that
 * RecipientSelector.commitSelection relies on.
 */
public final class RecipientComparator implements RecordComparator {

	public final int compare(byte[] rec1, byte[] rec2) {
		String r1 = new String(rec1);
		String r2 = new String(rec2);
		// Names compare with String.compareTo, so case matters: "Bob" sorts before "bea" because
		// 'B' precedes 'b'.
		int c = field(r1, 1).compareTo(field(r2, 1));
		for (int i=2; (i<4) && (c == 0); ++i) {
			// Type and index compare as numbers, so type 16 against 8 gives 8, FOLLOWS, where text
			// order would put "16" first.
			c = Integer.parseInt(field(r1, i)) - Integer.parseInt(field(r2, i));
		}
		return (c < 0) ? PRECEDES : (c > 0) ? FOLLOWS : EQUIVALENT;
	}

	/**
	 * Returns field n of a record, counted from 0: message id, name, type, index.
	 */
	private static String field(String r, int n) {
		int start = 0;
		for (int i=0; i<n; ++i) {
			// Each step moves past one more tab; if the record has too few tabs, indexOf gives -1
			// and start falls back to 0.
			start = r.indexOf('\t', start) + 1;
		}
		int end = r.indexOf('\t', start);
		return (end < 0) ? r.substring(start) : r.substring(start, end);
	}

}
