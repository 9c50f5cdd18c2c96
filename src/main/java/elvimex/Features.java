/*
 * Static feature switches: histograms is fixed on, and the jython flag also serves as the
 * full-feature flag.
 */
package elvimex;

/** turn on/off features */
public class Features
{
	public static final boolean histograms = true;	// always on
	public static boolean jython = false;

	public static void set_full() { set_full(true); }
	/**
	 * Null checks let this run before the app or its menus exist; histograms stay visible whatever
	 * b is.
	 */
	public static void set_full(boolean b)
	{
		jython = b;
		if (ElviMex.app!=null && ElviMex.app.scriptsMenu!=null)
			ElviMex.app.scriptsMenu.setVisible(b);

		if (ElviMex.app!=null && ElviMex.app.graphMenu!=null && ElviMex.app.graphMenu.menuHistogram!=null)
			ElviMex.app.graphMenu.menuHistogram.setVisible(true);
	}
	public static boolean is_full() { return jython; }
}
