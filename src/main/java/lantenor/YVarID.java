/*
 * An XVarID with flags for showing the curve and plotting it on the second y axis. Ids built from
 * a variable start shown on the first axis, while the no-argument form leaves both flags false.
 */
package lantenor;

public class YVarID extends XVarID
{
   private
   boolean show, y2axis;
   
   public YVarID()
   { super(); }
   public YVarID(VarID v)
   { super(v); show = true; y2axis = false; }
   public YVarID(XVarID v)
   { super(v); show = true; y2axis = false; }
   
   public boolean get_show()
   { return show; }
   public boolean get_y2axis()
   { return y2axis; }
   
   public void set_show(boolean b)
   { show = b; }
   public void set_y2axis(boolean b)
   { y2axis = b; }
   
   public SymID get_SymID()
   {
      if ( this.vid instanceof SymID )
      {
         return (SymID)this.vid;
      }
      return null;
   }

}
