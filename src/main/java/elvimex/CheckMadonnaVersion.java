package elvimex;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

import utils.BrowserLaunch;
import utils.ProgressInfo;
import utils.Talker;

public class CheckMadonnaVersion extends JPanel implements Runnable, PropertyChangeListener {
    ElviMex app = ElviMex.app;
    boolean alwaysReport;
	boolean showProgressBar; // if true, show a progress bar dialog so user can cancel a long networkQuery
	ProgressMonitor pm;
	String releasedate, downloadurl, installerfilename;
	Task task;
    String latestStr = "";
    // Number of days after its release date during which a new version counts as a release candidate
    private final long releaseCandidateDays = 21L;

    /**
     * @param alwaysReport true to report if there's not a newer version.
     * @param showProgressBar true to show a progress dialog while checking
     * @throws MalformedURLException
     * @throws IOException
     */
    public CheckMadonnaVersion(boolean alwaysReport, boolean showProgressBar) throws MalformedURLException, IOException {

        this.alwaysReport = alwaysReport;
        this.showProgressBar = showProgressBar;
        if( app.isBeta() ) {
        	checkBetaExpired();
        	this.alwaysReport = true;
        	this.showProgressBar = true;
        }

        Thread checkMadonnaThread = new Thread(this, "CheckMadonnaVersion");
        checkMadonnaThread.setPriority(Thread.MIN_PRIORITY);
        checkMadonnaThread.start();
    }

    public static void main(String[] args) {
    	
    }

    /**
     * Determines if the current version is older than the given latest version.
     * @param latestStr The latest version to compare, e.g. "8.3.18"
     * @return True if the current version is older than latest.
     */
    public boolean isOldVersion(String latestStr ) {
    	return isOldVersion(latestStr, app.elviMexVersion);
    }
    /**
     * This is the testable part, separately available.
     * @param latestStr The latest version.
     * @param current The current version.
     * @return True if current is older than latest.
     */
    public static boolean isOldVersion(String latestStr, String current) {
        StringTokenizer curr = new StringTokenizer(current, "._");
        StringTokenizer late = new StringTokenizer(latestStr, "._");
        while(curr.hasMoreTokens() && late.hasMoreTokens()) {
        	int ci = Integer.parseInt(curr.nextToken());
        	int li = Integer.parseInt(late.nextToken());
        	if( ci < li) return true;
        	if( ci > li) return false;
        }
        if( late.hasMoreTokens() )
        	return true;
        return false;
    }

    public boolean isCurrentVersion(String latestStr ) {
        return latestStr.equals(app.elviMexVersion) ;
    }
    /**
     * Determines if the current version is a development version compared to the latest one. That is:
     * It is not equal, but it is also not older.
     * @param latestStr The latest version.
     * @return True if current is a development version.
     */

    public static boolean isDevelopmentVersion( String latestStr, String current) {
        return ( ! latestStr.equals(current) && ! isOldVersion(latestStr, current) );
    }
    public boolean isDevelopmentVersion( String latestStr) {
        return isDevelopmentVersion( latestStr, app.elviMexVersion);
    }

    /**
     * Is this a new release which is still in the release candidate period?
     */
    public boolean isReleaseCandidate() {
        try {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern( "yyyy-MM-dd HH:mm:ss z" );
            ZonedDateTime zonedNewRelease = ZonedDateTime.parse(releasedate.trim() + " 00:00:00 America/Los_Angeles", formatter );
            ZonedDateTime zonedNow= ZonedDateTime.now( ZoneId.of("America/Los_Angeles"));
            return zonedNewRelease.plusDays(releaseCandidateDays).isAfter(zonedNow);
        }catch(Exception e) { return false; }
    }

    /**
     * Report expiration date
     */
    private void checkBetaExpired() {
    	DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
    	String str = "This is beta version " + app.elviMexVersion + " of Berkeley Madonna.\n";
    	
    	Calendar nowCal = Calendar.getInstance();
    	int nowYear = nowCal.get(Calendar.YEAR);
    	int nowMonth = nowCal.get(Calendar.MONTH) + 1;
    	int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);

    	Date nowDate = nowCal.getTime();
    	
    	// Date is MMDDYYYY
    	int versionMonth = Integer.parseInt(app.releaseDate.substring(0,2)) - 1; //Calendar uses 0-based months
    	int versionDay = Integer.parseInt(app.releaseDate.substring(2,4));
    	int versionYear = Integer.parseInt(app.releaseDate.substring(4));

