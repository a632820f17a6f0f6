/*
 * Stand-in for JSR-120 (Wireless Messaging), which no registry serves: only what the game calls.
 * See stubs/org/microemu/cldc/sms/Connection.java for the billing stand-in behind it.
 */
package javax.wireless.messaging;

public interface Message {
}
