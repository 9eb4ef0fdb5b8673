/*
 * Test harness that starts AlertSMS in MicroEmulator's headless launcher with a chosen locale, a
 * temporary address-book file and a temporary file for sent SMS, handed over through the system
 * properties that the stubs read. The static app field holds the last MIDlet started, and every
 * other helper reads it, so start must come first. Helpers act on the current screen as a user
 * would, and each one that changes it ends with settle so the next assertion sees the result.
 */
package sydavo.sms;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts AlertSMS in MicroEmulator without a window and works its screens as the phone's keys do.
 */
final class Phone {
	static AlertSMS app;
	static File sent;

	/**
	 * Starts the MIDlet in the given locale, or in none when null, with an address book of the
	 * given entries, or with none when null.
	 */
	static AlertSMS start(String locale, String... addressBook) throws Exception {
		if (locale == null) {
			// With the property cleared, the MIDlet runs without a locale, the case that
			// aPhoneWithoutALocaleShowsThePlainTexts checks.
			System.clearProperty("microedition.locale");
		} else {
			System.setProperty("microedition.locale", locale);
		}
		File book = File.createTempFile("contacts", ".txt");
		// createTempFile only reserves a unique name. The file is deleted at once, so with
		// addressBook null no file exists and reading it fails, leaving the book empty; an empty
		// array instead writes an empty file.
		book.delete();
		if (addressBook != null) {
			Files.write(book.toPath(), Arrays.asList(addressBook));
		}
		System.setProperty("pim.contacts", book.getPath());
		sent = File.createTempFile("sent", ".txt");
		// Deleted so that sms() reports nothing until the stub network appends the first line,
		// which creates the file again.
		sent.delete();
		System.setProperty("sms.sent", sent.getPath());
		// Record stores are kept in memory. The system class loader loads the MIDlet, so it shares
		// the test's classes, the stubs and Phone's static fields among them.
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", AlertSMS.class.getName()});
		app = (AlertSMS) MIDletBridge.getCurrentMIDlet();
		// Waits for startApp's setCurrent to take effect before the caller inspects the screen.
		settle();
		return app;
	}

	/**
	 * Waits until the running MIDlet's display has handled every event queued so far, screen
	 * changes among them.
	 */
	static void settle() throws InterruptedException {
		// Once another MIDlet or none is current, as after Exit, there is no display left to wait
		// for.
		if (MIDletBridge.getCurrentMIDlet() != app) {
			return;
		}
		CountDownLatch done = new CountDownLatch(1);
		// callSerially runs the runnable after the events already queued, so the countdown marks
		// them all as handled; the await fails the test after five seconds.
		app.display.callSerially(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	static Displayable current() {
		return app.display.getCurrent();
	}

	/** Presses a command that the current screen shows. */
	static void press(Command command) throws Exception {
		Displayable screen = current();
		// Reads MicroEmulator's private command list, so a test fails if it presses a command that
		// the screen does not show.
		assertTrue(command.getLabel(), ((Vector<?>) call(Displayable.class, "getCommands", screen)).contains(command));
		((CommandListener) call(Displayable.class, "getCommandListener", screen)).commandAction(command, screen);
		settle();
	}

	/** Selects a row of the main screen. */
	static void open(int row) throws Exception {
		app.mainScreen.setSelectedIndex(row, true);
		// An IMPLICIT list reports a chosen row as SELECT_COMMAND, which is delivered here the
		// same way.
		app.commandAction(List.SELECT_COMMAND, app.mainScreen);
		settle();
	}

	/** Types into the recipient selector's search field. */
	static void type(String text) throws Exception {
		Form form = (Form) current();
		TextField field = (TextField) form.get(0);
		field.setString(text);
		// setString alone does not notify the item state listener, since MIDP does so only for
		// user edits, so the form's private fire method is invoked as typing would do.
		Method fire = Form.class.getDeclaredMethod("fireItemStateListener", Item.class);
		fire.setAccessible(true);
		fire.invoke(form, field);
		settle();
	}

	/** The rows of the recipient selector, each as its label with a leading + when ticked. */
	static java.util.List<String> rows() {
		ChoiceGroup group = (ChoiceGroup) ((Form) current()).get(1);
		java.util.List<String> rows = new ArrayList<String>();
		for (int i = 0; i < group.size(); i++) {
			// Labels may hold line breaks, which become spaces so that assertions can name each
			// row on one line.
			rows.add((group.isSelected(i) ? "+" : "") + group.getString(i).replace('\n', ' '));
		}
		return rows;
	}

	static void tick(int row, boolean ticked) {
		((ChoiceGroup) ((Form) current()).get(1)).setSelectedIndex(row, ticked);
	}

	/** The text of the alert on show. */
	static String alert() {
		return ((Alert) current()).getString();
	}

	static void addRecords(String... records) throws Exception {
		for (String record : records) {
			app.recordStore.addRecord(record.getBytes(), 0, record.length());
		}
	}

	/** Every record in the store, in sorted order. */
	static java.util.List<String> records() throws Exception {
		java.util.List<String> records = new ArrayList<String>();
		// No filter or comparator; sorting afterwards as plain text makes the result independent
		// of store order, so "1\tAnn\t16\t2" comes before "1\tAnn\t8\t1".
		RecordEnumeration all = app.recordStore.enumerateRecords(null, null, false);
		while (all.hasNextElement()) {
			records.add(new String(all.nextRecord()));
		}
		Collections.sort(records);
		return records;
	}

	/** Presses Send on the current message and waits for the sending thread to end. */
	static void send() throws Exception {
		press(app.sendCommand);
		// t is SmsSender's private sending thread, null when none was started; the join waits at
		// most five seconds.
		Thread t = (Thread) get(get(app, "smsSender"), "t");
		if (t != null) {
			t.join(5000);
		}
		settle();
	}

	/** The SMS sent so far, one line each: number, tab, text. */
	static java.util.List<String> sms() throws Exception {
		return sent.exists() ? Files.readAllLines(sent.toPath()) : Collections.<String>emptyList();
	}

	static Object get(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static Object call(Class<?> type, String name, Object target) throws Exception {
		Method method = type.getDeclaredMethod(name);
		method.setAccessible(true);
		return method.invoke(target);
	}
}
