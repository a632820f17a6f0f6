/*
 * Stand-in for JSR-120 (Wireless Messaging), which no registry serves: only what the game calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
