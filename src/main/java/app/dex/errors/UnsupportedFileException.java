package app.dex.errors;

public class UnsupportedFileException extends RuntimeException {
    public UnsupportedFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
