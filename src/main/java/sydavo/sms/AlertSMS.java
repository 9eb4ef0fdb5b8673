/*
 * Runs the alert-message MIDlet: startApp builds the texts, commands, address book, recipient
 * store and message list once, then shows the list. Every screen, the message forms included,
 * reports its commands to commandAction, which either switches screens or hands the work to the
 * RecipientSelector and SmsSender. Each Message adds the shared commands to its form when it is
 * built, so the commands must exist before the messages are read. destroyApp stops any send and
 * closes the record store.
 */
package sydavo.sms;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * The MIDlet: lists the alert messages, shows the screen of the one selected and hands its
 * commands to the RecipientSelector and the SmsSender.
 */
public final class AlertSMS extends MIDlet implements CommandListener {

	public Display display = null;
	public TextResources texts = null;
	public PhoneBook phoneBook = null;
	public Message message = null;
	public List mainScreen = null;
	public RecordStore recordStore = null;
	public RecordEnumeration recordEnum = null;
	public RecipientFilter recordFilter = null;
	public RecipientComparator recordComparator = null;
	public Command aboutCommand;
	public Command helpCommand;
	public Command selectAllCommand;
	public Command selectNoneCommand;
	public Command okCommand;
	public Command backCommand;
	public Command exitCommand;
	public Command recipientsCommand;
	public Command sendCommand;
	public Command stopCommand;
	public Command clearCommand;
	private Vector messages = new Vector();
	private RecipientSelector recipientSelector = null;
	private SmsSender smsSender = null;
	private Form page = null;
	private Displayable pageReturn = null;

	protected final void startApp() {
		// The system calls startApp again when the MIDlet resumes after pauseApp, so a display
		// already set means the setup is done and must not be rebuilt.
		if (display != null) return;
		display = Display.getDisplay(this);
		texts = new TextResources();
		// Lower priority numbers rank higher, so About (8) and Help (9) rank below the other
		// commands.
		aboutCommand = new Command(texts.translate("About"), Command.HELP, 8);
		helpCommand = new Command(texts.translate("Help"), Command.HELP, 9);
		selectAllCommand = new Command(texts.translate("Select All"), Command.SCREEN, 2);
		selectNoneCommand = new Command(texts.translate("Select None"), Command.SCREEN, 3);
		okCommand = new Command(texts.translate("OK"), Command.OK, 1);
		backCommand = new Command(texts.translate("Back"), Command.BACK, 1);
		exitCommand = new Command(texts.translate("Exit"), Command.EXIT, 1);
		recipientsCommand = new Command(texts.translate("Recipients"), Command.SCREEN, 1);
		sendCommand = new Command(texts.translate("Send"), Command.SCREEN, 2);
		stopCommand = new Command(texts.translate("Stop"), Command.STOP, 3);
		clearCommand = new Command(texts.translate("Clear"), Command.SCREEN, 4);
		phoneBook = new PhoneBook();
		recordFilter = new RecipientFilter();
		recordComparator = new RecipientComparator();
		try {
			// Creates the store on first run; when opening fails, the error is only printed and
			// recordStore stays null.
			recordStore = RecordStore.openRecordStore("Recipients", true);
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		}
		mainScreen = new List(texts.translate("Alert SMS"), List.IMPLICIT);
		// One message a line, title and text separated by a tab; its id is its line number.
		String s = texts.readLocalized("Messages");
		// For "Fire\tLeave\nFlood\tRise", end is 10 and sep 4, giving title "Fire" and text
		// "Leave"; start becomes 11, and the last line, with no newline, ends at the string's
		// length. A trailing newline ends the loop without an empty message.
		for (int start=0, end; start<s.length(); start=end+1) {
			end = s.indexOf('\n', start);
			if (end < 0) end = s.length();
			int sep = s.indexOf('\t', start);
			// Ids count from 1, so row i of mainScreen holds message id i + 1, the id that
			// recipient records begin with.
			Message m = new Message(this, messages.size() + 1, s.substring(start, sep), s.substring(sep + 1, end));
			messages.addElement(m);
			mainScreen.append(m.title, null);
		}
		mainScreen.addCommand(exitCommand);
		mainScreen.addCommand(aboutCommand);
		mainScreen.addCommand(helpCommand);
		mainScreen.setCommandListener(this);
		recipientSelector = new RecipientSelector(this);
		smsSender = new SmsSender(this);
		display.setCurrent(mainScreen);
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
		smsSender.stop();
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreNotOpenException rsnoe) {
			rsnoe.printStackTrace();
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		}
	}

	/**
	 * Shows the text file of the given name, in the phone's language where a translation exists,
	 * until Back returns to the screen that was current.
	 */
	public final void showPage(String name) {
		// Kept so that Back returns there: Help opened from a message returns to that message, and
		// About opened from the list returns to the list.
		pageReturn = display.getCurrent();
		page = new Form(texts.translate(name));
		page.append(texts.readLocalized(name));
		page.addCommand(backCommand);
		page.setCommandListener(this);
		display.setCurrent(page);
	}

	public final void commandAction(Command command, Displayable displayable) {
		// The list rows and the messages vector were filled in the same order, so the selected row
		// indexes the message directly.
		if (command == List.SELECT_COMMAND) {
			message = (Message)messages.elementAt(mainScreen.getSelectedIndex());
			message.show();
		} else if (command == exitCommand) {
			// After notifyDestroyed the system does not call destroyApp, so the MIDlet calls it
			// first to stop sending and close the store.
			this.destroyApp(true);
			this.notifyDestroyed();
		} else if (command == aboutCommand) {
			this.showPage("About");
		} else if (command == helpCommand) {
			this.showPage("Help");
		} else if (command == backCommand) {
			// Back on an About or Help page goes to the remembered screen; from any other screen
			// that reports it here, such as a message form, it goes to the list.
			display.setCurrent((displayable == page) ? pageReturn : mainScreen);
		} else if (command == recipientsCommand) {
			recipientSelector.open();
		} else if (command == sendCommand) {
			smsSender.start();
		} else if (command == stopCommand) {
			smsSender.stop();
		} else if (command == clearCommand) {
			recipientSelector.deleteAllRecords();
		}
	}

}
