/*
 * Holds the server base path that requests are sent under.
 */
package jp.prirevia.umobile.ucall.net;

public class UcallClientConfiguration {
    public final String path;
    
    public UcallClientConfiguration(String path) {
        this.path = path;
    }
    
    /**
     * The "ucall.server" system property, when set, overrides the built-in default server.
     */
    public static UcallClientConfiguration defaultConfiguration() {
        return new UcallClientConfiguration(System.getProperty("ucall.server", "https://app.service.example/"));
    }
}
