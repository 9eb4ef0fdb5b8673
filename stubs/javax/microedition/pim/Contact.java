// Stand-in for the phone's JSR-75 PIM API: the fields the MIDlet reads, with the specification's
// constant values.
package javax.microedition.pim;

public interface Contact extends PIMItem {
	int FORMATTED_NAME = 105;
	int TEL = 115;
}
