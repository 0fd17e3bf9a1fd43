/*
 * Carries a server error code along with the error message from an API response.
 */
package jp.prirevia.umobile.ucall.net;

public class APIErrorException extends Exception {
    public String errorCode;

    public APIErrorException(String errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
    }
}
