// Stand-in for the phone's address book behind the PIM API. It reads the text file named by the
// system property pim.contacts, one entry a line: the name, then for each telephone number its
// JSR-75 attribute bits and the number, all separated by tabs. No file, no address book.
package phone;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMList;

public final class AddressBook extends PIM implements PIMList {
	private final Vector<Contact> entries = new Vector<Contact>();

	public PIMList openPIMList(int pimListType, int mode) throws PIMException {
		String file = System.getProperty("pim.contacts");
		if (pimListType != CONTACT_LIST || file == null) {
			throw new PIMException("no address book");
		}
		try {
			for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
				if (!line.isEmpty()) {
					entries.add(new Entry(line.split("\t")));
				}
			}
		} catch (IOException e) {
			throw new PIMException("address book unreadable: " + e);
		}
		return this;
	}

	public Enumeration items() {
		return entries.elements();
	}

	public void close() {
	}

	private static final class Entry implements Contact {
		private final String[] fields;

		Entry(String[] fields) {
			this.fields = fields;
		}

		public int countValues(int field) {
			return (field == TEL) ? (fields.length - 1) / 2 : (field == FORMATTED_NAME) ? 1 : 0;
		}

		public String getString(int field, int index) {
			return (field == TEL) ? fields[2 + 2 * index] : fields[0];
		}

		/**
		 * The field is ignored and the telephone attributes are returned for any field, whereas a
		 * JSR-75 item returns the attributes of the field asked for.
		 */
		public int getAttributes(int field, int index) {
			return Integer.parseInt(fields[1 + 2 * index]);
		}
	}
}
