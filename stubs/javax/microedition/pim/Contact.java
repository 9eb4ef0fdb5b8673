// Stand-in for the phone's JSR-75 PIM API: the fields and attributes the MIDlet reads, with the
// specification's constant values.
package javax.microedition.pim;

public interface Contact extends PIMItem {
	int FORMATTED_NAME = 105;
	int TEL = 115;
	int ATTR_ASST = 1;
	int ATTR_AUTO = 2;
	int ATTR_FAX = 4;
	int ATTR_HOME = 8;
	int ATTR_MOBILE = 16;
	int ATTR_OTHER = 32;
	int ATTR_PAGER = 64;
	int ATTR_PREFERRED = 128;
	int ATTR_SMS = 256;
	int ATTR_WORK = 512;
}
