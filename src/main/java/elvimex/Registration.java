/*
 * Holds the program's registration (user name, number, optional expiry month and year) in static
 * fields, checks name/number pairs with a hash, and loads and saves the pair through a text file
 * or Java preferences. Checking works in two stages: isValid(name, number) writes only the test*
 * fields, setRegistration copies them into the live fields and the full-feature flag, and
 * setTestRegistration copies the other way. The constructor reads the stored pair, seeds the test
 * state from the live one, checks the pair it read, then promotes it. Because that state is
 * static, all instances and RegisterDialog share one live and one test registration.
 */
package elvimex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.prefs.Preferences;

import registration.MD5;
import registration.RegNum;

public class Registration {

    public static final String DEFAULT_FILE_NAME = "registration.txt";

    public Registration() { this(DEFAULT_FILE_NAME); }

    public void dump() {
        System.out.println("registered to: " + username);
        System.out.println("registration number: " + number);
        // An expiry month of 0 marks a registration with no expiry.
        if (expiryMonth > 0) {
            System.out.println("registration expires on " + expiryYear + "-" + expiryMonth + "-01");
        } else {
            System.out.println("registration expires: never");
        }
        System.out.println("registration valid: " + pairValid);
    } 
   
    /**
     * The file path is the user directory plus the file name. On Mac, a missing file is first
     * moved in from the older directory; the result of renameTo is not checked.
     */
    public Registration(String file_name) {
        // on Mac, move existing settings from the old Madonna dir if there are none in the current one
        String userDirStr = ElviMex.app.getUserMadonnaDir();
        file = new File(userDirStr + java.io.File.separator + file_name);
        if (!file.exists() && ElviMex.isRunningOnMac()) {
            String oldDirStr = ElviMex.app.getOldMacMadonnaDir();
            File oldfile = new File(oldDirStr + java.io.File.separator + file_name);
            if (oldfile.exists()) {
                oldfile.renameTo(file);
            }
        }
        try {
            read();
            // The read values are copied into the test fields, checked there (which sets test
            // validity, expiry and full flag), then promoted to live. If read throws, the live
            // fields keep their defaults and the pair stays invalid.
            setTestRegistration();
            isValid(testUsername, testNumber);
            setRegistration();
        } catch (java.io.IOException exception) {}
    }
    
    public File getRegistrationFile() { return file; }
    
    public String getUserName() { return username; }
    
    public String getNumber() { return number; }
    
    public int getMonth() { return expiryMonth; }
    
    public int getYear() { return expiryYear; }

    public boolean isValid() { return isValid(false); }

    /**
     * Valid means the hash matched some product and the expiry, if any, has not passed; test
     * selects the test fields instead of the live ones.
     */
    public static boolean isValid(boolean test) { return (isPairValid(test) && !isExpired(test)); }
    
    public static boolean isPairValid(boolean test) { 
        return ((test && testPairValid) || (!test && pairValid)); 
    }

    public static String status(boolean test) {
        String date = null;
        if (test) {
            // %02d pads the month, so month 3 prints as 03; the day is always written as 01
            // because expiry is tracked only to the month.
            date = String.format("%4d-%02d-01.", testExpiryYear, testExpiryMonth);
        } else {
            date = String.format("%4d-%02d-01.", expiryYear, expiryMonth);
        }
        // Checks run in order: no matching pair, expired, no expiry, future expiry. So an invalid
        // pair reports "Unregistered." whatever its date fields hold.
        if (!isPairValid(test)) {
            return "Unregistered.";
        } else {
            if (isExpired(test)) {
                return "Registration expired on " + date;
            } else {
                if ((test && testExpiryMonth == 0) || (!test && expiryMonth == 0)) {
                    return "Registration valid.";
                } else {
                    return "Registration expires on " + date;
                }
            }
        }
    }

