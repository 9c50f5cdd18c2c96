/*
 * Fetches the text behind a URL given at construction. getFile opens an HTTP or HTTPS connection,
 * chosen by the URL scheme, with an eight-second connect timeout, then reads url.getContent(). A
 * String result is returned as is, a stream or reader is read up to 10000 characters, and any
 * other content type is reported on standard output with null returned.
 */
package utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class Talker {
    String myurl;
    boolean isHttps;

    //======================================================================
    public Talker(String myurl) {
        this.myurl = myurl;
        // Only a lowercase "https:" prefix selects the HTTPS branch, since startsWith is
        // case-sensitive.
        isHttps = myurl.startsWith("https:");
    }

    //=======================================================================

    public String getFile() throws MalformedURLException, IOException {
        // Stays null when nothing is read or the content type is not handled, so callers must
        // check for null.
        String ret = null;
        URL url = new URL(myurl);
        if (isHttps) {
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setFollowRedirects(true);
            connection.getConnectTimeout();
            connection.setConnectTimeout(8000);
            connection.getHeaderFields();
        } else {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setFollowRedirects(true);
            connection.getConnectTimeout();
            connection.setConnectTimeout(8000);
            connection.getHeaderFields();
        }
        Object content = url.getContent();
        if (content instanceof String) {
            ret = (String) content;

        } else {
            if (content instanceof InputStream || content instanceof Reader) {
                BufferedReader in;
                if (content instanceof InputStream) {
                    in = new BufferedReader(new InputStreamReader((InputStream) content));
                } else if (content instanceof BufferedReader) {
                    in = (BufferedReader) content;
                } else {
                    in = new BufferedReader((Reader) content);
                }
                // At most 10000 characters are kept; a longer body is cut off at that point
                // without error.
                int BUF_SIZE = 10000;
                char[] data = new char[BUF_SIZE];
                int ch, i;
                // Reads one char at a time, and i ends as the count read: a 42-char body breaks at
                // ch == -1 with i = 42.
                for (i = 0; i != BUF_SIZE; i++) {
                    ch = in.read();
                    if (ch == -1) {
                        break;
                    }
                    data[i] = (char) ch;
                }
                // An empty body leaves ret null and only prints a message.
                if (i==0) {
                    System.out.println("Couldn't get any data from " + myurl);
                } else {
                    ret = new String(data, 0, i);
                }
                in.close();
                return ret;
            } else {
                // Any other content object is only reported by class name, and the method returns
                // null.
                System.out.println("Loaded data of type " + content.getClass().getName() + " from " + myurl);
            }
        }
        return ret;
    }
}
