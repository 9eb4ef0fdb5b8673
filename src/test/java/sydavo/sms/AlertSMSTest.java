/*
 * Drives AlertSMS through Phone in a headless MicroEmulator and checks the main list, opening a
 * message, the About and Help pages with their Back targets, localized texts and Exit. The
 * expected strings come from the MIDlet's text resources for the locale given to start.
 */
package sydavo.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static sydavo.sms.Phone.current;
import static sydavo.sms.Phone.open;
import static sydavo.sms.Phone.press;
import static sydavo.sms.Phone.start;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class AlertSMSTest {

	private static String page() {
		// Assumes the current screen is a Form whose first item is a StringItem, as showPage and
		// Message build them, and joins its title and text as "Title: text".
		return ((Form) current()).getTitle() + ": " + ((StringItem) ((Form) current()).get(0)).getText();
	}

	@Test
	public void startShowsTheMessageList() throws Exception {
		AlertSMS app = start("en-US");
		assertSame(app.mainScreen, current());
		assertEquals(4, app.mainScreen.size());
		assertEquals("Fire", app.mainScreen.getString(0));
		assertEquals("All clear", app.mainScreen.getString(3));
	}

	@Test
	public void selectingARowShowsThatMessage() throws Exception {
		AlertSMS app = start("en-US");
		open(1);
		assertSame(app.message.screen, current());
		assertEquals("Flood: Water is rising. Move to higher ground.", page());
	}

	@Test
	public void aboutAndHelpReturnToTheirScreen() throws Exception {
		AlertSMS app = start("en-US");
		press(app.aboutCommand);
		// About is opened from the list and Help from a message, so each Back checks that the page
		// returns to the screen it was opened from.
		assertTrue(page(), page().startsWith("About: Alert SMS\n"));
		press(app.backCommand);
		assertSame(app.mainScreen, current());
		open(0);
		press(app.helpCommand);
		assertTrue(page(), page().startsWith("Help: Select a message"));
		press(app.backCommand);
		assertSame(app.message.screen, current());
	}

	@Test
	public void textsFollowThePhonesLanguage() throws Exception {
		// The assertions show the lookup: About has a page for the full locale xx-YY, Help only
		// for the language xx, Exit has no translation and keeps its English label, and message
		// titles stay English.
		AlertSMS app = start("xx-YY");
		assertEquals("Apropos", app.aboutCommand.getLabel());
		assertEquals("Aide", app.helpCommand.getLabel());
		assertEquals("Exit", app.exitCommand.getLabel());
		press(app.aboutCommand);
		assertEquals("Apropos: about xx-YY", page());
		press(app.backCommand);
		press(app.helpCommand);
		assertEquals("Aide: help xx", page());
		assertEquals("Fire", app.mainScreen.getString(0));
	}

	@Test
	public void aPhoneWithoutALocaleShowsThePlainTexts() throws Exception {
		AlertSMS app = start(null);
		assertSame(app.mainScreen, current());
		assertEquals("About", app.aboutCommand.getLabel());
		press(app.aboutCommand);
		assertTrue(page(), page().startsWith("About: Alert SMS\n"));
	}

	@Test(expected = RecordStoreNotOpenException.class)
	public void exitEndsTheMIDlet() throws Exception {
		AlertSMS app = start("en-US");
		press(app.exitCommand);
		assertNotSame(app, MIDletBridge.getCurrentMIDlet());
		// destroyApp has closed the store, so this read must throw the RecordStoreNotOpenException
		// the test expects.
		app.recordStore.getNumRecords();
	}
}
