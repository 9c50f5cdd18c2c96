package utils.math;

import java.util.Hashtable;
import java.util.Vector;

public abstract class Solver{
   protected MinimizeCaller gp;
   protected double tolerance;
   
   public static final int GRADIENT_SOLVE=0;
   public static final int COORDINATE_SOLVE=1;
   /**
    * Static and shared by every caller; setSolver changes it for all later findMinimum calls.
    */
   public static int defaultSolver=GRADIENT_SOLVE;
   
   protected Solver(MinimizeCaller gp, double tolerance){
      this.gp=gp;
      this.tolerance=tolerance;
   }
   public static final Hashtable findMinimum(Vector v, MinimizeCaller gp, double tolerance){
       if(defaultSolver==COORDINATE_SOLVE)
            return new CoordinateMinimizer(gp, tolerance).doMinimize(v);
       else
            return new GradientMinimizer(gp, tolerance).doMinimize(v);
   }

   // like Minimzer, but finds roots of the MinimizeColler's function
   public static final Hashtable findRoot(Vector v, MinimizeCaller gp, double tolerance){
      // RootFinder returns |f| and ends the search when |f| < tolerance, so the minimizer
      // stops at the first point close enough to a root.
      return findMinimum(v, new RootFinder(gp), tolerance);
   }


   public static final void setSolver(int solver){
       defaultSolver=solver;
   }
   
   public abstract Hashtable doMinimize(Vector v);
   
   
   
   MinimizerVariable[] checkParams(Vector v){
      // Returns null on a tolerance that is not positive, a missing caller, an empty list or any
      // element that is not a MinimizerVariable.
      if(tolerance<=0) return null;
      if(gp==null || v==null) return null;
      int iVarcount=v.size();
      if(iVarcount==0) return null;
      MinimizerVariable gv[]=new MinimizerVariable[iVarcount];
      for(int i=0; i<iVarcount; i++){
         if(!(v.elementAt(i) instanceof MinimizerVariable)) 
            return null;
         gv[i]=(MinimizerVariable)v.elementAt(i);
      }
      return gv;
   }


   protected final boolean checkStep(double val, double step){
      // A relative step test with an absolute floor: val=100, tol=1e-3 needs |step|<0.1, while
      // val=0 needs |step|<1e-6.
      return Math.abs(step)<Math.max(Math.abs(val), tolerance)*tolerance;
   }
   
   // check if step is small relation to the x to be regarded convergent
   protected final boolean checkStep(MinimizerVariable[] gv, double step){
      for(int i=0; i<gv.length; i++)
         if(!checkStep(gv[i].valLeft, step*gv[i].grad1))
            return false;
      return true;
   }
   // adds the given fraction of Grad to variable value
   // returns the real step (could be truncated by crossing any variable's boundary)
   protected final double addStep(MinimizerVariable[] gv, double step){
      int iVarcount=gv.length;
      for(int i=0; i<iVarcount; i++){
         if(gv[i].grad1==0){
            gv[i].val=gv[i].valLeft;
         }else{
            double val=gv[i].valLeft+step*gv[i].grad1;
            // Thrown when max<=min, which includes equal bounds.
            if(gv[i].max<=gv[i].min)
               throw new ArithmeticException("Parameter Min value grater then Max!");

            // A step that already ends on a bound may round just past it; it stops there.
            if(val>gv[i].max){
               double s=(gv[i].max-gv[i].valLeft) / gv[i].grad1;
               if(s!=step) return addStep(gv, s);
               val=gv[i].max;
            }
            if(val<gv[i].min){
               double s=(gv[i].min-gv[i].valLeft) / gv[i].grad1;
               if(s!=step) return addStep(gv, s);
               val=gv[i].min;
            }
            gv[i].val=val;
         }
      }
      return step;
   }
   
   protected final class StepException extends Exception{}
   protected final class BreakException extends Exception{}
   
