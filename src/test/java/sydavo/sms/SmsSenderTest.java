/*
 * Tests sending the open message through the stub SMS network, which appends each SMS it sends to
 * the file that Phone.sms reads. Covered are one SMS for each recipient record of the message, an
 * alert for a refused number while the others still go out, the No Recipients alert, deletion of
 * records whose contact is gone, and Stop during a send.
 */
package sydavo.sms;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static sydavo.sms.Phone.addRecords;
import static sydavo.sms.Phone.alert;
import static sydavo.sms.Phone.open;
import static sydavo.sms.Phone.press;
import static sydavo.sms.Phone.records;
import static sydavo.sms.Phone.send;
import static sydavo.sms.Phone.sms;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class SmsSenderTest {

	private static final String FIRE = "Fire in the building. Leave now by the nearest exit.";

	/** Starts with a small address book, adds recipient records and opens the first message. */
	private static AlertSMS start(String... records) throws Exception {
		// Bob has +222 with Work bits at index 0 and 222-B with Home bits at index 1, which the
		// stub refuses because it is not all digits.
		AlertSMS app = Phone.start("en-US", "Ann\t16\t+111", "Bob\t512\t+222\t8\t222-B");
		addRecords(records);
		open(0);
		return app;
	}

	@Test
	public void sendSendsOneSmsToEachRecipient() throws Exception {
		// The record of message 2 is ignored, so only Ann and Bob's number at index 0 receive the
		// Fire text.
		start("1\tAnn\t16\t0", "1\tBob\t512\t0", "2\tBob\t8\t1");
		send();
		assertEquals(asList("+111\t" + FIRE, "+222\t" + FIRE), sms());
	}

	@Test
	public void refusedNumberAlertsAndTheOthersStillGetTheirSms() throws Exception {
		start("1\tBob\t8\t1", "1\tAnn\t16\t0");
		send();
		// The alert lists the contact's name and number, then Message Not Sent, then the message
		// of the IOException that the network threw.
		assertEquals("Bob\n222-B\nMessage Not Sent\ninvalid number: 222-B", alert());
		assertEquals(asList("+111\t" + FIRE), sms());
	}

	@Test
	public void noRecipientsAlerts() throws Exception {
		start("2\tAnn\t16\t0");
		send();
		assertEquals("No Recipients", alert());
		assertEquals(asList(), sms());
	}

	@Test
	public void recordOfAContactGoneFromTheAddressBookIsDeleted() throws Exception {
		// Zoe is not in the address book, and Bob's number at index 1 has bits 8, not 512, so both
		// records match no contact and are deleted.
		start("1\tAnn\t16\t0", "1\tZoe\t16\t0", "1\tBob\t512\t1");
		send();
		assertEquals(asList("1\tAnn\t16\t0"), records());
		assertEquals(asList("+111\t" + FIRE), sms());
	}

	/**
	 * Sends to Ann and Bob and presses Stop while the SMS to Ann waits at a network held by a
	 * pipe, which takes it when read. Every later SMS goes where Phone.sms reads.
	 */
	private static Thread stopWhileTheFirstSmsIsHeld(File network) throws Exception {
		AlertSMS app = start("1\tAnn\t16\t0", "1\tBob\t512\t0");
		// A named pipe makes the stub's FileWriter block on opening it until the test reads it;
		// this needs the mkfifo command.
		new ProcessBuilder("mkfifo", network.getPath()).start().waitFor();
		System.setProperty("sms.sent", network.getPath());
		press(app.sendCommand);
		Thread sender = (Thread) Phone.get(Phone.get(app, "smsSender"), "t");
		// Waits until the SMS to Ann opens the pipe, so it has read sms.sent before that changes.
		while (!Arrays.toString(sender.getStackTrace()).contains("FileOutputStream.open")) {
			Thread.sleep(10);
		}
		// Every later SMS goes to Phone.sent, while the SMS to Ann stays held at the pipe.
		System.setProperty("sms.sent", Phone.sent.getPath());
		press(app.stopCommand);
		return sender;
	}

	@Test(timeout = 10000)
	public void stopEndsASendUnderWay() throws Exception {
		File network = File.createTempFile("network", "");
		network.delete();
		Thread sender = stopWhileTheFirstSmsIsHeld(network);
		// Reading the pipe releases the SMS to Ann; after Stop the sender must end without sending
		// Bob's, so Phone.sms stays empty.
		assertEquals(asList("+111\t" + FIRE), Files.readAllLines(network.toPath()));
		sender.join();
		assertEquals(asList(), sms());
	}

	@Test(timeout = 10000)
	public void sendAfterStopCarriesOnTheSendUnderWay() throws Exception {
		File network = File.createTempFile("network", "");
		network.delete();
		Thread sender = stopWhileTheFirstSmsIsHeld(network);
		// Send pressed after Stop carries on the same run, so Bob's SMS still follows once Ann's
		// is released.
		press(Phone.app.sendCommand);
		assertEquals(asList("+111\t" + FIRE), Files.readAllLines(network.toPath()));
		sender.join();
		Thread.sleep(200);
		assertEquals(asList("+222\t" + FIRE), sms());
	}
}
