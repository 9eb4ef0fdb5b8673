/*
 * Tests the recipient screen that the Recipients command opens: rows come from the address book
 * and ticks from the open message's records; search narrows the rows by name; then Select All and
 * None, Back, OK and Clear. Records read "id TAB name TAB type TAB index" and match a contact by
 * name, attribute bits and position among its numbers.
 */
package sydavo.sms;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static sydavo.sms.Phone.addRecords;
import static sydavo.sms.Phone.alert;
import static sydavo.sms.Phone.current;
import static sydavo.sms.Phone.open;
import static sydavo.sms.Phone.press;
import static sydavo.sms.Phone.records;
import static sydavo.sms.Phone.rows;
import static sydavo.sms.Phone.tick;
import static sydavo.sms.Phone.type;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class RecipientSelectorTest {

	/** Starts with a small address book and opens the first message, Fire, whose id is 1. */
	private static AlertSMS start(String... records) throws Exception {
		// Ann has three numbers with bits 16, 8 and 16, shown as Mobile, Home, Mobile; Bob's 512
		// shows as Work and bea's 32 as no label.
		AlertSMS app = Phone.start("en-US", "Ann\t16\t+111\t8\t+112\t16\t+113", "Bob\t512\t+221", "bea\t32\t+331");
		addRecords(records);
		open(0);
		return app;
	}

	@Test
	public void recipientsListsContactsTickedFromTheStore() throws Exception {
		AlertSMS app = start("1\tBob\t512\t0", "2\tAnn\t16\t0");
		press(app.recipientsCommand);
		assertEquals("Fire", ((Form) current()).getTitle());
		// Only records of message 1 tick rows: Bob's row is ticked, and Ann's record belongs to
		// message 2, so her rows stay clear.
		assertEquals(asList("Ann (Mobile)", "Ann (Home)", "Ann (Mobile)", "+Bob (Work)", "bea "), rows());
	}

	@Test
	public void noAddressBookGivesNoContacts() throws Exception {
		// null leaves no address-book file and {} writes an empty one; both must lead to the No
		// Contacts alert.
		for (String[] book : new String[][] {null, {}}) {
			AlertSMS app = Phone.start("en-US", book);
			open(0);
			press(app.recipientsCommand);
			assertEquals("No Contacts", alert());
		}
	}

	@Test
	public void searchNarrowsByNamePrefixAndKeepsTicks() throws Exception {
		AlertSMS app = start();
		press(app.recipientsCommand);
		type("b");
		// The search is a prefix match that ignores case: "b" finds Bob and bea, and "AN" finds
		// Ann.
		assertEquals(asList("Bob (Work)", "bea "), rows());
		// Row 1 of the narrowed view is bea; the tick survives the narrowing and shows on row 4
		// once the search is cleared.
		tick(1, true);
		type("AN");
		assertEquals(asList("Ann (Mobile)", "Ann (Home)", "Ann (Mobile)"), rows());
		type("");
		assertEquals("+bea ", rows().get(4));
	}

	@Test
	public void selectAllAndNoneReachHiddenRows() throws Exception {
		AlertSMS app = start();
		press(app.recipientsCommand);
		type("a");
		// Only Ann's rows match "a", yet Select All ticks every row, and Select None under "b"
		// clears them all.
		press(app.selectAllCommand);
		type("");
		assertEquals(asList("+Ann (Mobile)", "+Ann (Home)", "+Ann (Mobile)", "+Bob (Work)", "+bea "), rows());
		type("b");
		press(app.selectNoneCommand);
		type("");
		assertEquals(asList("Ann (Mobile)", "Ann (Home)", "Ann (Mobile)", "Bob (Work)", "bea "), rows());
	}

	@Test
	public void backSavesNothing() throws Exception {
		AlertSMS app = start();
		press(app.recipientsCommand);
		tick(0, true);
		press(app.backCommand);
		assertSame(app.message.screen, current());
		assertEquals(asList(), records());
	}

	@Test
	public void okKeepsOneRecordPerTickForThisMessageOnly() throws Exception {
		AlertSMS app = start("2\tAnn\t16\t0");
		// Run twice to show that OK replaces this message's records rather than adding duplicates,
		// and leaves message 2's record alone.
		for (int i = 0; i < 2; i++) {
			press(app.recipientsCommand);
			tick(0, true);
			tick(1, true);
			tick(2, true);
			press(app.okCommand);
			assertSame(app.message.screen, current());
			assertEquals(asList("1\tAnn\t16\t0", "1\tAnn\t16\t2", "1\tAnn\t8\t1", "2\tAnn\t16\t0"), records());
		}
		press(app.recipientsCommand);
		// Row 2 is Ann's third number, type 16 and index 2, so only that record goes.
		tick(2, false);
		press(app.okCommand);
		assertEquals(asList("1\tAnn\t16\t0", "1\tAnn\t8\t1", "2\tAnn\t16\t0"), records());
		press(app.recipientsCommand);
		press(app.selectNoneCommand);
		press(app.okCommand);
		// With nothing ticked, OK alerts No Recipients and still deletes this message's records.
		assertEquals("No Recipients", alert());
		assertEquals(asList("2\tAnn\t16\t0"), records());
	}

	@Test
	public void clearDeletesOnlyThisMessagesRecipients() throws Exception {
		// Clear removes only the records of message 1, the message on show.
		AlertSMS app = start("1\tBob\t512\t0", "2\tBob\t512\t0");
		press(app.clearCommand);
		assertEquals(asList("2\tBob\t512\t0"), records());
	}
}
