package utils.math;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

/**
 * A dense matrix of doubles stored row by row. The row count in use may be smaller than the
 * rows allocated, so a run can grow one row at a time.
 *
 * Saved form: a line "<matrix> rows cols", then one line per row of space-separated values,
 * then "</matrix>".
 */
public class Matrix {

    private double[][] a;   /* a[row][col]; a.length is the allocated row count */
    /**
     * Rows in use, never more than a.length. The column count is fixed for the matrix's life.
     */
    private int rows;
    private int cols;

    public Matrix(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        a = new double[rows][cols];
    }

    /** A copy that shares nothing with m. */
    public Matrix(Matrix m) {
        this(m.rows, m.cols);
        // Only the rows in use are copied, and the copy allocates exactly that many.
        for (int i = 0; i < rows; i++) System.arraycopy(m.a[i], 0, a[i], 0, cols);
    }

    /** A copy of d, where d[row][col]. */
    public Matrix(double[][] d) {
        // The width comes from d[0]. Longer rows are cut, and a shorter row makes arraycopy throw.
        // An empty d gives 0 x 0.
        this(d.length, d.length == 0 ? 0 : d[0].length);
        for (int i = 0; i < rows; i++) System.arraycopy(d[i], 0, a[i], 0, cols);
    }

    public double get(int r, int c) {
        return a[r][c];
    }

    public void set(int r, int c, double v) {
        a[r][c] = v;
    }

    public int getRows() {
        return rows;
    }

    public int nrows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }

    /** Sets the row count in use; rows beyond the allocation are added as zeros. */
    public void setRows(int n) {
        ensureCapacity(n);
        // Rows dropped by del_row keep their old values in the array, so regrown rows must be
        // zeroed here.
        for (int i = rows; i < n; i++) java.util.Arrays.fill(a[i], 0.0);
        rows = n;
    }

    /** Appends a row of zeros. */
    public void add_row() {
        setRows(rows + 1);
    }

    /** Drops the last row. */
    public void del_row() {
        // Only the count shrinks; the storage stays for regrowth.
        if (rows > 0) rows--;
    }

    private void ensureCapacity(int n) {
        if (n <= a.length) return;
        // Doubles the allocation: 4 allocated rows needing a fifth become 8. From 0 rows the
        // result is 1.
        int cap = Math.max(n, Math.max(1, 2 * a.length));
        double[][] b = new double[cap][];
        System.arraycopy(a, 0, b, 0, a.length);
        for (int i = a.length; i < cap; i++) b[i] = new double[cols];
        a = b;
    }

    /** Copies v into column col, as far as both reach. */
    public void setColumn(double[] v, int col) {
        // Entries of v past the rows in use, and rows past v's length, are left alone.
        int n = Math.min(v.length, rows);
        for (int i = 0; i < n; i++) a[i][col] = v[i];
    }

    /** t[j][i] = d[i][j]. */
    public static double[][] transpose(double[][] d) {
        if (d.length == 0) return new double[0][0];
        // The width comes from d[0]. A row longer than d[0] throws, and a shorter one leaves
        // zeros.
        double[][] t = new double[d[0].length][d.length];
        for (int i = 0; i < d.length; i++)
            for (int j = 0; j < d[i].length; j++) t[j][i] = d[i][j];
        return t;
    }

    public void saveMe(BufferedWriter bw) throws IOException {
        bw.write("<matrix> " + rows + " " + cols + "\n");
        for (int i = 0; i < rows; i++) {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < cols; j++) {
                if (j > 0) sb.append(' ');
                // Double.toString round-trips, so loadMe's parseDouble reads back exactly the
                // saved value.
                sb.append(Double.toString(a[i][j]));
            }
            bw.write(sb.append('\n').toString());
        }
        bw.write("</matrix>\n");
    }

    /**
     * Reads the rows written by saveMe into this matrix, which already has its size (the
     * "<matrix>" line has been read by the caller).
     */
    public void loadMe(LineNumberReader br) throws IOException {
        for (int i = 0; i < rows; i++) {
            String line = br.readLine();
            if (line == null) throw new IOException("matrix ends after " + i + " of " + rows + " rows");
            StringTokenizer st = new StringTokenizer(line);
            // A line with too few values throws NoSuchElementException, and extra values are
            // ignored. The closing "</matrix>" line is left unread.
            for (int j = 0; j < cols; j++) a[i][j] = Double.parseDouble(st.nextToken());
        }
    }
}
