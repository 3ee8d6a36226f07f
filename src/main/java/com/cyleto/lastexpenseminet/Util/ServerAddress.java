/*
 * Builds server addresses, optionally moving them to another scheme and host.
 */
package com.cyleto.lastexpenseminet.Util;

/**
 * The server setting: the Java system property lastexpense.server (for example
 * http://localhost:8080) replaces the scheme and host of a server address. Without it the
 * address stays as written.
 */
public final class ServerAddress {

    private static final String SCRIPTS = "https://collaboration.example/api/LastExpense/";

    private ServerAddress() {}

    public static String of(String url) {
        String server = System.getProperty("lastexpense.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // Keeps everything from the first slash after "://". For example, with the property set to
        // a scheme and host and a url whose path is /api/LastExpense/login.php, the result is that
        // scheme and host followed by /api/LastExpense/login.php. The url must have a path after
        // its host, or substring throws.
        return server + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }

    /** The address of one of the app's server scripts, such as "login". */
    public static String script(String name) {
        // The name gets ".php" appended under the scripts base, then passes through of.
        return of(SCRIPTS + name + ".php");
    }
}
