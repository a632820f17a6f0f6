package mtime.game;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one SMS, the game's billing path, and reports the outcome in smsStatus: -1 while
 * sending, 0 when the send returned, 1 on any failure. Address and text are promptText and
 * hintText as they stand when the thread is made.
 */
final class SmsSendThread extends Thread {
    private final GameView canvas;
    private final String address;
    private final String text;

    SmsSendThread(GameView gv) {
        this.canvas = gv;
        // Both are copied here, so a later change to promptText or hintText does not alter a send
        // already made.
        this.address = gv.promptText;
        this.text = gv.hintText;
    }

    public final void run() {
        // -1 is set before the connection opens and stays until one of the two outcomes below
        // replaces it.
        this.canvas.smsStatus = -1;
        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + this.address);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(this.text);
            connection.send(message);
            connection.close();
            this.canvas.smsStatus = 0;
        } catch (Exception e) {
            e.printStackTrace();
            this.canvas.smsStatus = 1;
        }
    }
}
