/*
 * Pairs a symbol index with a default parameter value; -1 marks that no symbol is set, and the
 * Model constructor looks up the name and stores getparam's value at that index.
 */
package elvimex;

import WellaVan.Model;

public class parm_info
{
    public int symidx;
    public double dfl;
    // default parameter value

    public parm_info() {
        symidx = -1;
    }
    public parm_info(Model m, String s) {
        symidx = m.findsym(s);
        dfl = m.getparam(symidx);
    }
    public parm_info(parm_info t) { symidx=t.symidx; dfl=t.dfl; }
    public parm_info(int idx, double aDfl) { symidx = idx; dfl = aDfl; }

    public int get_symidx() { return symidx; }
    public double get_dfl() { return dfl; }
    public boolean lessthan(int a) { return (symidx < a); }
    /**
     * Takes an int, so it overloads Object.equals rather than overriding it, and compares the
     * index only.
     */
    public boolean equals(int a) { return (symidx == a); }
}
