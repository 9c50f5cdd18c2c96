/*
 * Abstract Model variable handle that subclasses clone, name and compare by symbol index.
 */
package lantenor;

import WellaVan.Model;

public abstract class VarID
{
   public Model model;
   public String name;
   public abstract VarID doclone();
   
   public abstract String get_name();
   
   public abstract boolean equals(Object obj);
   
   protected int symidx;
}
