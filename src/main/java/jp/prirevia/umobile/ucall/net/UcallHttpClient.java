/*
 * Sends one form-encoded POST per execute call and reports the outcome through a ResponseResolver.
 * addParam collects name/value pairs in a builder that is read only when the background task runs,
 * so every param must be added before execute. The background step returns either the body string
 * or an exception as a single Object. onPostExecute runs on the main thread and tells the two
 * apart by type.
 */
package jp.prirevia.umobile.ucall.net;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import jp.prirevia.umobile.ucall.net.resolver.ResponseResolver;

/**
 * Posts the added params as a form to config.path + api in the background. On the main thread the
 * resolver gets the body of a 200 response, or the failure.
 */
public class UcallHttpClient {
    final UcallClientConfiguration config;
    final ResponseResolver resolver;
    /**
     * Used only for its query encoding: just the encoded query part of the built Uri is ever sent.
     */
    final Uri.Builder params = new Uri.Builder();

    public UcallHttpClient(UcallClientConfiguration config, ResponseResolver resolver) {
        this.config = config;
        this.resolver = resolver;
    }

    public void addParam(String name, String value) {
        params.appendQueryParameter(name, value);
    }

    public void execute(final String api) {
        AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    // Joined by plain concatenation, so config.path must end where api begins,
                    // e.g. with the trailing slash the tests give it.
                    HttpURLConnection connection = (HttpURLConnection) new URL(config.path + api).openConnection();
                    // setDoOutput makes HttpURLConnection send a POST, with the bytes written
                    // below as its body.
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(params.build().getEncodedQuery().getBytes("UTF-8"));
                    out.close();
                    int statusCode = connection.getResponseCode();
                    if (statusCode != HttpURLConnection.HTTP_OK) {
                        // Any answer other than 200 is reported as a failure that carries its
                        // code, and the body is not read.
                        return new InvalidHttpStatusCodeException(statusCode);
                    }
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole stream as one token; an empty body yields no token, which is why
                    // hasNext is checked.
                    Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                    String body = scanner.hasNext() ? scanner.next() : "";
                    scanner.close();
                    return body;
                } catch (IOException e) {
                    // Failures come back as values instead of being thrown, so the main-thread
                    // step can pass them to the resolver.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // Anything that is not an Exception is the body string from doInBackground.
                if (result instanceof Exception) {
                    resolver.onFailed((Exception) result);
                } else {
                    resolver.onSucceeded((String) result);
                }
            }
        };
        task.execute();
    }
}
