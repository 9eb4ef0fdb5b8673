// Stand-in for the phone's JSR-75 PIM API: the members the MIDlet calls.
package javax.microedition.pim;

public interface PIMItem {
	int countValues(int field);

	String getString(int field, int index);

	int getAttributes(int field, int index);
}
