/*
 * Checked exception that keeps the rejected guess value as its only state.
 */
package elvimex;

public class BadGuess extends Exception
{
  int guess;

  public BadGuess (int guess)
  {
    this.guess = guess;
  }
}
