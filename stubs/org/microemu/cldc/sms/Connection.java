/*
 * Stand-in for the operator's SMS billing gateway. MicroEmulator opens "sms://" addresses
 * through this class. It makes text messages and answers every send as unpaid (an IOException),
 * unless a test's own call to setAccepting(true) has told it to accept. No start command, setting
 * or class of the game sets it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    private static boolean accepting;

    private String address;

    /** For tests only: whether the gateway takes the next purchases as paid. */
    public static void setAccepting(boolean accept) {
        accepting = accept;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        if (!name.startsWith("sms://") || name.length() == "sms://".length())
            throw new IllegalArgumentException("no number in " + name);
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type))
            throw new IllegalArgumentException("only text messages: " + type);
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (address == null)
            throw new IOException("connection closed");
        if (!(message instanceof Text) || ((Text) message).payload == null)
            throw new IllegalArgumentException("a text message with its text");
        if (!accepting)
            throw new IOException("purchase refused: not paid");
    }

    public void close() {
        address = null;
    }

    static class Text implements TextMessage {

        String payload;

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
