/*
 * Java side of a native report object whose handle is kept in pDTReportFactoryProxy. The
 * constructor registers a cleanup action that calls the native free, then stores the handle
 * returned by newClass. Datasets are added under a key as two arrays, and per-field results are
 * read back by field index through the native getters.
 */
package WellaVan;

import java.lang.ref.Cleaner;

public class DTReportFactoryProxy {
    private class MyCleaner implements Runnable {
        @Override
        public void run() {
            free();
        }
    }

    // One cleaner, and so one thread, serves every proxy.
    private static final Cleaner cleaner = Cleaner.create();

    private long pDTReportFactoryProxy;

    public DTReportFactoryProxy() {
        cleaner.register(this, new MyCleaner());

        pDTReportFactoryProxy = newClass();
    }

    public native long newClass();
    public synchronized native void free();
    public native void addDataset(String key, double array1[], double array2[]);

    // converts the float arrays to double arrays and adds the dataset
    public void addDataset(String key, float farray1[], float farray2[]) {
        int i;
        // The two arrays may differ in length. Each is widened element by element into a new
        // double array of its own length, and the native double overload is then called.
        int len1=farray1.length;
        int len2=farray2.length;
        double darray1[] = new double[len1];
        double darray2[] = new double[len2];
        for (i=0; i<len1; i++) darray1[i] = farray1[i];
        for (i=0; i<len2; i++) darray2[i] = farray2[i];
        addDataset(key, darray1, darray2);
    }

    public native String get_var_name(int field_index);

    public native double get_abs_max(int field_index);

    public native double get_rel_max(int field_index);

    public native double get_abs_time(int field_index);

    public native double get_rel_time(int field_index);

    public native double get_abs_ssq(int field_index);

    public native double get_rel_ssq(int field_index);

    public native double get_abs_rms(int field_index);

    public native double get_rel_rms(int field_index);

}
