/*
 * Contract for code that runs against a given document.
 */
package elvimex;

public interface Script
{
	public void run(Document doc);
}
