/*
 * Callback that evaluates a function at named parameter values, or signals stop.
 */
package utils.math;

import java.util.Hashtable;

public interface MinimizeCaller{
   
   public double calculateFunction(Hashtable h, double tolerance)
   throws MinimizeCaller.StopException;

   
   static class StopException extends Exception{}

   
}
