package app.websocket.error;

/**
 * Carries a message describing the lost connection; falls back to a default text when none is given.
 */
public class WebSocketConnectionLostException extends WebSocketException {
    /**
     * The text is kept here rather than passed to super().
     */
    public final String mMessage;

    public WebSocketConnectionLostException(String message) {
        super();
        // A null message is replaced by a fixed default, so mMessage is never null after
        // construction.
        if(message == null){
            mMessage = "WebSockets connection lost";
        }else {
            mMessage = message;
        }
    }
}
