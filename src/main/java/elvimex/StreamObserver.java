/*
 * Callback interface whose single method reports that an observed stream changed.
 */
package elvimex;

public
interface
StreamObserver
	{
	abstract public void streamChanged();
	}