    	Calendar releaseCal  = Calendar.getInstance();
    	releaseCal.clear();
    	releaseCal.set(Calendar.YEAR, versionYear);
    	releaseCal.set(Calendar.MONTH, versionMonth);
    	releaseCal.set(Calendar.DAY_OF_MONTH, versionDay);
    	Date releaseDate = releaseCal.getTime();

		str += "This version was released on " + dateFormatter.format(releaseDate) + "\n";
		
    	Calendar expireCal  = Calendar.getInstance();
		expireCal.set(Calendar.YEAR, versionYear);
		expireCal.set(Calendar.MONTH, versionMonth);
		expireCal.set(Calendar.DAY_OF_MONTH, versionDay);
		expireCal.add(Calendar.DAY_OF_MONTH, 180);
    	Date expireDate = expireCal.getTime();
		boolean trialPeriodHasExpired = nowCal.after(expireCal);
		if( trialPeriodHasExpired ) {
			str += "<HTML><FONT COLOR=\"#FF0000\">";
			str += "This version has expired. File saving will be prohibited.</FONT></HTML>\n";
			app.expired = true;
		} else {
			str += "This version will expire on " + dateFormatter.format(expireDate) + "\n";
		}
		
		String title = "Berkeley Madonna beta version " + app.elviMexVersion;
		JOptionPane.showMessageDialog(this, str, title, JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * Checks for an update of Madonna available at the website. It is called in a separate thread.
     * <p/>
     * The release page has a line per platform containing "Download &lt;os&gt;", which holds the
     * release date after "releasedate=" and the link to the installer.
     */
    @Override
    public void run() {
        ProgressInfo pi = null;
        try {
            if (showProgressBar) {
                pi = new ProgressInfo();
                pi.showDialog(ElviMex.app, "Checking for newer version...", "Stop", "Are you sure?", 0, 0, true, false);
                pi.setText("Checking www.updates-host.example...");
            }

            // This is a url to the file that has the dates and urls of the various archives;
            // the system property elvimex.releaseURL points the check at another server
            String jmadReleaseUrl = System.getProperty("elvimex.releaseURL", "https://www.updates-host.example/jmad/jmadrelease.html");
            Talker talker = new Talker(jmadReleaseUrl);
            String jmadReleaseStr = talker.getFile();
            StringTokenizer st = new StringTokenizer(jmadReleaseStr, "\n");
            String myOs = "";
            if (ElviMex.isRunningOnMac())
                myOs = "Mac";
            else if (ElviMex.isRunningOnLinux())
                myOs = "Linux";
            else if (ElviMex.isRunningOnWindows())
                myOs = "Windows";
            else {
                String os_name = System.getProperty("os.name");
                JOptionPane.showMessageDialog(null, "Unknown operating system: " + os_name, cn.errorStr, JOptionPane.ERROR_MESSAGE);
            }

            URL bmsite = new URL(jmadReleaseUrl);
            URLConnection connection = bmsite.openConnection();
            // send a browser-like user agent
            connection.addRequestProperty("User-Agent", "Mozilla/5.0 (Berkeley Madonna 10.6.1)");
            
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
 
            String inputLine;

            // Find the line for this OS, which gives the release date and the installer link
            while ((inputLine = in.readLine()) != null)
                if (inputLine.contains("Download " + myOs))
                    break;
            if( inputLine != null ) {	
         		String tmp = inputLine.substring(inputLine.indexOf("releasedate=") + 12);
         		releasedate = tmp.substring(0, tmp.indexOf("-->")).trim();
         		
         		tmp = inputLine.substring(inputLine.indexOf("<a href=") + 8);
         		downloadurl = tmp.substring(0, tmp.indexOf(">")).replaceAll("^\"|\"$", "");
         		installerfilename = downloadurl.substring(downloadurl.lastIndexOf("/") + 1);
            }
            
            in.close();
            boolean foundLatestStr = false;
            boolean done = false;
            // Loop through the strings and parse for current version for OS
            while (!done) {
                String line = null;
                if (st.hasMoreTokens())
                    line = st.nextToken();
                if (line == null)
                    done = true;
                else if (line.contains("Download " + myOs)) {
                    String tag = "BerkeleyMadonna-";
                    int startIdx = line.indexOf(tag);
                    if (startIdx > 0) {
                        startIdx += tag.length();
                        int endIdx = startIdx + 1;
                        boolean found = false;
                        while (!found && endIdx < line.length()) {
                            char ch = line.charAt(endIdx);
                            if (!Character.isDigit(ch) && ch != '_' && ch != '.')
                                found = true;
                            else
                                endIdx += 1;
                        }
                        latestStr = line.substring(startIdx, endIdx);
                        foundLatestStr = true;
                    }
                    done = true;
                }
            }

            if (foundLatestStr) {
                if (showProgressBar && pi != null)
                    pi.hideDialog();
                if (isCurrentVersion(latestStr) && alwaysReport)
                    JOptionPane.showMessageDialog(app, "You are running the latest version (" + app.elviMexVersion + ").");
                else if (isDevelopmentVersion(latestStr) && alwaysReport)
                    JOptionPane.showMessageDialog(app, "You are running development version " + app.elviMexVersion + ".  The latest version is " + latestStr + ".");
                else if ( isOldVersion(latestStr) ) {
                    // Time to spring for a new version
                	app.newerVersionAvailable = true;
                	// Standard options
                	final String[] options = { "Download" };
                    // Build up the message. Shorter if this is a beta version.
                    String str = "You are running Madonna version " + app.elviMexVersion + ".\n";
                    if( app.isBeta() )
                    	str += "You should download and install Madonna version " + latestStr;
                    else {
                        if(isReleaseCandidate()) {
                            str += "An early release of Madonna version " + latestStr + " is available at www.updates-host.example/downloads.\n";
                            str += "You can upgrade now, or wait for the official release coming soon.\n";
                        }
                        else
                            str += "Madonna version " + latestStr + " is available at www.updates-host.example/downloads.\n";
                    	str += "Do you want to view the release notes or download Madonna version " + latestStr + "?";
                    }
                    int n = JOptionPane.showOptionDialog(app, str, cn.berkeleyMadonnaStr, JOptionPane.YES_OPTION,
                            JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                    if (n == 0) {
                        // Open the url
                        BrowserLaunch.openURL(jmadReleaseUrl);
                	}
                }
            }
        } catch (UnknownHostException unk) {
            String str = "While checking for availability of a newer version, Madonna was unable to\n";
            str += "connect to the host ";
            str += unk.getMessage();
            JOptionPane.showMessageDialog(app, str);
        } catch (IOException io) {
            JOptionPane.showMessageDialog(app, "Could not contact www.updates-host.example to check for updates: " + io.getMessage());
        }
        if (showProgressBar && pi != null)
            pi.hideDialog();
        
        // If this is a beta version, ask the user to install the newer released version
        if( app.isBeta() && app.newerVersionAvailable ) {
        	String str = "This is a development version (" + app.elviMexVersion + ") of Madonna.\n";
        	str += "Madonna version " + latestStr + " is available at www.updates-host.example,\n";
        	str += "Please install the new version.";
            JOptionPane.showMessageDialog(null, str, cn.errorStr, JOptionPane.ERROR_MESSAGE);
        }
    } // run()

	/**
	 * Invoked when task's progress property changes.
	 * @param evt A PropertyChangeEvent object describing the event source
	 * and the property that has changed.
	 */	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		if( "progress" == evt.getPropertyName() ) {
			int progress = (Integer) evt.getNewValue();
			pm.setProgress(progress);
			String message = String.format("Completed %d%%.\n", progress);
			pm.setNote(message);
			pm.setMillisToDecideToPopup(100);

			if (pm.isCanceled() || task.isDone()) {
				Toolkit.getDefaultToolkit().beep();
				if (pm.isCanceled()) {
					task.cancel(true);
				}
			}
		}
	}
	
	/**
	 * Worker thread to download an updated version of Madonna
	 */
	class Task extends SwingWorker<Void, Void> {
	
		private static final int MAX_BUFFER_SIZE = 1024;
		public final String STATUSES[] =
				{"Downloading", "Paused", "Complete", "Cancelled", "Error"};
		public final int DOWNLOADING = 0;
		public final int PAUSED = 1;
		public final int COMPLETE = 2;
		public final int CANCELLED = 3;
		public final int ERROR = 4;	

		private URL url;
		private int size;
		private int downloaded;
		private int status;

		@Override
		public Void doInBackground() {
			int progress = 0;
			//Initialize progress property.
			setProgress(progress);
			size = -1;
			downloaded = 0;
			status = DOWNLOADING;

			// Begin downloading file.
			RandomAccessFile file = null;
			InputStream stream = null;
			try {
				// Open connection to URL.
				HttpURLConnection connection =
						(HttpURLConnection) url.openConnection();

				// Specify what portion of file to download.
				connection.setRequestProperty("Range", "bytes=" +
						downloaded + "-");

				// Connect to server.
				connection.connect();

				// Check for valid content length.
				int contentLength = connection.getContentLength();
				if (contentLength < 1) {
					error();
				}
				/* Set the size for this download if it
                   hasn't been already set. */
				if (size == -1) {
					size = contentLength;
				}

				// Open file and seek to the end of it.
				file = new RandomAccessFile(getFileName(url), "rw");
				file.seek(downloaded);

				stream = connection.getInputStream();
				while (status == DOWNLOADING && downloaded < size) {

					/* Size buffer according to how much of the
                       file is left to download. */
					byte buffer[];
					if (size - downloaded > MAX_BUFFER_SIZE) {
						buffer = new byte[MAX_BUFFER_SIZE];
					} else {
						buffer = new byte[size - downloaded];
					}

					// Read from server into buffer.
					int read = stream.read(buffer);
					// The stream ended before the expected size, so the file is incomplete.
					if (read == -1) {
						error();
						break;
					}
					// Write buffer to file.
					file.write(buffer, 0, read);
					downloaded += read;

					progress = (int) (100 * ((double) downloaded / size));
					setProgress(progress);
				}

				/* Change status to complete if this point was
                   reached because downloading has finished. */
				if (status == DOWNLOADING) {
					status = COMPLETE;
					setProgress(100);
				}
			} catch (Exception e) {
				error();
			} finally {
				// Close file.
				if (file != null) {
					try {
						file.close();
					} catch (Exception e) {
					}
				}

				// Close connection to server.
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception e) {
					}
				}
			}

			return null;
		}

