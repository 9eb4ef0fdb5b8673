/*
 * Builds one form for each message, holding its text and the commands that AlertSMS shares;
 * commandAction receives those commands, and show only makes the form current.
 */
package sydavo.sms;

import javax.microedition.lcdui.Form;

/**
 * One alert message: its id, title and text, and the screen that shows them with the commands
 * that act on it.
 */
public final class Message {

	private AlertSMS app = null;
	public int id;
	public String title;
	public String text;
	public Form screen;

	/**
	 * The app's commands must already exist, because addCommand rejects null; startApp creates
	 * them before it reads the messages.
	 */
	public Message(AlertSMS a, int i, String t, String x) {
		app = a;
		id = i;
		title = t;
		text = x;
		screen = new Form(title);
		screen.append(text);
		screen.addCommand(app.recipientsCommand);
		screen.addCommand(app.sendCommand);
		screen.addCommand(app.stopCommand);
		screen.addCommand(app.clearCommand);
		screen.addCommand(app.backCommand);
		screen.addCommand(app.aboutCommand);
		screen.addCommand(app.helpCommand);
		screen.setCommandListener(app);
	}

	public final void show() {
		app.display.setCurrent(screen);
	}

}
