/*
 * An unchecked exception that carries either a message or a wrapped cause; only code in its own
 * package can construct it.
 */
package io.syremex.files.json;

public class JsonWriterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    JsonWriterException(String message) {
        super(message);
    }

    JsonWriterException(Throwable cause) {
        super(cause);
    }

}
