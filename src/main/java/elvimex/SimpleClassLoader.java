package elvimex;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads Script plugin classes from a list of jars.
 */
public class SimpleClassLoader extends URLClassLoader {

    public SimpleClassLoader(URL[] jars) {
        // With this class's loader as parent, plugin classes can see the application's classes.
        super(jars, SimpleClassLoader.class.getClassLoader());
    }
}
