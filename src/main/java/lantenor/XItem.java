package lantenor;

/**
 *        Encapsulation of an X-axis variable.
 */
public class XItem extends ODItem
{
   /** X-axis variable */
   public XVarID xvar;

   /**
    * Stores the copy from doclone, so v must not be null.
    */
   public XItem(VarID v)
   {
      this.xvar = new XVarID(v);
   }

   public String get_label()
   { return xvar.get_name(); }
}
