// Stand-in for the phone's JSR-75 PIM API: the members the MIDlet calls, with the specification's
// constant values. Behind it stands phone.AddressBook, read from a plain text file.
package javax.microedition.pim;

public abstract class PIM {
	public static final int CONTACT_LIST = 1;
	public static final int READ_ONLY = 1;

	public static PIM getInstance() {
		return new phone.AddressBook();
	}

	public abstract PIMList openPIMList(int pimListType, int mode) throws PIMException;
}
