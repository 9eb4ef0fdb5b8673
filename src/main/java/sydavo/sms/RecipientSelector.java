/*
 * Shows the current message's contacts in a searchable multiple-choice form and stores the ticked
 * recipients as tab-separated records, one per contact, in the app's shared record store. open()
 * loads the existing records into the selected array, and refreshList() shows only the contacts
 * whose name starts with the search text. saveSelection() copies the ticks of the visible rows
 * back before each rebuild, so ticks on hidden contacts survive filtering. On OK,
 * commitSelection() deletes stale records and adds missing ones, reusing app.recordEnum, which
 * open() must have created first.
 */
package sydavo.sms;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecipientSelector implements CommandListener, ItemStateListener  {

	private AlertSMS app = null;
	/**
	 * One flag per contact, at the same position as in app.phoneBook.contacts; it holds the choice
	 * for every contact, shown or not.
	 */
	private boolean[] selected = null;
	private Form form = null;
	private ChoiceGroup contactList = null;
	private TextField searchField = null;
	/**
	 * Number of rows now in contactList; only the first visibleCount entries of visibleIndex are
	 * valid.
	 */
	private int visibleCount;
	private int contactCount;
	/**
	 * Maps a list row to its contact position: with contacts Ann, Bob, Anna and search "an", rows
	 * 0 and 1 map to 0 and 2.
	 */
	private int[] visibleIndex = null;

	public RecipientSelector(AlertSMS a) {
		app = a;
		
		// The contact count is fixed here and both arrays are sized once, so the phone book must
		// not change size while this selector is in use.
		contactCount = app.phoneBook.contacts.size();
		selected = new boolean[contactCount];
		visibleIndex = new int[contactCount];
		
		form = new Form("");
		searchField = new TextField(null, null, 20, TextField.NON_PREDICTIVE);
		form.append(searchField);
		contactList = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
		contactList.setFitPolicy(Choice.TEXT_WRAP_ON);
		form.append(contactList);
		form.addCommand(app.aboutCommand);
		form.addCommand(app.helpCommand);
		form.addCommand(app.selectAllCommand);
		form.addCommand(app.selectNoneCommand);
		form.addCommand(app.okCommand);
		form.addCommand(app.backCommand);
		form.setItemStateListener(this);
		form.setCommandListener(this);
	}
	
	public final void open() {
		// With no contacts there is nothing to pick, so a warning shows and the main screen
		// follows it.
		if (contactCount == 0) {
			Alert alert = new Alert(app.message.title, app.texts.translate("No Contacts"), null, AlertType.WARNING);
			alert.setTimeout(3000);
			app.display.setCurrent(alert, app.mainScreen);
			return;
		}
		for (int i=0; i<contactCount; ++i) {
			selected[i] = false;
		}
		// Limits the enumeration to the current message's records; app.recordEnum is kept, and
		// commitSelection() later resets it instead of opening a new one.
		app.recordFilter.messageId = app.message.id;
		try {
			app.recordEnum = app.recordStore.enumerateRecords(app.recordFilter, app.recordComparator, false);
		} catch (RecordStoreNotOpenException rsnoe) {
			rsnoe.printStackTrace();
			return;
		}
		for (int i=0; i<app.recordEnum.numRecords(); ++i) {
			byte[] data;
			try {
				data = app.recordEnum.nextRecord();
			} catch (InvalidRecordIDException iride) {
				iride.printStackTrace();
				continue;
			} catch (RecordStoreNotOpenException rsnoe) {
				rsnoe.printStackTrace();
				continue;
			} catch (RecordStoreException rse) {
				rse.printStackTrace();
				continue;
			}
			// record layout: message id, name, type and index, separated by tabs
			String r = new String(data);
			// For a record "7\tAnn\t3\t0", the id field is skipped, then name "Ann", type 3 and
			// index 0 are cut out at each tab.
			int sep = r.indexOf('\t') + 1;
			r = r.substring(sep);
			sep = r.indexOf('\t');
			String name = r.substring(0, sep);
			r = r.substring(sep + 1);
			sep = r.indexOf('\t');
			int recipientType = Integer.parseInt(r.substring(0, sep));
			int index = Integer.parseInt(r.substring(sep + 1));
			// A record counts only if name, type and index all match a contact; a record for a
			// contact no longer present ticks nothing.
			for (int j=0; j<contactCount; ++j) {
				Contact contact = (Contact)app.phoneBook.contacts.elementAt(j);
				if (contact.name.equals(name) && contact.type == recipientType && contact.index == index) {
					selected[j] = true;
					break;
				}
			}
		}
		form.setTitle(app.message.title);
		// Clearing the search makes refreshList() show every contact.
		searchField.setString("");
		this.refreshList();
		app.display.setCurrent(form);
	}
	
	/**
	 * Deletes every record stored for the current message, leaving app.recordEnum pointing at the
	 * finished enumeration.
	 */
	public final void deleteAllRecords() {
		app.recordFilter.messageId = app.message.id;
		try {
			app.recordEnum = app.recordStore.enumerateRecords(app.recordFilter, app.recordComparator, false);
		} catch (RecordStoreNotOpenException rsnoe) {
			rsnoe.printStackTrace();
			return;
		}
		for (int i=0; i<app.recordEnum.numRecords(); ++i) {
			int id;
			try {
				id = app.recordEnum.nextRecordId();
			} catch (InvalidRecordIDException iride) {
				iride.printStackTrace();
				continue;
			}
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

	public final void itemStateChanged(Item item) {
		if (item.equals(searchField)) {
			// The ticks of the old rows are saved before refreshList() clears the list, or changes
			// made under the previous filter would be lost.
			this.saveSelection();
			this.refreshList();
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == app.aboutCommand) {
			app.showPage("About");
		} else if (command == app.helpCommand) {
			app.showPage("Help");
		} else if (command == app.backCommand) {
			app.message.show();
		} else if (command == app.okCommand) {
			this.commitSelection();
		} else if (command == app.selectAllCommand) {
			// Ticks every contact, hidden ones included, then mirrors that on the visible rows.
			for (int i=0; i<contactCount; ++i) {
				selected[i] = true;
			}
			for (int i=0; i<visibleCount; ++i) {
				contactList.setSelectedIndex(i, true);
			}
		} else if (command == app.selectNoneCommand) {
			for (int i=0; i<contactCount; ++i) {
				selected[i] = false;
			}
			for (int i=0; i<visibleCount; ++i) {
				contactList.setSelectedIndex(i, false);
			}
		}
	}

	private void refreshList() {
		contactList.deleteAll();
		visibleCount = 0;
		// Case-insensitive prefix match; an empty search matches every name.
		String s = searchField.getString().toUpperCase();
		for (int i=0; i<contactCount; ++i) {
			Contact contact = (Contact)app.phoneBook.contacts.elementAt(i);
			if (contact.name.toUpperCase().startsWith(s)) {
				visibleIndex[visibleCount] = i;
				// ATTR_OTHER, and any type not listed here, gets no label after the name.
				contactList.append(
					(new StringBuffer()).append(contact.name).append("\n").append((contact.type == javax.microedition.pim.Contact.ATTR_ASST) ? app.texts.translate("(Assistant)") : (contact.type == javax.microedition.pim.Contact.ATTR_AUTO) ? app.texts.translate("(Vehicle)") : (contact.type == javax.microedition.pim.Contact.ATTR_FAX) ? app.texts.translate("(Fax)") : (contact.type == javax.microedition.pim.Contact.ATTR_HOME) ? app.texts.translate("(Home)") : (contact.type == javax.microedition.pim.Contact.ATTR_MOBILE) ? app.texts.translate("(Mobile)") : (contact.type == javax.microedition.pim.Contact.ATTR_OTHER) ? "" : (contact.type == javax.microedition.pim.Contact.ATTR_PAGER) ? app.texts.translate("(Pager)") : (contact.type == javax.microedition.pim.Contact.ATTR_PREFERRED) ? app.texts.translate("(Preferred)") : (contact.type == javax.microedition.pim.Contact.ATTR_SMS) ? app.texts.translate("(SMS)") : (contact.type == javax.microedition.pim.Contact.ATTR_WORK) ? app.texts.translate("(Work)") : "").toString(), null
				);
				// The row takes its tick from the stored flag, so a contact keeps its choice
				// across filter changes.
				contactList.setSelectedIndex(visibleCount, selected[i]);
				visibleCount++;
			}
		}
	}

	private void saveSelection() {
		for (int i = 0; i < visibleCount; ++i) {
			// Only visible rows are copied; hidden contacts keep their earlier flag.
			selected[visibleIndex[i]] = contactList.isSelected(i);
		}
	}

	private boolean commitSelection() {
		// Picks up ticks made since the last filter change before comparing with the stored
		// records.
		this.saveSelection();
		boolean deleted = false;
		// Relies on app.recordEnum set up by open() for this message.
		app.recordEnum.reset();
		for (int i=0; i<app.recordEnum.numRecords(); ++i) {
			boolean exists = false;
			int id;
			byte[] data;
			try {
				id = app.recordEnum.nextRecordId();
				data = app.recordStore.getRecord(id);
			} catch (InvalidRecordIDException iride) {
				iride.printStackTrace();
				continue;
			} catch (RecordStoreNotOpenException rsnoe) {
				rsnoe.printStackTrace();
				continue;
			} catch (RecordStoreException rse) {
				rse.printStackTrace();
				continue;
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
			for (int j = 0; j < contactCount; ++j) {
				Contact contact = (Contact) app.phoneBook.contacts.elementAt(j);
				if (contact.name.equals(name) && contact.type == recipientType && contact.index == index) {
					// A record is kept only if its contact exists and is still ticked; an
					// unmatched record leaves exists false and is deleted.
					exists = selected[j];
					break;
				}
			}
			if (!exists) {
				try {
					app.recordStore.deleteRecord(id);
					deleted = true;
				} catch (RecordStoreNotOpenException rsnoe) {
					rsnoe.printStackTrace();
					continue;
				} catch (InvalidRecordIDException iride) {
					iride.printStackTrace();
					continue;
				} catch (RecordStoreException rse) {
					rse.printStackTrace();
					continue;
				}
			}
		}
		if (deleted) {
			// Rebuilt after deletions so the second pass does not visit deleted record ids.
			app.recordEnum.rebuild();
		}
		int selectedCount = 0;
		boolean notSaved = false;
		for (int i = 0; i < contactCount; ++i) {
			if (selected[i] == true) {
				selectedCount++;
				Contact contact = (Contact)app.phoneBook.contacts.elementAt(i);
				boolean exists = false;
				// Each ticked contact gets a fresh scan of the remaining records.
				app.recordEnum.reset();
				for (int j=0; j<app.recordEnum.numRecords(); ++j) {
					byte[] data;
					try {
						data = app.recordEnum.nextRecord();
					} catch (InvalidRecordIDException iride) {
						iride.printStackTrace();
						continue;
					} catch (RecordStoreNotOpenException rsnoe) {
						rsnoe.printStackTrace();
						continue;
					} catch (RecordStoreException rse) {
						rse.printStackTrace();
						continue;
					}
					String r = new String(data);
					int sep = r.indexOf('\t') + 1;
					r = r.substring(sep);
					sep = r.indexOf('\t');
					String name = r.substring(0, sep);
					// The early break assumes the enumeration is ordered by name, then type, then
					// index: a larger name, type or index means no match can follow.
					int compare = name.compareTo(contact.name);
					if (compare < 0) {
						continue;
					} else if (compare > 0) {
						break;
					}
					r = r.substring(sep + 1);
					sep = r.indexOf('\t');
					int recipientType = Integer.parseInt(r.substring(0, sep));
					if (recipientType < contact.type) {
						continue;
					} else if (recipientType > contact.type) {
						break;
					}
					int index = Integer.parseInt(r.substring(sep + 1));
					if (index < contact.index) {
						continue;
					} else if (index > contact.index) {
						break;
					}
					exists = true;
				}
				if (!exists) {
					// Written in the same layout the parsers read: message id, name, type and
					// index, tab-separated.
					byte[] data = (new StringBuffer())
						.append(app.message.id).append("\t")
						.append(contact.name).append("\t")
						.append(contact.type).append("\t")
						.append(contact.index)
						.toString().getBytes();
					try {
						app.recordStore.addRecord(data, 0, data.length);
					} catch (RecordStoreNotOpenException rsnoe) {
						rsnoe.printStackTrace();
						notSaved = true;
						continue;
					} catch (RecordStoreFullException rsfe) {
						rsfe.printStackTrace();
						notSaved = true;
						continue;
					} catch (RecordStoreException rse) {
						rse.printStackTrace();
						notSaved = true;
						continue;
					}
				}
			}
		}
		// With nothing ticked, the first pass has already deleted this message's records, and the
		// user is returned to the message screen with a warning, as when a record could not be added.
		if ((selectedCount > 0) && !notSaved) {
			app.message.show();
		} else {
			Alert alert = new Alert(app.message.title, app.texts.translate(notSaved ? "Recipients Not Saved" : "No Recipients"), null, AlertType.WARNING);
			alert.setTimeout(3000);
			app.display.setCurrent(alert, app.message.screen);
		}
		// Always true; the outcome is reported only through the screen shown.
		return true;
	}

}
