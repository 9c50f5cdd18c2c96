package utils;

/**
 * Use this class as follows to show a splash window for a certain time while you initialize your application.
 *
 * <i>Splash splash = new Splash("/drave.jpg", 3000); // 3000 - 3 second delay.</i>
 */
public class Splash {

    /**
     * The splash appears on construction, and waitTime is passed to whichever splash window is
     * used.
     */
    public Splash(String iconName, int waitTime) {
        if (SplashTransparent.translucencySupported()) {
            new SplashTransparent(iconName, waitTime);
        } else //If translucent windows aren't supported, show an opaque splash screen.
        {
            new SplashScreen(iconName, null, waitTime);
        }
    }
}
