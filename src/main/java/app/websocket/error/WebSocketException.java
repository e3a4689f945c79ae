/*
 * Checked exception type that the WebSocket errors extend, created with or without a message.
 */
package app.websocket.error;

/**
 * Base of the WebSocket errors.
 */
public class WebSocketException extends Exception {

    public WebSocketException() {
        super();
    }

    public WebSocketException(String message) {
        super(message);
    }
}
