// Stand-in for the phone's Wireless Messaging API (JSR-120): the members the MIDlet calls.
package javax.wireless.messaging;

public interface Message {
}
