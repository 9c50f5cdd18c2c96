/*
 * Builds and shows a non-modal about box with a left image strip, a column of labels and a list of
 * credit entries next to an Information button. The labels show the application, version,
 * registration, Java and engine details. The constructor copies registration data from the shared
 * application object before jbInit builds the labels from it. Picking an entry, by double-click or
 * with the button, passes its text to showInformation. That method opens a text dialog, a message
 * box or a browser page depending on the entry's first word, and any exception on that path goes
 * to the application's debug reporter.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import utils.BrowserLaunch;

import ixvaNor.IxvaNor;

public class AboutDialog extends ButtonDialog implements ActionListener {
	ImagePanel jPanel2;
	GridLayout gridLayout2 = new GridLayout();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JLabel jLabelAppName = new JLabel();
	JLabel jLabelVersion = new JLabel();
	JLabel jLabelCopyright = new JLabel();
	JLabel jLabelFlowchartVersion = new JLabel();
	JLabel jLabelJavaVersion = new JLabel();
	JLabel jLabelRegNum = new JLabel();
	JLabel jLabelRegName = new JLabel();
	JLabel jLabelExpiry = new JLabel();
	ImageIcon icon;
	JPanel jLibPanel = new JPanel();
	JPanel jCenterPanel = new JPanel();
	JLabel jLabelEngineInfo = new JLabel();
	String registeredName = null;
	String registrationNumber = null;
	String expiryString = null;
	int expiryMonth = 0;
	int expiryYear = 0;

	JButton informationButton = new JButton(cn.informationStr);

	/**
	 * Each entry's first word selects its handler in showInformation, so a renamed entry must keep
	 * that word; jbInit drops the Jython, LLVM and FlatLaf entries when their platform or feature
	 * conditions fail.
	 */
	String[] credits = {"Citation - Use this Berkeley Madonna citation","Copyright - Detailed Madonna copyright",
	"Release - Madonna release information", "Memory","Java License","Java Properties",
	"Jython - Python scripting language in Java","LLVM - LLVM version 8.0.0", "FlatLaf - FormDev FlatLaf 3.1.1 License"};
	JList<String> creditsList;
	private ElviMex app = ElviMex.app;

	/**
	 * The registration fields must be read before jbInit, because the labels are built from them;
	 * setSize comes last so the dialog has its fixed size before anyone places it.
	 */
	public AboutDialog() throws HeadlessException, Exception  {
		super(ElviMex.app,cn.aboutStr + " " + cn.appNameStr);
		registeredName = app.registration.getUserName();
		registrationNumber = app.registration.getNumber();
		expiryMonth = app.registration.getMonth();
		expiryYear = app.registration.getYear();
		expiryString = app.registration.status(false);
		jbInit();
		setSize(790, 250);
	}
	/**
	 * Centres the dialog from its current size, so the caller must size it first. For a 1920x1080
	 * screen and a 790x250 dialog, the top-left lands at (960-395, 540-125) = (565, 415). The
	 * method then makes the dialog visible.
	 */
	public void centerOnScreen(JDialog dlog) {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		dlog.setLocation(dim.width / 2 - dlog.getSize().width / 2, dim.height / 2 - dlog.getSize().height / 2);
		dlog.setVisible(true);
		}
	private void jbInit() throws Exception {
		this.setModal(false);
		this.getContentPane().setLayout(borderLayout1);
		// The image path is resolved relative to this class's package on the classpath.
		URL url = getClass().getResource("resource/splash32.png");
		icon = new ImageIcon(url);
		jPanel2 = new ImagePanel(icon.getImage(), 0, 0);
		jPanel1.setLayout(gridLayout2);
		gridLayout2.setColumns(1);
		// Nine one-column rows hold the eight labels added below, which leaves the last row empty.
		gridLayout2.setRows(9);
		 // Font style 0 is plain and style 1, used for the application name, is bold, both in the
		 // logical Dialog font.
		 jLabelRegNum.setFont(new java.awt.Font("Dialog", 0, 12));
	    jLabelRegNum.setText(cn.registrationNumberStr  + registrationNumber);
	    jLabelRegName.setFont(new java.awt.Font("Dialog", 0, 12));
	    jLabelRegName.setText(cn.licensedToStr  + registeredName);
	    jLabelExpiry.setFont(new java.awt.Font("Dialog", 0, 12));
	    jLabelExpiry.setText("Registration status: " + expiryString);
	    jLabelJavaVersion.setFont(new java.awt.Font("Dialog", 0, 12));
	    jLabelJavaVersion.setText(cn.javaVersionStr + System.getProperty("java.version"));
	    
	    jLabelAppName.setFont(new java.awt.Font("Dialog", 1, 18));
	    jLabelAppName.setText(cn.appNameStr);
	    jLabelFlowchartVersion.setFont(new java.awt.Font("Dialog", 0, 12));
	    jLabelFlowchartVersion.setText(cn.flowchartVersionStr + IxvaNor.version);
	    jPanel2.setAlignmentX((float) 1.0);
	    // The panel sits in the WEST region, which gives it this preferred width of 50 pixels and
	    // stretches its height; any part of the image beyond that width is clipped.
	    jPanel2.setPreferredSize(new Dimension(50, 10));
	    jLabelVersion.setFont(new java.awt.Font("Dialog", 0, 12));
	    jLabelVersion.setText("Madonna Version: " + ElviMex.app.elviMexVersion
				+ (app.isBeta() ? " (beta)" : ""));
	    jLabelCopyright.setFont(new java.awt.Font("Dialog", 0, 12));
	    jLabelCopyright.setText(ElviMex.app.getCopyrightInfo());
	    jLabelEngineInfo.setFont(new java.awt.Font("Dialog", 0, 12));
	    jLabelEngineInfo.setText(ElviMex.app.getEngineInfo());
	    this.getContentPane().add(jCenterPanel, java.awt.BorderLayout.CENTER);
	    jPanel1.add(jLabelAppName, null);
	    jPanel1.add(jLabelCopyright, null);
	    jPanel1.add(jLabelVersion, null);
	    jPanel1.add(jLabelFlowchartVersion, null);
	    jPanel1.add(jLabelRegName, null);
	    jPanel1.add(jLabelExpiry, null);
	    jPanel1.add(jLabelJavaVersion, null);
	    jPanel1.add(jLabelEngineInfo, null);

	    getContentPane().add(jPanel2,java.awt.BorderLayout.WEST);

	    jLibPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
	    jLibPanel.add(new JLabel("       "));
	    jLibPanel.add(new JLabel(cn.informationToolTipStr));

	    informationButton.addActionListener(this);
	    informationButton.setToolTipText(cn.informationToolTipStr);
	    // creditsList is still null at this point, so the button starts disabled; the mouse
	    // adapter enables it once an entry is selected.
	    informationButton.setEnabled(creditsList != null && creditsList.getSelectedValue() != null);

		List<String> includedCredits = new ArrayList<>();
		for (String credit : credits) {
			// Keeps Jython only when that feature is on, LLVM only on Windows and FlatLaf only on
			// Linux. For example, on Windows without the Jython feature the list shows 8 of the 9
			// entries.
			if ((Features.jython || !credit.startsWith("Jython"))
					&& (!credit.startsWith("LLVM") || ElviMex.isRunningOnWindows())
					&& (!credit.startsWith("FlatLaf") || ElviMex.isRunningOnLinux())) {
				includedCredits.add(credit);
			}
		}
	    creditsList = new JList<>(includedCredits.toArray(new String[includedCredits.size()]));
	    creditsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    creditsList.addMouseListener(new MyMouseAdapter());
	    JScrollPane scrollPane = new JScrollPane(creditsList);
	    scrollPane.setPreferredSize(new Dimension(300, 136));
	    jLibPanel.add(scrollPane, null);
	    jLibPanel.add(informationButton);

	    // With one fixed row and two children, GridLayout derives two equal columns, so the label
	    // column and the credits panel sit side by side.
	    jCenterPanel.setLayout(new GridLayout(1,1));
	    jCenterPanel.add(jPanel1, null);
	    jCenterPanel.add(jLibPanel, null);
	}

	/**
	 * Picks a handler from the first whitespace-separated word of an entry. For Java a second word
	 * is read, so "Java License" shows the bundled runtime license files and "Java Properties"
	 * shows the system properties plus the screen size. A blank string has no first token and
	 * throws; both callers catch and report that.
	 */
	public void showInformation(String which) throws Exception {
		StringTokenizer st = new StringTokenizer(which);
		String name = st.nextToken();
		if (name.equalsIgnoreCase("Java")) {
			String next = st.nextToken();
			if (next.equalsIgnoreCase("License")) {
				Path file = Path.of(cn.resourceDirStr + "jre/legal/java.base/LICENSE");
				// Both license files are read as US-ASCII; if either is missing, the read throws
				// and no dialog appears.
				String licenseText = Files.readString(file, StandardCharsets.US_ASCII);
				file = Path.of(cn.resourceDirStr + "jre/legal/java.base/ADDITIONAL_LICENSE_INFO");
				String additionalText = Files.readString(file, StandardCharsets.US_ASCII);
				TextDialog td = new TextDialog(licenseText + "\n" + additionalText + "\n"
						+ "Additional licenses are listed in " + cn.resourceDirStr + "jre/legal."
						, name);
				centerOnScreen(td);
			} else {
				String text = ElviMex.app.getJavaProperties();
				Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
				text = text + "screen size: " + dim.width + " " + dim.height + "\n";
				TextDialog td = new TextDialog(text, name);
				centerOnScreen(td);
			}
		}
		else if (name.equalsIgnoreCase("LLVM")) {
			File file = new File(cn.resourceDirStr + "llvm/LLVM_LICENSE.txt");
			BufferedReader br = new BufferedReader(new FileReader(file));
			long len = file.length();
			char[] buf = new char[(int) len];
			br.read(buf);
			String text = new String(buf);
			TextDialog td = new TextDialog(text, name);
			centerOnScreen(td);
		}
		else if (name.equalsIgnoreCase("Jython")) {
			File file = new File(cn.resourceDirStr + "jython2.2.1/JythonInfo.txt");
			BufferedReader br = new BufferedReader(new FileReader(file));
			long len = file.length();
			char[] buf = new char[(int) len];
			br.read(buf);
			String text = new String(buf);
			TextDialog td = new TextDialog(text, name);
			centerOnScreen(td);
		}
		else if (name.startsWith("FlatLaf")) {
			File file = new File(cn.resourceDirStr + File.separator + "FlatLaf" + File.separator + "LICENSE");
			BufferedReader br = new BufferedReader(new FileReader(file));
			long len = file.length();
			char[] buf = new char[(int) len];
			br.read(buf);
			String text = new String(buf);
			TextDialog td = new TextDialog(text, name);
			centerOnScreen(td);
		}
		else if (name.equalsIgnoreCase("Copyright")) {
			File file = new File(cn.resourceDirStr + "MadonnaCopyrightInfo.txt");
			BufferedReader br = new BufferedReader(new FileReader(file));
			long len = file.length();
			char[] buf = new char[(int) len];
			br.read(buf);
			String text = new String(buf);
			TextDialog td = new TextDialog(text, name);
			centerOnScreen(td);
		}
		else if (name.equalsIgnoreCase("Citation") ) {
			String message =  "Please use the following citation:<br><br>" +
			"Doe, A.B., Roe, C., Poe, D., Loe, E. and Moe, F.G., 2022.<br>" +
			"Berkeley Madonna Version 10\u2013A simulation package for solving mathematical models.<br>" +
			"<i>CPT: pharmacometrics & systems pharmacology, 11</i>(3), pp.290-301.<br>" +
			"<a href=\"https://doi.org/10.1002/psp4.12757\">https://doi.org/10.1002/psp4.12757</a>";
			// The citation is written as HTML so the editor pane can render the italics and the
			// link.
			EditorPaneWithHTML ep = new EditorPaneWithHTML(message);
			JOptionPane.showMessageDialog(ElviMex.app,ep);
		}
		else if (name.equalsIgnoreCase("Release") ) {
			String jmadReleaseUrl = "https://www.vendor.example/elvimex/jmadrelease.html";
			BrowserLaunch.openURL(jmadReleaseUrl);
		}
		else if (name.equalsIgnoreCase("Memory")) {
			// totalMemory is the heap the JVM has currently reserved and maxMemory is its upper
			// limit. The US-locale pattern groups digits by three, so 268435456 prints as
			// 268,435,456.
			long totMem = Runtime.getRuntime().totalMemory();
			long maxMem = Runtime.getRuntime().maxMemory();
			DecimalFormat fmt = new DecimalFormat("###,###,###,##0",
					new DecimalFormatSymbols(Locale.US));
			String message = "Memory in use: " + fmt.format(totMem) + " bytes\n";
			message = message + "Maximum memory: " + fmt.format(maxMem) + " bytes\n";
			JOptionPane.showMessageDialog(this, message);
		} else {
			// Look for the resource fileName
			String resFile = "resource/" + name + "Info.txt";
			// Any other first word falls back to a resource beside this class; for example, an
			// entry starting with Foo looks for resource/FooInfo.txt, and if that is absent a
			// notice is shown instead.
			URL url = this.getClass().getResource(resFile);
			if (url != null) {
				TextDialog td = new TextDialog(url, name);
				centerOnScreen(td);
			}
			else {
				JOptionPane.showMessageDialog(null, "Information for " + name + " is not available yet.",
						"Information not found.", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	/**
	 * Paints only a fixed image at a given offset, without scaling it.
	 */
	class ImagePanel extends JPanel {
		Image image;
		int x;
		int y;

		public ImagePanel(Image image, int x, int y) {
			this.image = image;
			this.x = x;
			this.y = y;
		}

		public void paint(Graphics g) {
			g.drawImage(image, x, y, null, null);
			}
		}

	class MyMouseAdapter extends MouseAdapter {

		/**
		 * The first click of a double-click has already selected the entry, so the double-click
		 * opens that entry. Every click then refreshes the Information button, which is where the
		 * button first becomes enabled.
		 */
		public void mouseClicked(MouseEvent e) {

			if (e.getClickCount() == 2) {
				try {
					showInformation(creditsList.getSelectedValue());
				} catch (Exception ex) {
					app.debug.report(ex);
					}
				}
			informationButton.setEnabled(creditsList != null && creditsList.getSelectedValue() != null);
			}
		}

	/**
	 * Only the Information button is wired to this listener; with no selection it does nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			if (ae.getSource() == informationButton) {
				String text = creditsList.getSelectedValue();
				if (text != null)
					showInformation(text);
			}
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}
}
