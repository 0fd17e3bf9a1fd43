/*
 * Unchecked exception that carries an HTTP status code in a public field.
 */
package jp.prirevia.umobile.ucall.net;

public class InvalidHttpStatusCodeException extends RuntimeException {
    public int statusCode;

    public InvalidHttpStatusCodeException(int statusCode) {
        this.statusCode = statusCode;
    }
}
