package WellaVan;

import java.lang.ref.Cleaner;

/**
 * Java handle for a native ChemicalReactionsFactory object; reaction methods take positions in
 * get_ReactionNames() as their index.
 */
public class ChemicalReactionsFactoryProxy {
    private long pChemicalReactionsFactoryProxy;

    /**
     * The cleaner action calls free() on this proxy, so it releases the native object through the
     * same synchronized method as an explicit call.
     */
    private class MyCleaner implements Runnable {
        @Override
        public void run() {
            free();
        }
    }
    // Allows objects to be "finalized" using a native 'free' function
    // One cleaner, and so one thread, serves every proxy.
    private static final Cleaner cleaner = Cleaner.create();

    public ChemicalReactionsFactoryProxy() {
        // Register an object for an action (a Runnable) to be performed after the object is garbage collected.
        cleaner.register(this, new MyCleaner());

        // The handle is stored after the cleaner is registered, so the cleaner already exists if
        // newClass() fails.
        pChemicalReactionsFactoryProxy = newClass();
    }

    public native long newClass();
    public synchronized native void free();

    // ReactionFactory
    public native int create_Reaction(int unique, String varStr, String reactionStr, double kf, double kr);
    public native String[] get_SubstanceNames();
    public native String get_InitConcentration(String substance);
    public native void set_InitConcentration(String substance, double num);
    public native String[] get_ReactionNames();
    public native String get_ReactionName(int index);
    public native String get_ReactionText(int index);
    public native void remove_Reaction(int getselidx);
    public native boolean reaction_Exists(int getselidx);
    public native int get_Unique();
    public native String get_LHS(int index);
    public native String get_RHS(int index);
    public native String get_RateEqn(int index);
    public native String gen_DiffEqn(int index);
    public native String get_KfEqn(int index);
    public native String get_KrEqn(int index);
    public native double get_Kf(int index);
    public native double get_Kr(int index);

    // For debugging:
    public void dump(){
        System.out.println(">>>");
        System.out.println("dumping crfProxy");
        String s[] = get_ReactionNames();
        for (int i=0; i<s.length; i++){
            System.out.println(""+s[i]+", rateEqn= "+get_RateEqn(i));
        }
        System.out.println("<<<");
    }

}