    public static boolean isValid(String name, String number) {

        String GENERIC_NAME     = "Madonna9Java";
        String MAC_NAME         = "Madonna9Mac";
        String WIN_NAME         = "Madonna9Win";
        String MAC_FULL         = "Madonna9MacFull";
        String WIN_FULL         = "Madonna9WinFull";
        String LIN_NAME         = "Madonna9Linux";
        String LIN_FULL         = "Madonna9LinuxFull";
        
        // Only the platform-specific product strings vary; the generic string is tried on every
        // platform.
        String base_product = WIN_NAME;               // Windows is the default
        String full_product = WIN_FULL;
        
        if (ElviMex.isRunningOnMac()) {
            base_product = MAC_NAME;
            full_product = MAC_FULL;
        } else if (ElviMex.isRunningOnLinux()) {
            base_product = LIN_NAME;
            full_product = LIN_FULL;
        }
        
        // The inputs are stored even when they fail, so a later setRegistration promotes whatever
        // pair was checked last.
        testUsername = name; 
        testNumber   = number;
        
        // first check for full version
        
        testFull = isValidForProduct(name, number, full_product);
        
        // then check for base platform-specific version
        
        boolean testOSVersionPairValid = isValidForProduct(name, number, base_product);
        
        // then check generic Java version
        
        boolean testGenericPairValid = isValidForProduct(name, number, GENERIC_NAME);

        // testFull is kept apart from the combined result so setRegistration can pass it to
        // Features.
        testPairValid = testFull || testOSVersionPairValid || testGenericPairValid;
        return testPairValid;
    }
    
    public static void setRegistration() { 
        username = testUsername;
        number = testNumber;
        expiryMonth = testExpiryMonth;
        expiryYear = testExpiryYear;
        pairValid = testPairValid;

        Features.set_full(testFull);
    }

    /**
     * Mirror of setRegistration, so that a later check starts from the live values, including the
     * current full flag.
     */
    private static void setTestRegistration() {
        testUsername = username; 
        testNumber = number;
        testExpiryMonth = expiryMonth;
        testExpiryYear = expiryYear;
        testPairValid = pairValid;
        
        testFull = Features.is_full();
    }

