/*
 * Sends one SMS through the wireless messaging API and reports the outcome in static flags.
 * Callers call send to store the number and text, then run it; run sets success or error.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text message on its own thread. The game polls isSuccess and isError while the
 * sending screen shows.
 */
public final class SmsSender implements Runnable {

    private static SmsSender instance;
    private static boolean sending;
    private static boolean success;
    private static boolean error;

    private String number;
    private String text;

    /**
     * Created lazily on the first call, so a later send replaces the stored message.
     */
    public static SmsSender getInstance() {
        if (instance == null)
            instance = new SmsSender();
        return instance;
    }

    public static boolean isSending() {
        return sending;
    }

    public static void setSending(boolean value) {
        sending = value;
    }

    public static boolean isSuccess() {
        return success;
    }

    public static boolean isError() {
        return error;
    }

    /**
     * Remembers the message for run and clears the last result.
     */
    public void send(String number, String text) {
        this.number = number;
        this.text = text;
        // Both flags start false, so a poll before run finishes sees neither result.
        success = false;
        error = false;
    }

    public void run() {
        MessageConnection connection = null;
        try {
            // Any failure from here through send, including the casts, sets error instead of
            // success.
            connection = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            success = true;
        } catch (Throwable t) {
            error = true;
        }
        // Close runs after either outcome, and its own exceptions are dropped so they cannot
        // change the result.
        try {
            if (connection != null)
                connection.close();
        } catch (Exception e) {
        }
    }
}
