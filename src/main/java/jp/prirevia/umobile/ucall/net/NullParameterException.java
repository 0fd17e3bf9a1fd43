/*
 * Checked exception ResponseResolver reports when a response contains a JSON null.
 */
package jp.prirevia.umobile.ucall.net;

public class NullParameterException extends Exception {}