    /**
     * A match on the bare product string means a registration with no expiry. Otherwise each month
     * of each year from five years back to RegNum.max_years + 1 ahead is appended through
     * RegNum.formatExpiry and tried. The earliest matching year, then month, wins, and up to
     * (max_years + 7) x 12 hashes may be computed.
     */
    private static boolean isValidForProduct(String name, String number, String product) {
        if (isValid(name, number, product)) {
            testExpiryMonth = 0;
            testExpiryYear = 0;
            return true;
        } else {
            // brute-force with all months and years and return first found (ignoring rollover)
            Calendar cal = Calendar.getInstance();
            int cur_year = cal.get(Calendar.YEAR);
            for (int year = (cur_year - 5); year <= (cur_year + RegNum.max_years + 1); year++) {
                for (int month = 1; month < 13; month++) {
                    if (isValid(name, number, product + RegNum.formatExpiry(month,year))) {
                        testExpiryMonth = month;    // jan=1...dec=12
                        testExpiryYear = year;
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static boolean isExpired() { return isExpired(false); }
    
    public static boolean isExpired(boolean test) {
        Calendar cal = Calendar.getInstance();
        int cal_year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to match the 1..12 months stored here.
        int cal_month = cal.get(Calendar.MONTH) + 1;

        int month = expiryMonth;
        int year = expiryYear;

        if (test) {
            month = testExpiryMonth;
            year = testExpiryYear;
        }
        
        if (month == 0) { return false; }   // no expiry
        // A registration lapses at the start of its expiry month: with expiry month 5 of the
        // current year, it counts as expired once the current month is 5.
        return (year < cal_year || (year == cal_year && month <= cal_month));
    }
        
    private static boolean isValid(String name, String number, String product) {
        if (number == null) return false;    // a registration file with only a name
        // The serial is the text after the last '-', or the whole number when there is none
        // (lastIndexOf gives -1, so substring starts at 0).
        String serial = number.substring(number.lastIndexOf("-") + 1);
        // getBytes uses the platform default charset, so names outside ASCII hash as that charset
        // encodes them.
        byte[] bytes = new String(product + name + serial).getBytes();

        MD5 md5 = new MD5();
        StringBuffer correctNumber = new StringBuffer();
        int digits;
        String digitsString;
        int count;

        md5.process(bytes, 0, bytes.length);
        bytes = md5.digest();

        // The first 8 digest bytes form four big-endian 16-bit values. Each is taken mod 10000 and
        // zero-padded to four digits, then the serial is appended. For example, bytes 0x01 0x02
        // give 258, written "0258-"; 0xFF 0xFF give 65535, written "5535-".
        for (int index=0; index < 8; index = index + 2) {
            // Masking with 0xff stops a negative byte from sign-extending into the high bits.
            digits = ((bytes[index] & 0xff) << 8) | (bytes[index + 1] & 0xff);
            digitsString = String.valueOf(digits % 10000);
            for (count = digitsString.length(); count < 4; count++) {
                correctNumber.append('0');
            }
            correctNumber.append(digitsString + "-");
        }
        correctNumber.append(serial);

        String correctNumberStr = new String(correctNumber);

        return number.equals(correctNumberStr);
    }

    public void read() throws java.io.IOException {
        // When the default file is missing, a copy in a hidden subdirectory of cn.resourceDirStr
        // is used instead, and that path stays in file for later calls.
        if (!file.exists() && readResourceDir) {
            File f = new File(cn.resourceDirStr 
                                + java.io.File.separator 
                                + ".madonna" 
                                + java.io.File.separator 
                                + DEFAULT_FILE_NAME);
            if (f.exists()) {
                file = f;
            }
        }
        if (file.exists()) {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            // Only the first two lines are read; a file with just a name leaves number null, which
            // the hash check treats as no match.
            username = reader.readLine();
            number = reader.readLine();
            reader.close();
        } else if (!ElviMex.isRunningOnLinux() && readJavaPreferences) { // Java preferences are not used on Linux
            try {
                // The system preference node for this package is read, and the current values are
                // the fallback when a key is absent; any failure here is swallowed.
                Preferences prefs = Preferences.systemNodeForPackage(getClass());
                username = prefs.get(usernamePrefStr, username);
                number = prefs.get(keyPrefStr, number);
                prefs.flush();
            } catch (Exception exception) {}
        }
    }
    
    public void write() throws java.io.IOException {
        // Nothing is written unless the live registration is valid and unexpired, so an expired
        // pair is silently not saved.
        if (!isValid()) { return; }
        IOException ioe = null;
        PrintWriter writer = null;
        try {
            if (writeResourceDir) {
                File regDir = new File(cn.resourceDirStr 
                                        + java.io.File.separator 
                                        + ".madonna" 
                                        + java.io.File.separator);
                if (!regDir.exists()) { regDir.mkdir(); }
                file = new File(cn.resourceDirStr 
                                        + java.io.File.separator 
                                        + ".madonna" 
                                        + java.io.File.separator 
                                        + DEFAULT_FILE_NAME);
            }
            writer = new PrintWriter(new FileWriter(file));
        } catch (IOException exception) {
            ioe = exception;
        }
        writer.println(username);
        writer.println(number);
        writer.close();
        if (writeJavaPreferences) {
            try {
                Preferences prefs = Preferences.systemNodeForPackage(getClass());
                prefs.put(usernamePrefStr, username);
                prefs.put(keyPrefStr, number);
                prefs.flush();
            } catch (Exception exception) {
            } finally {
                if (ioe != null) {
                    throw ioe;
                }
            }
        }
    }

    /**
     * As initialised, reads may fall back to the resource directory and to preferences, while
     * writes go only to file.
     */
    private boolean            writeJavaPreferences = false;
    private boolean             readJavaPreferences = true;
    private boolean                writeResourceDir = false;
    private boolean                 readResourceDir = true;
    private File                        file;
    private static final String   usernamePrefStr = "username";
    private static final String         keyPrefStr = "key";
    private static String                username = "Unregistered";
    private static String                  number = "Unregistered";
    private static int                 expiryMonth = 0;
    private static int                  expiryYear = 0;
    private static boolean                  valid = false;
    private static boolean              pairValid = false;
    
    /**
     * Static initialisers run in textual order, so the test fields start as copies of the live
     * defaults declared above.
     */
    private static String        testUsername = username;
    private static String          testNumber = number;
    private static int         testExpiryMonth = expiryMonth;
    private static int          testExpiryYear = expiryYear;
    private static boolean      testPairValid = false;
    private final boolean                TEST = true;
    private static boolean               testFull = false;

}
