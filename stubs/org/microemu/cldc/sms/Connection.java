/*
 * Billing stand-in for SMS: MicroEmulator's Connector opens "sms://..." through this class, and no
 * message leaves the machine. Every send is refused as unpaid (IOException), so purchases and
 * registration stay in force; only a test's own call to setPaid(true) lets sends through. The
 * address and text of the last send are kept for tests to read.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    private static boolean paid = false;
    public static String lastAddress = null;
    public static String lastText = null;
    private String address = null;

    public static void setPaid(boolean on) {
        paid = on;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        Connection connection = new Connection();
        connection.address = name.substring(name.indexOf("//") + 2);
        return connection;
    }

    /**
     * The type is ignored and a text message comes back for any type, whereas JSR-120 throws
     * IllegalArgumentException for an unknown type.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        lastAddress = this.address;
        lastText = ((Text) message).payload;
        if (!paid) {
            throw new IOException("SMS refused: unpaid (billing stand-in)");
        }
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String payload = null;

        public void setPayloadText(String text) {
            this.payload = text;
        }
    }
}
