/*
 * Selects a message's records by their leading id and tab; the tab keeps id 1 from matching
 * records of id 12.
 */
package sydavo.sms;

import javax.microedition.rms.RecordFilter;

/**
 * Matches the recipient records of the message whose id is in messageId.
 */
public final class RecipientFilter implements RecordFilter {

	public int messageId;

	public final boolean matches(byte[] candidate) {
		return new String(candidate).startsWith(messageId + "\t");
	}

}
