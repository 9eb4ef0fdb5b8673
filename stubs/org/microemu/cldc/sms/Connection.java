// Stand-in for the phone's SMS network: MicroEmulator's Connector opens "sms://NUMBER" through this
// class. Each message sent is recorded as one line, number TAB text, in the file named by the
// system property sms.sent (sent-sms.txt when unset). A number that is not a phone number (digits,
// with an optional leading +) is refused at send, as the network would.
package org.microemu.cldc.sms;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.microemu.cldc.ClosedConnection;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class Connection implements ClosedConnection, MessageConnection {
	private String number;

	public javax.microedition.io.Connection open(String name) throws IOException {
		number = name.substring(name.indexOf("://") + 3);
		return this;
	}

	/**
	 * The type is ignored and a text message is always returned, whereas WMA gives a binary
	 * message for BINARY_MESSAGE and rejects unknown types.
	 */
	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message msg) throws IOException {
		if (!number.matches("\\+?[0-9]+")) {
			throw new IOException("invalid number: " + number);
		}
		try (Writer out = new FileWriter(System.getProperty("sms.sent", "sent-sms.txt"), true)) {
			out.write(number + "\t" + ((Text) msg).text + "\n");
		}
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		private String text;

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
