package graph;

/*

 Exception for EPS-related errors.
 */

class EpsException extends Exception
{
  /**
   * Carries only a message; there is no cause argument.
   */
  public EpsException(String message)
  {
    super(message);
  }
}