        /*
         * Executed in event dispatch thread
         */
		@Override
		public void done() {

			Toolkit.getDefaultToolkit().beep();
            pm.close();
            // Only a finished download is offered for installation.
            if (isCancelled() || status != COMPLETE) {
                if (status == ERROR)
                    JOptionPane.showMessageDialog(null, "The update could not be downloaded.", "Update Manager", JOptionPane.ERROR_MESSAGE);
                return;
            }
 
	        Object[] options = {"Yes", "No"};
	        String msg = "Update ready.  Install update and restart Berkeley Madonna?";
	        int n = JOptionPane.showOptionDialog(null, msg, "Update Manager",
	        		JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
	        		null, options, options[1]);
	        	            
	        try {
	        	if( n == JOptionPane.YES_OPTION ) {
		            String pathToJAR = "";
		     
		            String UpdaterJARName = "updater.jar";
		            String osName = System.getProperty("os.name").toLowerCase();
		            /* launch the updater, which installs the update and restarts Berkeley Madonna */
		            ProcessBuilder pb = new ProcessBuilder("java", "-jar", UpdaterJARName, "-filename", installerfilename, "-restartbm", "true");
		            if (pathToJAR != ""){
		                pb.directory(new File(pathToJAR));
		            }
		            pb.start();
		            app.shutdown();
	        	}
	        	else if( n == JOptionPane.NO_OPTION ) {
	        		// remember the installer so it can be installed later
	        		app.installPending = installerfilename;
	        	}
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
            
         }

	    /**
	     * Get URL to download.
	     */
	    public String getUrl() {
	        return url.toString();
	    }

	    /**
	     * Set URL to download.
	     */
	    public void setUrl(String input) {
	        try {
	            url = new URL(input);
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        }
	    }
	 
	    /**
	     * Get size of download in bytes.
	     */
	    public int getSize() {
	        return size;
	    }
	 
	    /**
	     * Get status of download.
	     */
	    public int getStatus() {
	        return status;
	    }
	 
	    /**
	     * Cancel download.
	     */
	    public void cancel() {
	        status = CANCELLED;
	    }
	 
	    /**
	     * Mark this download as having an error.
	     */
	    private void error() {
	        status = ERROR;
	    }
	 
	    /**
	     * Get file name portion of URL.
	     */
	    private String getFileName(URL url) {
	        String fileName = url.getFile();
	        return fileName.substring(fileName.lastIndexOf('/') + 1);
	    }


	}  //task
}