   // makes a Hashtable from the given Minimizer variables
   protected final Hashtable makeHT( MinimizerVariable[] gv){
      Hashtable ht=new Hashtable();
      for(int i=0; i<gv.length; i++)
         ht.put(gv[i].name, gv[i].val);
      return ht;
   }
   // calculate discrete second derivatives by
   // shifting each of the variables around the left XVar coordinate
   protected final double calculateDerivation(MinimizerVariable[] gv, int i, double deviation)
   throws BreakException, MinimizeCaller.StopException{
      double val=gv[i].valLeft;
      // The first probe is 10% of |value|, at least 0.1, trimmed to fit within min/max.
      double deltaPlus=Math.max(Math.abs(val), 1)*0.1;
      double deltaMinus= deltaPlus;
      double deviationPlus, deviationMinus;

      if(val+deltaPlus>gv[i].max)
         deltaPlus=gv[i].max-val;
      if(deltaPlus<0) deltaPlus=0; // var at max val, bad grad

      if(val-deltaMinus<gv[i].min)
         deltaMinus=val-gv[i].min;
      if(deltaMinus<0) deltaMinus=0; // var at min val, bad grad

      while(true){
         deltaPlus/=3;
         deltaMinus/=3;
         while(true){
            if(checkStep(val, deltaPlus)){ // x step is small enough and deviation didn't improve
               deltaPlus=0;
               deviationPlus=deviation;
               break;
            }
            gv[i].val=gv[i].valLeft+deltaPlus;
            deviationPlus=getDeviation(gv);
            // An infinite deviation means the probe left the valid region, so the step is cut by 3
            // and tried again.
            if(!Double.isInfinite(deviationPlus)) break;
            deltaPlus/=3;
         }
         while(true){
            if(checkStep(val, deltaMinus)){ // x step is small enough and deviation didn't improve
               deltaMinus=0;
               deviationMinus=deviation;
               break;
            }
            gv[i].val=gv[i].valLeft-deltaMinus;
            deviationMinus=getDeviation(gv);
            if(!Double.isInfinite(deviationMinus)) break;
            deltaMinus/=3;
         }
         if(checkStep(val, deltaPlus) && checkStep(val, deltaMinus)){
            gv[i].grad1=0;
            gv[i].grad2=0;
            return deviation;
         }
         // The outer loop keeps shrinking until either probe improves on the current value or both
         // steps fall below the tolerance test.
         if(deviationPlus<deviation|| deviationMinus<deviation) break;
      }
      
      if(deltaPlus==0 || deltaMinus==0){
         // One-sided first derivative when only one probe is usable.
         gv[i].grad1= deltaPlus!=0 ? (deviationPlus-deviation)/deltaPlus
                                   : (deviation-deviationMinus)/deltaMinus;
         gv[i].grad2=0;
      }else{
      // First and second derivatives from three unequal points at -deltaMinus, 0 and +deltaPlus.
      gv[i].grad1=( (deviationPlus-deviation)*deltaMinus*deltaMinus
                  + (deviation         -deviationMinus)*deltaPlus*deltaPlus)
                  / (deltaPlus*deltaMinus*(deltaPlus+deltaMinus));
      gv[i].grad2=( (deviationPlus-deviation)*deltaMinus
                  - (deviation         -deviationMinus)*deltaPlus )
                  / (deltaPlus*deltaMinus*(deltaPlus+deltaMinus));
      }
      // The base point moves to the better probe, so valLeft moves as a side effect.
      if(deviationPlus<deviation){
         gv[i].valLeft+=deltaPlus;
         deviation=deviationPlus;
      }else{
         gv[i].valLeft-=deltaMinus;
         deviation=deviationMinus;
      }
      gv[i].val=gv[i].valLeft;
      return deviation;
   }

    // catches none-numbers
   protected final double getDeviation(MinimizerVariable[] gv)
   throws BreakException, MinimizeCaller.StopException{
      double d=gp.calculateFunction(makeHT(gv), tolerance);
      // NaN from the function ends the minimization through BreakException; infinity is returned
      // for callers to handle.
      if(Double.isNaN(d))
         throw new BreakException();
      return d;
   }

   protected final static class RootFinder implements MinimizeCaller{

      private MinimizeCaller mc;
      RootFinder(MinimizeCaller mc){
         this.mc=mc;
      }
      @Override
      public double calculateFunction(Hashtable h, double tolerance)
      throws MinimizeCaller.StopException{
         double val=Math.abs(mc.calculateFunction(h, tolerance));
         if(val<tolerance) throw new MinimizeCaller.StopException();
         return val;
      }
   }
    
}
