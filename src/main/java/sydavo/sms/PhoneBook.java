/*
 * Flattens the phone's contact list into one Contact for each telephone number, in the order the
 * list returns entries and numbers, so an entry with three numbers yields three Contacts that
 * share its name. A PIMException or SecurityException (access denied) is only printed, and the
 * contacts gathered until then remain.
 */
package sydavo.sms;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

/**
 * Reads the phone's address book once, keeping one Contact for each telephone number of each
 * entry. When the address book cannot be opened, the book stays empty.
 */
public final class PhoneBook {

	public Vector contacts = new Vector();

	public PhoneBook() {
		try {
			PIMList list = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
			Enumeration items = list.items();
			while (items.hasMoreElements()) {
				PIMItem item = (PIMItem)items.nextElement();
				String name = item.getString(javax.microedition.pim.Contact.FORMATTED_NAME, 0);
				for (int i=0; i<item.countValues(javax.microedition.pim.Contact.TEL); ++i) {
					// i, the number's position within the entry, is stored as the Contact's index,
					// which recipient records keep to tell apart numbers of the same name and
					// type.
					contacts.addElement(new Contact(name, item.getAttributes(javax.microedition.pim.Contact.TEL, i), i, item.getString(javax.microedition.pim.Contact.TEL, i)));
				}
			}
			list.close();
		} catch (PIMException pe) {
			pe.printStackTrace();
		} catch (SecurityException se) {
			se.printStackTrace();
		}
	}

}
