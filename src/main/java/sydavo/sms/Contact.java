/*
 * A plain holder filled by PhoneBook; index counts from 0 among the entry's TEL values, and type
 * holds that value's attribute bits.
 */
package sydavo.sms;

/**
 * One telephone number of an address-book entry: the entry's name, the number's attribute bits
 * (its type), its position among the entry's numbers and the number itself.
 */
public final class Contact {

	public String name;
	public int type;
	public int index;
	public String number;

	public Contact(String n, int t, int i, String nr) {
		name = n;
		type = t;
		index = i;
		number = nr;
	}

}
