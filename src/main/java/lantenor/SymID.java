/*
 * Names a model symbol by index, with an optional statistic class, and builds display names such
 * as name(mean)[3,2]. The name, dimension count, sizes and bases are read from the Model on each
 * call.
 */
package lantenor;

import WellaVan.Model;

public class SymID extends VarID
{
   // Class names, indexed by class number
   public
   static String[] cname =
      { "init", "final", "min", "max", "mean", "std", "freq", "ampl" };
   
   /**
    * These class numbers index cname; s_null (-1) means no class and s_nClass counts the classes.
    */
   public
   final static int s_null=-1, s_init=0, s_final=1, s_min=2, s_max=3,
      s_mean=4, s_std=5, s_freq=6, s_ampl=7,
      s_nClass=8;
   
   public
   int get_sym()
      { return symidx; }
   
   public
   int get_class()
      { return cls; }
   
   public
   void set_class(int c)
      { cls = c; }
   
   public
   String get_name()
   { return get_name(-1); }
   public
   String get_plain_name()
   { return model.getname(symidx); }
   
   /**
    * e is a flat element index whose last dimension varies fastest; a negative e leaves an array's
    * brackets empty.
    */
   public
   String get_name(int e)
   {
      String os = model.getname(symidx);
      if ( this.cls >= 0 )
         os += '(' + cname[this.cls] + ')';
      int nd = model.getndim(symidx);
      if ( nd > 0 )
      {
         os += '[';
         if ( e >= 0 )
         {
            int [] x = new int [nd];
            int d;
            // Example: two dimensions, the second of size 3, both bases 1, e 7: x[1] = 1+7%3 = 2,
            // e becomes 2, then x[0] = 1+2 = 3, giving [3,2].
            for ( d = nd-1; d > 0; d-- )
            {
               // handle multidim offsets
               int n = model.getdimsize(symidx, d);
               x[d] = model.getdimbase(symidx, d) + e % n;
               e /= n;
            }
            x[0] = model.getdimbase(symidx, 0) + e;
            
            for ( d = 0; d < nd; d++ )
            {
               if ( d > 0 )
                  os += ',';
               os += x[d];
            }
         }
         os += ']';
      }
      return os;
   }
   
   public
   boolean equals(Object obj)
   {
      if ( obj == null )
         return false;
      if ( obj instanceof SymID )
      {
         SymID sid = (SymID)obj;
         // A class of -1 on either side acts as a wildcard for the class.
         return sid.symidx == this.symidx
               && (sid.cls == this.cls || this.cls==-1 || sid.cls==-1);
      }
      return false;
   }
   
   public
   VarID doclone()
   { return new SymID(model, symidx, cls); }
   
   // private fields
   private
   int cls; // -1 = no class
   
   public
   SymID(Model m, int s, int c)
   { model=m; symidx=s; cls=c; name=model.getname(symidx); }
   public
   SymID(Model m, int s)
   { model=m; symidx=s; cls=-1; }
   public
   SymID(SymID s, int c)
   { model = s.model; symidx = s.symidx; cls=c; name=model.getname(symidx); }
}
