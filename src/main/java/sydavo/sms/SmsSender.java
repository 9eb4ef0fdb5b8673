/*
 * Sends the current message's text as an SMS to each stored recipient on a background thread.
 * run() enumerates the message's records in the shared record store, matches each to a phone book
 * contact by name, type and index, and sends through a message connection to that contact's
 * number. A stopped flag shared with start() and stop() lets the loop end between records or
 * contacts. Records whose contact is gone are deleted, and failures show as alerts over the screen
 * that was current when sending began.
 */
package sydavo.sms;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {

	private AlertSMS app = null;
	private Thread t = null;
	/**
	 * True while no send pass is running; start() clears it and stop() or the end of run() sets
	 * it.
	 */
	private boolean stopped;

	public SmsSender(AlertSMS a) {
		app = a;
		stopped = true;
	}
		
	public final void start() {
		if (stopped == false) return;
		stopped = false;
		// If an earlier thread is still alive no new one starts; clearing the flag lets that
		// thread keep going.
		if ((t == null) || !t.isAlive()) {
			t = new Thread(this);
			t.start();
		}
		return;
	}

	/**
	 * Only requests a stop: run() checks the flag before each record and contact, so a send
	 * already under way finishes.
	 */
	public final void stop() {
		if (stopped) return;
		stopped = true;
		return;
	}

	public final void run() {
		if (stopped) return;
		int sent = 0;
		// Kept so each alert returns to this screen instead of to another alert.
		Displayable displayable = app.display.getCurrent();
		int contactCount = app.phoneBook.contacts.size();
		app.recordFilter.messageId = app.message.id;
		try {
			app.recordEnum = app.recordStore.enumerateRecords(app.recordFilter, app.recordComparator, false);
		} catch (RecordStoreNotOpenException rsnoe) {
			rsnoe.printStackTrace();
			return;
		}
nxtrec: 	for (int i=0; (i<app.recordEnum.numRecords()) && (stopped == false); ++i) {
			int id;
			byte[] data;
			try {
				id = app.recordEnum.nextRecordId();
				data = app.recordStore.getRecord(id);
			} catch (InvalidRecordIDException iride) {
				iride.printStackTrace();
				continue nxtrec;
			} catch (RecordStoreNotOpenException rsnoe) {
				rsnoe.printStackTrace();
				continue nxtrec;
			} catch (RecordStoreException rse) {
				rse.printStackTrace();
				continue nxtrec;
			}
			String r = new String(data);
			int sep = r.indexOf('\t') + 1;
			r = r.substring(sep);
			sep = r.indexOf('\t');
			String name = r.substring(0, sep);
			r = r.substring(sep + 1);
			sep = r.indexOf('\t');
			int recipientType = Integer.parseInt(r.substring(0, sep));
			int index = Integer.parseInt(r.substring(sep + 1));
			boolean ok = false;
nxtcon: 	for (int j=0; (j<contactCount) && (stopped == false); ++j) {
				Contact contact = (Contact) app.phoneBook.contacts.elementAt(j);
				if (contact.name.equals(name) && (contact.type == recipientType) && (contact.index == index)) {
					ok = true;
					MessageConnection mconn;
					TextMessage m;
					// Counted before the connection is tried, so a failed send still counts; the
					// "No Recipients" alert shows only when no record matched a contact.
					++sent;
					try {
						mconn = (MessageConnection) Connector.open("sms://"+ contact.number);
						m = (TextMessage) mconn.newMessage(MessageConnection.TEXT_MESSAGE);
						m.setPayloadText(app.message.text);
					} catch (Exception ioe) {
						ioe.printStackTrace();
						Alert alert = new Alert(
							app.message.title,
							(new StringBuffer()).append(contact.name).append("\n").append(contact.number).append("\n").append(app.texts.translate("Message Not Created")).append("\n").append(ioe.getMessage()).toString(),
							null,
							AlertType.WARNING
						);
						alert.setTimeout(3000);
						app.display.setCurrent(alert, displayable);
						// If the connection or message cannot be created, the send and close are
						// skipped for this contact.
						break nxtcon;
					}
					try {
						mconn.send(m);
					} catch (SecurityException se) {
						se.printStackTrace();
						Alert alert = new Alert(
							app.message.title,
							(new StringBuffer()).append(contact.name).append("\n").append(contact.number).append("\n").append(app.texts.translate("No Permission")).toString(),
							null,
							AlertType.WARNING
						);
						alert.setTimeout(3000);
						app.display.setCurrent(alert, displayable);
					} catch (InterruptedIOException ioie) {
						ioie.printStackTrace();
						Alert alert = new Alert(
							app.message.title,
							(new StringBuffer()).append(contact.name).append("\n").append(contact.number).append("\n").append(app.texts.translate("Message Interrupted")).append("\n").append(ioie.getMessage()).toString(),
							null,
							AlertType.WARNING
						);
						alert.setTimeout(3000);
						app.display.setCurrent(alert, displayable);
					} catch (IOException ioe) {
						ioe.printStackTrace();
						Alert alert = new Alert(
							app.message.title,
							(new StringBuffer()).append(contact.name).append("\n").append(contact.number).append("\n").append(app.texts.translate("Message Not Sent")).append("\n").append(ioe.getMessage()).toString(),
							null,
							AlertType.WARNING
						);
						alert.setTimeout(3000);
						app.display.setCurrent(alert, displayable);
					}
					try {
						mconn.close();
					} catch (Exception ioe) {
						ioe.printStackTrace();
					}
					break nxtcon;
				}
			}
			if (stopped) break nxtrec;
			// No contact matched, so the record points to a removed phone book entry and is
			// deleted.
			if (ok == false) {
				try {
					app.recordStore.deleteRecord(id);
				} catch (RecordStoreNotOpenException rsnoe) {
					rsnoe.printStackTrace();
				} catch (InvalidRecordIDException iride) {
					iride.printStackTrace();
				} catch (RecordStoreException rse) {
					rse.printStackTrace();
				}
			}
		}
		if (stopped) return;
		if (sent == 0) {
			Alert alert = new Alert(app.message.title, app.texts.translate("No Recipients"), null, AlertType.WARNING);
			alert.setTimeout(3000);
			app.display.setCurrent(alert, displayable);
		}
		// Marks the pass finished so the next start() can launch a new thread.
		stopped = true;
		return;
	}
}
