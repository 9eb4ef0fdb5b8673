/*
 * Looks up translated interface strings and localized text files from resources chosen by the
 * device locale. The constructor splits the locale into language and country and loads the
 * tab-separated string tables, country table last so its entries override the language table.
 * translate() falls back to the key itself, and readLocalized() tries the most specific text file
 * first.
 */
package sydavo.sms;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class TextResources 
{

	private Hashtable strings = new Hashtable();
	private String country;
	private String language;

	public TextResources() {
		// A locale "en-US" gives language "en" and country "US"; fewer than two characters leaves
		// both empty and loads no table.
		String s = System.getProperty("microedition.locale");
		if ((s == null) || (s.length() < 2)) {
			language = "";
			country = "";
			return;
		}
		this.language = s.substring(0, 2);
		this.loadStrings(language);
		if (s.length() < 5) {
			country = "";
		} else {
			this.country = s.substring(3, 5);
			this.loadStrings(language + "_" + country);
		}
	}

	/**
	 * A key missing from every loaded table is returned unchanged, so it doubles as the default
	 * text.
	 */
	public final String translate(String s) {
		String text = (String)strings.get(s);
		return (text == null) ? s : text;
	}

	/**
	 * For "Help" with locale "en-US" this tries Help_en_US.txt, then Help_en.txt, then Help.txt.
	 */
	public final String readLocalized(String filename) {
		String text;
		if (this.country != "") {
			text = this.readResource(filename + "_" + language + "_" + country);
			if (text != null) return text;
		}
		if (this.language != "") {
			text = this.readResource(filename + "_" + language);
			if (text != null) return text;
		}
		return this.readResource(filename);
	}
	
	/**
	 * Reads /Text_<code>.txt as UTF-8 lines of key, tab, value; carriage returns are dropped.
	 */
	private void loadStrings(String localeCode) {
		StringBuffer readBuffer = new StringBuffer();
		InputStream is = null;
		InputStreamReader isr = null;
		String key = "";
		String value = "";
		int data;

		try {
			is = this.getClass().getResourceAsStream("/Text_" + localeCode + ".txt");
			if (is == null) return;
			isr = new InputStreamReader(is, "UTF-8");

			while ((data = isr.read()) != -1) {
				switch (data) {
					case (9): // tab character separates key from value
						key = readBuffer.toString();
						readBuffer.delete(0, readBuffer.length());
						break;
					case (10): // line feed character ends each string
						value = readBuffer.toString();
						readBuffer.delete(0, readBuffer.length());
						// Pairs with an empty key or value are skipped, and a key already present
						// is replaced.
						if ((key.length() > 0) && (value.length() > 0)) {
							strings.remove(key);
							strings.put(key, value);
						}
						key = "";
						break;
					case (13): // carriage return character ignored
						break;
					default:
						readBuffer.append((char) data);
						break;
				}
			}
		} catch (IOException ioe) {
			;
		}
		try {
			if (isr != null) isr.close();
		} catch (IOException ioe) {
			;
		}
		try {
			if (is != null) is.close();
		} catch (IOException ioe) {
			;
		}
		return;
	}

	/**
	 * Returns the whole UTF-8 file as a string, or null if it is absent or a read fails.
	 */
	private String readResource(String filename) {
		InputStream is = null;
		InputStreamReader isr = null;
		StringBuffer sb = new StringBuffer();
		int data;
		try {
			is = this.getClass().getResourceAsStream("/" + filename + ".txt");
			if (is == null) return null;
			isr = new InputStreamReader(is, "UTF-8");
			while ((data = isr.read()) != -1) {
				sb.append((char) data);
			}
		} catch (IOException ioe) {
			sb = null;
		}
		try {
			if (isr != null) isr.close();
		} catch (IOException ioe) {
			;
		}
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException ioe) {
			;
		}
		return (sb == null) ? null : sb.toString();
	}

}
