/*
 * Reads a spreadsheet file into a numeric Matrix; loadMatrix picks the reader by file extension.
 * For .xlsx files, importXSSF walks the sheets in order. It finds the first run of rows whose
 * leading cell is numeric in one shared column, narrows the columns to those numeric in every row
 * of that run, and hands the bounds to getMatrix to copy the values. If no sheet yields such a
 * block, a dialog names the file and null is returned.
 */
package utils;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import elvimex.cn;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import utils.math.Matrix;

public class ExcelImporter {
    public static Matrix importHSSF(String pathname) throws Exception {
        Matrix mat = null;

        try (POIFSFileSystem fs = new POIFSFileSystem(new File(pathname))) {
            HSSFWorkbook wb = new HSSFWorkbook(fs.getRoot(), true);
        }
        System.out.println("Import from .xls files not ready yet. Use .xlsx formatted spreadsheets.");

        return mat;
    }

    /**
     * Returns the first numeric block found across the workbook's sheets, or null after showing a
     * message dialog. The package is opened in try-with-resources, so it is closed before any
     * dialog appears.
     */
    public static Matrix importXSSF(String pathname) throws Exception {
        Matrix mat = null;

        try (OPCPackage pkg = OPCPackage.open(new File(pathname))) {
            XSSFWorkbook wb = new XSSFWorkbook(pkg);
            for (Sheet sheet : wb) {
                // A value of -1 marks a bound not yet found; endcol starts near Integer.MAX_VALUE
                // so the first Math.min with a row's cell count replaces it.
                int startrow = -1;
                int endrow = -1;
                int startcol = -1;
                int endcol = Integer.MAX_VALUE - 1;
                // find the block of rows whose first cell is numeric
                for (int i = sheet.getFirstRowNum(); i <= sheet.getLastRowNum(); i++) {
                    Row row = sheet.getRow(i);
                    // Absent or cell-less rows are skipped before the block starts and end it once
                    // it has started, so a blank row separates two tables.
                    if (row == null || row.getFirstCellNum() < 0) {
                        if (startrow >= 0) {
                            break;
                        } else {
                            continue;
                        }
                    }

                    // first column
                    int j = row.getFirstCellNum();
                    Cell cell = row.getCell(j);
                    switch (cell.getCellType()) {
                        case NUMERIC:
                            if (startrow < 0) {
                                startrow = i;
                                startcol = j;
                            } else {
                                if (j != startcol) {
                                    // table left
                                    endrow = i - 1;
                                    // This break leaves only the switch, so endrow keeps i - 1 and
                                    // the test after the switch ends the row scan.
                                    break;
                                }
                            }
                            endrow = i;
                            break;
                        // A leading cell of any other type leaves endrow unchanged; once a block
                        // has started, endrow is then below i and the scan stops.
                        default:
                            break;
                    }
                    // Example: a block on rows 3 to 5 followed by a text row 6 leaves endrow at 5,
                    // and 5 < 6 stops the loop; before any block endrow is -1, so scanning goes
                    // on.
                    if (endrow >= 0 && endrow < i) {
                        break;
                    }
                }

                if (startrow < 0) {
                    continue;
                }

                for (int i = startrow; i <= endrow; i++) {
                    Row row = sheet.getRow(i);

                    // getLastCellNum gives the last cell index plus one, so endcol can start one
                    // past the data and the null check below pulls it back. Example: numeric cells
                    // in columns 1 to 4 give 5, column 5 is null, and endcol becomes 4. Rows can
                    // only shrink endcol.
                    endcol = Math.min(row.getLastCellNum(), endcol);

                    for (int j = startcol + 1; j <= endcol; j++) {
                        Cell cell = row.getCell(j);
                        if (cell == null || cell.getCellType() != CellType.NUMERIC) {
                            endcol = j - 1;
                            break;
                        }
                    }
                }

                // At least two rows and two columns are required; otherwise the search moves on to
                // the next sheet.
                if (startrow < endrow && startcol < endcol) {
                    mat = getMatrix(sheet, startrow, endrow, startcol, endcol);
                    break;
                }
            }
        }

        if (mat == null) {
            // Matrix not found, display a message instead
            JOptionPane.showMessageDialog(null, cn.importExcelMatrixNotFound + pathname);
        }
        return mat;
    }

    /**
     * Load an .xls or .xlsx file into a matrix. Based on the file extension, the correct file type will be
     * imported.
     *
     * @param pathname the file name
     * @throws Exception if the file does not exist or if an I/O error occurs
     * @return the matrix of numbers containing the read data, or null if the extension is not supported
     * or no matrix was found
     */
    public static Matrix loadMatrix(String pathname) throws Exception {
        Matrix mat = null;

        // A name ending in .xlsx does not end with ".xls", so this test only matches the older
        // format; any other extension returns null without opening the file.
        if (pathname.endsWith(".xls")) {
            return importHSSF(pathname);
        } else if (pathname.endsWith(".xlsx")) {
            return importXSSF(pathname);
        }

        return null;
    }

    private static ArrayList<String> getHeaders(Sheet sheet, int startrow, int startcol, int endcol) {
        ArrayList<String> headers = new ArrayList<>();
        if (sheet.getFirstRowNum() == startrow) {
            return headers;
        }
        Row row = sheet.getRow(startrow - 1);
        if (row == null) {
            return headers;
        }
        for (int i = startcol; i <= Math.min(endcol, row.getLastCellNum()); i++) {
            Cell cell = row.getCell(i);
            if (cell.getCellType() == CellType.STRING) {
                headers.add(cell.getStringCellValue());
            } else {
                headers.add("");
            }
        }
        return headers;
    }

    /**
     * Load a sheet into a matrix
     */
    private static Matrix getMatrix(final Sheet sheet, final int startrow, final int endrow, final int startcol,
            final int endcol) {

        // Copies the inclusive range shifted to a zero origin; rows 3 to 5 and columns 1 to 4 give
        // a 3 by 4 matrix with cell (3,1) at (0,0). Every cell in the range must be numeric, as
        // importXSSF checks before calling.
        Matrix m = new Matrix(endrow - startrow + 1, endcol - startcol + 1);

        for (int i = startrow; i <= endrow; i++) {
            Row row = sheet.getRow(i);
            for (int j = startcol; j <= endcol; j++) {
                Cell cell = row.getCell(j);
                m.set(i - startrow, j - startcol, cell.getNumericCellValue());
            }
        }

        return m;
    }

    private void dump(XSSFWorkbook wb) {
        for (Sheet sheet : wb) {
            for (Row row : sheet) {
                for (Cell cell : row) {
                    switch (cell.getCellType()) {
                        case STRING:
                            System.out.print(cell.getStringCellValue() + "\t");
                            break;
                        case NUMERIC:
                            System.out.print(cell.getNumericCellValue() + "\t");
                            break;
                        case BOOLEAN:
                            System.out.print(cell.getBooleanCellValue() + "\t");
                            break;
                        case FORMULA:
                            System.out.print(cell.getCellFormula() + "\t");
                            break;
                        case BLANK:
                            System.out.print("BLANK\t");
                            break;
                        case _NONE:
                            System.out.println("_NONE\t");
                            break;
                        case ERROR:
                            System.out.println("ERROR\t");
                            break;
                    }
                }
                System.out.println();
            }
            System.out.println("\n");
        }
    }
}
