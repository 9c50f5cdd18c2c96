/*
 * Builds a Swing dialog for setting up a Monte Carlo run over a model's parameters. The user moves
 * parameters from an available list to a selected list, then picks a distribution and its minimum,
 * maximum, mean and standard deviation for the selected parameter. The user also sets the run
 * count, a histogram option and an output mode, and Run hands all of it to the shared
 * MonteCarloInfo (mci). mci holds the real state: each MParam's inSelectedList flag and its dist.
 * The two list models hold only the display names from ModelUtils.parm_name. Key releases and
 * combo changes go through updateCurParam, which validates the fields and writes them into the
 * selected parameter's distribution. updateGUI then refreshes field visibility, list selection,
 * buttons and values, and errors appear in errorField and disable Run.
 */
package MonteCarlo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Random;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import elvimex.ButtonDialog;
import elvimex.Document;
import elvimex.ElviMex;
import elvimex.ModelUtils;
import elvimex.cn;

import utils.MyWindowAdapter;

/**
 * Acts as its own listener for the Add, Remove, Cancel and Run buttons, the mode radio buttons and
 * the distribution combo box; ok tells the caller whether a run was carried out.
 */
public class MonteCarloDialog extends ButtonDialog
    implements ItemListener, ActionListener
    {
    /**
     * Used only to report exceptions caught in actionPerformed and runMonteCarlo.
     */
    private final ElviMex app = ElviMex.app;

    public MonteCarloDialog (JFrame parentFrame, Document doc)
        {
        super (parentFrame, cn.monteCarlo);
        this.doc = doc;

        // mci must exist before the loop below, which fills the available list. Omission is
        // checked against MParam.getName(), while the name shown is the model display name from
        // ModelUtils.parm_name.
        mci = new MonteCarloInfo (doc);

        // Add all the parameters not in omitParams list in our initial list
        for (int i=0; i<mci.params.size(); i++)
            {
            MParam param = mci.params.elementAt(i);
            if (!omitParamFromParamList (param.getName()))
                {
                String name = ModelUtils.parm_name (doc.getModel(), param.idx);
                paramListModel.addElement (name);
                }
            }

        setTitle (cn.monteCarlo);
        setSize (800, 375);

        addWindowListener(new MyWindowAdapter());

        getContentPane().setLayout (new BorderLayout());

        getContentPane().add (mainPanel, "Center");
        // One row of four columns: available list, the add/remove and run options, the selected
        // list, and the distribution settings.
        mainPanel.setLayout (new GridLayout(1, 4, 10, 10));

    ///////////////////// P A R A M E T E R S   P A N E L _1_ /////////////////////////

        JPanel pan1 = new JPanel();
        mainPanel.add(pan1);
        pan1.setLayout(new BorderLayout());
        pan1.add(new JLabel ("Parameters:"), "North");
        pan1.add(paramScrollPane);
        pan1.add(new JLabel (" "), "South");

        paramList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);

        // Selection changes in the available list only refresh the enabled state of Add, Remove
        // and Run.
        paramList.addListSelectionListener(new ListSelectionListener(){public void valueChanged(ListSelectionEvent e){updateButtons();}});

        paramList.addMouseListener(new MouseAdapter()
            {
            public void mouseClicked (MouseEvent me)
                {
                // With single selection the clicked entry is the selected value, so a double click
                // moves it without pressing Add.
                String name = paramList.getSelectedValue();
                // if double-click on param then move to selected list immediately.
                if (me.getClickCount() > 1)
                    moveParamToSelected (name);
                }
            });

        JPanel pan2a = new JPanel();
        pan2a.setLayout(new FlowLayout(FlowLayout.CENTER));

        pan2a.add (addButton);
        addButton.addActionListener (this);
        
        pan2a.add (removeButton);
        removeButton.addActionListener (this);
        
        // Runs Edit box
        JPanel pan2b = new JPanel();
        pan2b.setLayout(new FlowLayout ());
        pan2b.add (runsLabel);

        // Each key release in this field re-runs updateCurParam, so a bad run count is reported as
        // soon as it is typed.
        runsTF = new IntTextField(this);

        pan2b.add (runsTF);
        runsTF.setText ("10");

        pan2a.add (pan2b);

        // Add Histogram checkbox
        boolean showHistogramPanel = true;
        if (showHistogramPanel)
            {
            JPanel pan2c = new JPanel();
            pan2c.setLayout(new FlowLayout ());
            pan2c.add (histogramCB);
            histogramCB.setText ("Histogram");
            histogramCB.setSelected (false);
            pan2a.add (pan2c);
            }

        boolean showModePanel = true;
        if (showModePanel)
            {
            modePanel.setLayout (new GridLayout(4,1));
            separateRB.setText (cn.keepRunsSeparateStr);
            meanRB.setText (cn.computeMeanStr);
            meansdRB.setText (cn.computeMeanSDStr);
            
            modeLabel.setHorizontalAlignment (SwingConstants.CENTER);
            modeLabel.setText (cn.modeStr);
            modePanel.add (modeLabel, null);
            modePanel.add (separateRB, null);
            modePanel.add (meanRB, null);
            modePanel.add (meansdRB, null);
            
            modeGroup.add (separateRB);
            modeGroup.add (meanRB);
            modeGroup.add (meansdRB);
            pan2a.add (modePanel);
            }
        
        separateRB.addActionListener(this);
        meanRB.addActionListener(this);
        meansdRB.addActionListener(this);
        // Mean and SD is the initial mode, which is also the value actionPerformed falls back to.
        meansdRB.setSelected(true);
        
        JPanel pan2 = new JPanel();
        pan2.setLayout (new BorderLayout());
        pan2.add (new JPanel(), "North");
        pan2.add (pan2a, "Center");
        pan2.add (new JLabel (" "), "South");
        mainPanel.add (pan2);
        
        JPanel pan3 = new JPanel();
        mainPanel.add (pan3);
        pan3.setLayout (new BorderLayout());
        pan3.add (new JLabel ("Selected:"), "North");
        pan3.add (selectedScrollPane);

    /////////////////// s e l e c t e d   P A R A M E T E R S
        selectedList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
        // Changing the selected parameter rebuilds the editing area, so the fields show that
        // parameter's own distribution.
        selectedList.addListSelectionListener (new ListSelectionListener()
            {
            public void valueChanged (ListSelectionEvent e)
                {
                selectedList_valueChanged (e);
                }
            });
        selectedList.addMouseListener(   new MouseAdapter()
            {
            public void mouseClicked (MouseEvent me)
                {
                // if double-click on selected list then remove immediately
                if (me.getClickCount() > 1)
                    {
                    String name = selectedList.getSelectedValue();
                    // A double click returns the parameter to the available list; its distribution
                    // in mci is kept.
                    moveItemFromSelected (name);
                    }
                
                }
            });

        pan3.add (new JLabel (" "), "South");
        JPanel pan4 = new JPanel();

    ///////////////////// P A N E L _4_  ///////////////////////////
        pan4.setLayout (new BorderLayout());
        pan4.add(new JLabel(" "), "North");
        mainPanel.add(pan4);
        JPanel pan4a = new JPanel();
        pan4a.setLayout (new FlowLayout (FlowLayout.CENTER));

        JPanel distPan = new JPanel();
        distPan.add (distChoice);
        pan4a.add (distPan);

        // Combo box entries are in the same order as mci.dists.
        for (int k=0; k<mci.dists.size(); k++)
            {
            Distribution dist = mci.dists.elementAt (k);
            distChoice.addItem (dist.name);
            }

        // Index 1 is set before the item listener is attached, so no itemStateChanged fires here.
        // mci.dists needs at least two entries, or JComboBox throws IllegalArgumentException.
        distChoice.setSelectedIndex (1);
        distChoice.addItemListener (this);

        Dimension TFdim = new Dimension (110, 20);

        // Todo: Replace GridBagLayout with GroupLayout (much easier)
        GridBagLayout gb = new GridBagLayout();
        // One layout and two constraint objects serve all four field rows. GridBagLayout copies
        // the constraints when a component is added, so gbc1 puts each label in column 0 and gbc2
        // its field in column 1, with the field taking more of the spare width.
        GridBagConstraints gbc1 = new GridBagConstraints();
        GridBagConstraints gbc2 = new GridBagConstraints();
        
        gbc1.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc1.gridx = 0;
        gbc2.gridx = 1;
        gbc1.weightx = 0.1;
        gbc2.weightx = 0.3;
        gbc2.fill = GridBagConstraints.HORIZONTAL;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        gbc2.insets = gbc1.insets = new Insets(5,1,5,1);

        // Every label/field row gets the same 185x25 size, so the rows line up inside the centered
        // FlowLayout.
        Dimension dim4 = new Dimension (185, 25);

        JPanel meanPanel = new JPanel();
        meanPanel.setLayout (gb);
        meanPanel.add (meanLabel, gbc1);
        meanTF.setPreferredSize(TFdim);
        meanPanel.add (meanTF, gbc2);
        meanPanel.setMinimumSize (dim4);
        meanPanel.setPreferredSize (dim4);
        pan4a.add (meanPanel);

        JPanel stdPanel = new JPanel();
        stdPanel.setLayout (gb);
        stdPanel.add (stdDevLabel, gbc1);
        stdDevTF.setPreferredSize(TFdim);
        stdPanel.add (stdDevTF, gbc2);
        stdPanel.setMinimumSize (dim4);
        stdPanel.setPreferredSize (dim4);
        pan4a.add (stdPanel);

        JPanel lowerPanel = new JPanel();
        lowerPanel.setLayout (gb);
        lowerPanel.add (lowerLabel, gbc1);
        lowerTF.setPreferredSize(TFdim);
        lowerPanel.add (lowerTF, gbc2);
        lowerPanel.setMinimumSize (dim4);
        lowerPanel.setPreferredSize (dim4);
        pan4a.add (lowerPanel);

        JPanel upperPanel = new JPanel();
        upperPanel.setLayout (gb);
        upperPanel.add (upperLabel, gbc1);
        upperTF.setPreferredSize(TFdim);
        upperPanel.add (upperTF, gbc2);
        upperPanel.setMinimumSize (dim4);
        upperPanel.setPreferredSize (dim4);
        pan4a.add (upperPanel);

        // Put error text in a non-editable text area - easier to read mult lines
        JPanel errorPanel = new JPanel();
        errorPanel.setLayout (new BorderLayout());
        errorPanel.setMinimumSize (new Dimension (200, 200));
        errorField.setLineWrap(true);
        errorField.setWrapStyleWord(true);
        errorField.setEditable(false);
        // Matching the panel background makes the read-only text area read like a label.
        errorField.setBackground (errorPanel.getBackground());
        errorPanel.add (errorField, BorderLayout.CENTER);
        pan4a.add (errorPanel);

        pan4.add (pan4a);

        //--------------------Cancel Button-----------------------------------
        cancelButton.addActionListener (this);

        //---------------------Run Button---------------------------------------
        runButton.addActionListener (this);

        addButton (runButton);
        addButton (cancelButton);

        // Runs through several functions. Need to do this at the end.
        updateGUI();
        }

    /**
     * Matching ignores case, so a parameter named "StopTime" or "dt" is left out of the available
     * list.
     */
    private boolean omitParamFromParamList (String name)
        {
        for (int i=0; i<omitParams.length; i++)
            if (name.equalsIgnoreCase (omitParams[i]))
                return true;
        return false;
        }

    // Get information from document model, such as current parameters and their values
    // Also updates the in memory MonteCarloInfo class
    public void updateParams()
        {
        // mci is refreshed first, so both loops below see the model's current parameters.
        mci.updateParams();

        // Add any new parameters to the available param list
        // first remove old ones from paramVariableList
        paramListModel.removeAllElements();

        // Add all the parameters not in omitParams list and not already used in the selectedList
        for (int i=0; i<mci.params.size(); i++)
            {
            // Names already in the selected list are skipped, so a parameter never shows in both
            // lists.
            MParam param = mci.params.elementAt (i);
            if (!omitParamFromParamList (param.getName()))
                {
                String name = ModelUtils.parm_name (doc.getModel(), param.idx);
                if (!selectedListModel.contains(name))
                    paramListModel.addElement (name);
                }
            }

        // remove any params from the selectedList that are no longer defined
        ArrayList <String> toRemove = new ArrayList<String>();
        // Stale names are collected first and removed after the scan, so the model's indices don't
        // shift under the loop. Example: selected holds A, B, C and the model now defines only A
        // and C, so B is collected and removed, leaving A, C.
        for (int i=selectedListModel.getSize()-1; i>=0; i--)
            {
            String name = selectedListModel.elementAt (i);
            boolean found = false;
            for (int j=0; j<mci.params.size(); j++)
                {
                MParam param = mci.params.elementAt (j);
                if (name.equals (ModelUtils.parm_name (doc.getModel(),param.idx)))
                    {
                    found = true;
                    break;
                    }
                }
            if (!found)
                toRemove.add (name);
            }
        for (String name : toRemove)
            selectedListModel.removeElement (name);
        }

    // Change gui settings based on current settings
    private boolean updatingGUI;
    private void updateGUI()
        {
        boolean distTruncated;
        Distribution curDist = null;
        // While updatingGUI is true, itemStateChanged ignores events, so the
        // distChoice.setSelectedItem calls in updateNumericTextFields don't re-validate or rebuild
        // the GUI.
        updatingGUI = true;

        MParam param = getSelectedParam();
        String distName = (String) distChoice.getSelectedItem();
        // The selected parameter's distribution wins over the combo entry. Its isTruncated flag
        // shows or hides Minimum and Maximum, and its showMeanAndStd flag shows or hides Mean and
        // Std. Dev.
        if (param != null)
            curDist = param.dist;
        else
            curDist = mci.findDistribution (distName);

        // If truncated allow changing and showing upper and lower
        // todo: move turning on and off on of these gui fields ito distributions
        // Fields should either exist by default or if turned on by some distribution stay on
        distTruncated = curDist.isTruncated;
        lowerLabel.setVisible (distTruncated);
        lowerTF.setVisible(distTruncated);
        upperLabel.setVisible(distTruncated);
        upperTF.setVisible(distTruncated);

        boolean showMeanAndStd = curDist.showMeanAndStd;
        meanLabel.setVisible(showMeanAndStd);
        meanTF.setVisible(showMeanAndStd);
        stdDevLabel.setVisible(showMeanAndStd);
        stdDevTF.setVisible(showMeanAndStd);

        ArrayList <String> paramNames = new ArrayList<String>(paramList.getSelectedValuesList());
        // A non-empty list with nothing selected gets its first entry selected. For selectedList
        // this fires its selection listener, which calls updateGUI again before this call goes on.
        if (paramNames.size() == 0 && paramListModel.getSize() > 0)
            paramList.setSelectedIndex(0);

        ArrayList <String> selectedNames = new ArrayList<String>(selectedList.getSelectedValuesList());
        if (selectedNames.size() == 0 && selectedListModel.getSize() > 0)
            selectedList.setSelectedIndex(0);

        updateButtons();

        // Update numerical values
        updateNumericTextFields();

        updatingGUI = false;
        }

    private void updateButtons()
        {
            // Add needs an available parameter, and Remove and Run need at least one selected one.
            // updateCurParam and displayError can change Run's state afterwards.
            addButton.setEnabled(paramListModel.getSize() > 0);
            removeButton.setEnabled(selectedListModel.getSize() > 0);
            runButton.setEnabled (selectedListModel.getSize() > 0);
        }


    // return true if everything checks out
	private boolean updateCurParam()
		{
		// Validates the run count and, when a parameter is selected, its bounds and, if its
		// distribution uses them, its mean and standard deviation. Valid values are stored in the
		// distribution. It stops at the first problem: shows a message, turns that field's label
		// red and returns false. On success it clears the red labels and enables Run.
		int value;
		double lower, upper, mean, stdev;
        mean = 0.;
        stdev = 1.;
        // None of these initial values is stored as is: each is replaced by its parsed field
        // before being written to the distribution.
        lower = -1.0E99;
        upper = 1.0E99;
		MParam curParam = getSelectedParam();
		// Limits come from the combo box's distribution, which can differ from curParam.dist until
		// itemStateChanged switches it.
		Distribution curDist = mci.findDistribution ((String) distChoice.getSelectedItem());
		
		// Clearing the message re-enables Run until a check below fails.
		displayError ("");

		// Set mean, stdev for curDist
		int which = 0;
		try
			{
			// which records the field being parsed, so the catch block can name and highlight the
			// one whose text failed. Example: "abc" in Maximum leaves which at UPPER and shows
			// "Invalid number (abc) for maximum".
			which = NUMRUNS;
			value = runsTF.getIntValue();
			runsLabel.setForeground (Color.black);
			// Zero and negative run counts are rejected.
			if (value <= 0)
				{
				displayError ("Number of runs must be greater than 0.");
				runsLabel.setForeground (Color.red);
				return false;
				}

			// check meanTF, stdDev if showing
			if (curParam != null)
				{
				which = LOWER;
				lower = lowerTF.getDoubleValue();
				// Example: with absLowerLimit 0, a minimum of -1 fails here and Minimum turns red.
				if (lower < curDist.absLowerLimit)
					{
					displayError ("Minimum value for " + curParam.getName() + " must be at least " + curDist.absLowerLimit);
					lowerLabel.setForeground (Color.red);
					return false;
					}
				// Check upperTF
				which = UPPER;
				upper = upperTF.getDoubleValue();
				if (upper > curDist.absUpperLimit)
					{
					displayError ("Maximum value for " + curParam.getName() + " must be less than " + curDist.absUpperLimit);
					upperLabel.setForeground (Color.red);
					return false;
					}
				// check consistency of upper and lower
			    if (lower >= upper)
			        {
					displayError ("Minimum value (" + lower  +") for " + curParam.getName() + " must be less than maximum value (" + upper + ")");
					lowerLabel.setForeground (Color.red);
			        return false;
			        }
				// If showMeanAndStd then check mean and StdDev
				if (curParam.dist.showMeanAndStd)
					{
					which = MEAN;
					mean = meanTF.getDoubleValue();
					// Check for consistency between mean and lower and upper
					if (mean < lower || mean > upper)
						{
						displayError ("Mean for " + curParam.getName() + " must be between minimum (" + lower + ") and maximum (" + upper + ")");
						meanLabel.setForeground (Color.red);
						return false;
						}
					which = STDDEV;
					stdev = stdDevTF.getDoubleValue();
					// A standard deviation of exactly 0 passes this check.
					if (stdev < 0.)
						{
						displayError ("Standard deviation for " + curParam.getName() + " must be greater than 0.");
						stdDevLabel.setForeground (Color.red);
						return false;
						}
					}

				// The parameter must have a distribution before the validated values are written
				// into it.
				addDistributionToParam (curParam);
				curParam.dist.lower = lower;
				curParam.dist.upper = upper;
				if (curParam.dist.showMeanAndStd)
					{
					curParam.dist.mean = mean;
					curParam.dist.stdDev = stdev;
					}
				}
			}
		catch (NumberFormatException nfe)
			{
			String badStr = "";
			switch (which)
				{
				case MEAN:
					badStr = meanTF.getText();
					meanLabel.setForeground (Color.red);
					break;
				case STDDEV:
					badStr = stdDevTF.getText();
					stdDevLabel.setForeground (Color.red);
					break;
				case LOWER:
					badStr = lowerTF.getText();
					lowerLabel.setForeground (Color.red);
					break;
				case UPPER:
					badStr = upperTF.getText();
					upperLabel.setForeground (Color.red);
					break;
				case NUMRUNS:
					badStr = runsTF.getText();
					runsLabel.setForeground (Color.red);
					break;
				}
			displayError ("Invalid number (" + badStr + ") for " + whichDescription[which]);
			return false;
			}
		// Red labels are reset only after every check passes; runsLabel was already reset once the
		// count parsed.
		stdDevLabel.setForeground (Color.black);
		meanLabel.setForeground (Color.black);
		upperLabel.setForeground (Color.black);
		lowerLabel.setForeground (Color.black);
        runButton.setEnabled (true);
		return true;
		}

	// Create a new distribution record in the current param if there is not already one
	private void addDistributionToParam (MParam param)
		{
		// An existing distribution is kept, so a parameter's settings survive moving it back and
		// forth. A new one is built from the combo box's current entry.
		if (param.dist == null)  // no distribution yet defined
			{
			String distName = (String) distChoice.getSelectedItem();
			param.dist = mci.createDistribution (distName);
			}
		}

    public void windowClosing (WindowEvent e)
        {
        // Closing the window only hides the dialog, leaving ok as it was.
        setVisible (false);
        }

    public void itemStateChanged (ItemEvent event)
        {
        Object source = event.getSource();
        // Events caused by updateGUI's own combo changes are dropped here.
        if (updatingGUI)
            return;

        if (source.equals (distChoice))
            {
            String newDistName = (String)distChoice.getSelectedItem();
            MParam curParam = getSelectedParam();
            
            // Switch the selected param to the newly chosen distribution
            if (curParam != null && !newDistName.equals(curParam.dist.name))
                mci.updateParamDist (curParam, newDistName);
            }
        // Update param if exists
        updateCurParam();
        updateGUI();
        }

    // Update editable double text fields based on curParam selected from selection list or default
    private void updateNumericTextFields()
        {
        // Loads the four numeric fields and the combo box from the selected parameter's
        // distribution. With no parameter it uses mean 0, SD 1 and the combo distribution's
        // default limits. The fields are editable only while a parameter is selected.
        boolean on = false;
        String name = null;

        // selectedIdx should indicate curParam
        int sel = selectedList.getSelectedIndex();
        if (sel >= 0)
            {
            on = true;	// there is a param selected, so allow input for it
            name = selectedList.getSelectedValue();
            }

        // Update numeric fields (values can be changed by any number of things
        MParam param = mci.findParam (name);
        if (param != null)
            {
            meanTF.setValue (param.dist.mean);
            stdDevTF.setValue (param.dist.stdDev);
            lowerTF.setValue (param.dist.lower);
            upperTF.setValue (param.dist.upper);
            // This fires itemStateChanged, which is ignored because updateGUI has set updatingGUI.
            distChoice.setSelectedItem (param.dist.name);
            }
        else
            {
            // set to defaults for current distribution
            String distName = (String)distChoice.getSelectedItem();
            Distribution curDist = mci.findDistribution (distName);
            meanTF.setValue (0.0);
            stdDevTF.setValue (1.0);
            lowerTF.setValue (curDist.defaultLowerLimit);
            upperTF.setValue (curDist.defaultUpperLimit);
            distChoice.setSelectedItem (curDist.name);
            }
        // enable input only when a param is selected
        meanTF.setEnabled (on);
        stdDevTF.setEnabled (on);
        lowerTF.setEnabled (on);
        upperTF.setEnabled (on);
        }

    private void showLimits (boolean on)
        {
        // Toggles the same four components that updateGUI shows or hides for truncated
        // distributions.
        lowerLabel.setVisible(on);
        lowerTF.setVisible(on);
        upperLabel.setVisible(on);
        upperTF.setVisible(on);
        }

    public void actionPerformed (ActionEvent event)
        {
        try
            {
            Object source = event.getSource();

            if (source.equals(addButton))
                {
                // Both lists use single selection, so this loop moves at most one name.
                ListIterator i = paramList.getSelectedValuesList().listIterator();
                while (i.hasNext())
                    moveParamToSelected ((String)i.next());
                }
            
            else if (source.equals(removeButton))
                {
                ListIterator i = selectedList.getSelectedValuesList().listIterator();
                while (i.hasNext())
                    moveItemFromSelected ((String)i.next());
                }
            else if (source.equals(cancelButton))
                {
                // Cancel leaves ok false, telling the caller no run happened.
                ok = false;
                setVisible(false);
                }

            else if (source.equals (runButton))
                {
                // 0 = keep runs separate, 1 = mean, 2 = mean and SD
                int mode = 2;
                // The radio buttons share one group, so one of them decides the mode; if none were
                // selected the mode would stay 2.
                if (separateRB.isSelected())
                    mode = 0;
                else if (meanRB.isSelected())
                    mode = 1;
                else if (meansdRB.isSelected())
                    mode = 2;

                runMonteCarlo (mode);
                }

            // Every action, including one that hides the dialog, ends by refreshing the GUI.
            updateGUI();
            }
        catch (Exception ex)
            {
            // Exceptions from any action are reported through app.debug and not passed on to
            // Swing.
            app.debug.report(ex);
            }
        }

    void selectedList_valueChanged (ListSelectionEvent e)
        {
        updateGUI();
        }

    private MParam getSelectedParam()
        {
        // Returns null when nothing is selected; otherwise looks the parameter up in mci by the
        // name shown in the list.
        int idx = selectedList.getSelectedIndex();
		if (idx < 0)
			return null;
		return mci.findParam (selectedList.getSelectedValue());
        }

    private void centerDialog (JDialog dlg)
        {
        Dimension dim = getSize();
        Point pt = getLocation();
        Dimension dlgDim = dlg.getSize();
        // Centers dlg over this dialog. Example: this dialog is 800x375 at (100,100) and dlg is
        // 200x100, so dlg goes to (100+400-100, 100+187-50) = (400, 237).
        dlg.setLocation (pt.x + dim.width/2 - dlgDim.width/2, pt.y + dim.height/2 - dlgDim.height/2);
        }
        
    // Display error in window
    private void displayError (String str)
        {
        // An empty message enables Run; any non-empty message disables it.
        runButton.setEnabled(str.equals(""));   // can only allow Run if no errors        
        errorField.setText (str);
        }

    public void runMonteCarlo (int mode)
        {
        boolean error = false;
        // A new Random for each run gives every run a freshly seeded sequence.
        mci.rand = new Random();
        
        // Update any intermediate parameters being edited in the GUI 
        // if error in curparam abort running
        if (updateCurParam())
            try
                {
                // If param is selected then make sure lower < upper
                for (int i=0; i<mci.params.size(); i++)
                    {
                    MParam param = mci.params.elementAt(i);
                    if  (param.inSelectedList)
                        if (param.dist.isTruncated && param.dist.lower >= param.dist.upper)
                            {
                            displayError (param.getName() + " maximum must be greater than its minimum.");
                            error = true;
                            }
                    }
                // The run count is parsed again here; a failure lands in the NumberFormatException
                // handler below.
                mci.numberOfRuns = Integer.parseInt (runsTF.getText());
                mci.showHistogram = histogramCB.isSelected();
                if (!error)
                    {
                    // Runs only when no bounds error was found above.
                    mci.runMonteCarlo (mode);
                    // ok becomes true only after mci.runMonteCarlo returns without throwing.
                    ok = true;
                    setVisible(false);
                    }
                }
            catch (NumberFormatException nfe)
                {
                displayError ("Invalid Number of runs: " + runsTF.getText());
                }
            catch (Exception ex)
                {
                app.debug.report(ex);
                }
         }
         

    // Move item from selected list back into param list
    // Do not remove item from the actual param list in mci
    private void moveItemFromSelected (String name)
        {
        // Only names known to mci are moved. The name goes to the end of the available list and is
        // selected there. The last remaining selected entry, if any, becomes the current
        // parameter.
        MParam param = mci.findParam (name);
        if (param != null)
            {
            param.inSelectedList = false;

            selectedListModel.removeElement (name);
            paramListModel.addElement (name);
            paramList.setSelectedIndex (paramListModel.getSize()-1);

            if (selectedListModel.getSize() > 0)
                selectedList.setSelectedIndex(selectedListModel.getSize()-1);
            }
        }

    // Move an item from the param list to the selected list
    private void moveParamToSelected (String name)
        {
        MParam param = mci.findParam (name);

        if (param != null)
            {
            // The inSelectedList flag, not the list model, is what runMonteCarlo checks when
            // validating bounds.
            param.inSelectedList = true;
            
            paramListModel.removeElement (name);
            selectedListModel.addElement (name);
            // Selecting the new entry fires the selected list's listener, which runs updateGUI.
            selectedList.setSelectedIndex(selectedListModel.getSize()-1);
            addDistributionToParam (param);
            // The current field contents are then validated and written into the newly selected
            // parameter.
            updateCurParam();
            }
        }

    /**
     * Set true after a successful run and false on Cancel; the caller reads it once the dialog is
     * hidden.
     */
    public boolean ok = false;
    /**
     * Holds the parameters, distributions and run settings this dialog edits and then runs.
     */
    public MonteCarloInfo mci;

    /**
     * A four-column integer field. getIntValue caches the parsed value and throws
     * NumberFormatException for blank or non-integer text such as "1.5".
     */
    class IntTextField extends JTextField
        {
        int value;
        public IntTextField (MonteCarloDialog mcd)
            {
            super();
            setColumns(4);
            addKeyListener (new MyKeyAdapter());
            }
        public int getIntValue() throws NumberFormatException
            {
            String str = getText();
            value = Integer.parseInt(str);
            return value;
            }
        public void setValue (int value)
            {
            this.value = value;
            setText ("" + value);
            }
        class MyKeyAdapter extends KeyAdapter
            {
            public void keyReleased (KeyEvent event)
                {
                updateCurParam();
                }
            }
        }

    /**
     * Parses with Double.valueOf, so text such as "1e3" is accepted, while blank or non-numeric
     * text throws NumberFormatException. Each key release triggers updateCurParam.
     */
    class DoubleTextField extends JTextField
        {
        double value;
        public DoubleTextField()
            {
            super();
            addKeyListener (new MyKeyAdapter());
            }
        public double getDoubleValue() throws NumberFormatException
            {
            double oldValue = value;	// save value, may need to change it back
            String str = getText();
            value = (Double.valueOf (str)).doubleValue();
            return value;
            }
        public void setValue (double value)
            {
            this.value = value;
            String s = Double.toString (value);
            // Values whose plain text exceeds 8 characters are shown in scientific form when that
            // form keeps the exact value, e.g. 0.0012345 becomes "1.2345e-03", which
            // Double.valueOf still parses.
            String shortStr = String.format(Locale.ROOT, "%.4e", value);
            // The short form is used only if it parses back to exactly the same double. Example:
            // 1.23456789 prints as ten characters, but "1.2346e+00" parses to a different value,
            // so the full text is kept.
            if (s.length() > 8 && Double.parseDouble(shortStr) == value)
                {
                s = shortStr;
                }
            setText (s);
            }
        class MyKeyAdapter extends KeyAdapter
            {
            public void keyReleased (KeyEvent event)
                {
                updateCurParam();
                }
            }
        }


    /**
     * Names matched case-insensitively by omitParamFromParamList and kept out of the available
     * list.
     */
    private final String[] omitParams =
        {"DT", "DTMIN", "DTMAX", "DTOUT", "TOLERANCE", "ROOTTOL", "STARTTIME", "STOPTIME"};

    // Parts of the selected distribution being edited according to specific dialog
    public static final int MEAN = 0;
    public static final int STDDEV = 1;
    public static final int LOWER = 2;
    public static final int UPPER = 3;
    public static final int NUMRUNS = 4;
    /**
     * Indexed by MEAN through NUMRUNS, so the order of these descriptions must match those
     * constants' values 0 to 4.
     */
    String[] whichDescription =
        {"mean", "standard deviation", "minimum", "maximum", "number of runs"};

    /**
     * Returning fixed insets gives the four columns a 30-pixel top margin and 10 pixels on the
     * other sides.
     */
    class MainPanel extends JPanel
        {
        public MainPanel()
            {
            }

        public java.awt.Insets getInsets()
            {
            return new Insets (30,10,10,10);
            }
        }
    private final MainPanel mainPanel = new MainPanel();

    // Available Parameter List
    private final DefaultListModel <String> paramListModel = new DefaultListModel<String>();
    /**
     * Entries are model display names; removing one here does not touch the parameter in mci.
     */
    private JList <String> paramList = new JList <String> (paramListModel);
    private final JScrollPane paramScrollPane = new JScrollPane (paramList);
    private final JButton addButton = new JButton (" >> Add >> ");
    private final JButton removeButton = new JButton ("<< Remove <<");

    // Runs Edit Box
    private final IntTextField runsTF;
    private final JLabel runsLabel = new JLabel ("Runs: ");

    // Show histogram CheckBox
    private final JCheckBox histogramCB = new JCheckBox();

    // Mode radio group
    private final JPanel modePanel = new JPanel();
    private final ButtonGroup modeGroup = new ButtonGroup();
    private final JRadioButton separateRB = new JRadioButton();
    private final JRadioButton meanRB = new JRadioButton();
    private final JRadioButton meansdRB = new JRadioButton();
    private final JLabel modeLabel = new JLabel ("Mode");

    // Selected parameters list
    private final DefaultListModel <String>  selectedListModel = new DefaultListModel<String>();
    /**
     * The selected entry decides which parameter updateCurParam edits and updateNumericTextFields
     * displays.
     */
    private JList <String> selectedList = new JList <String> (selectedListModel);
    private final JScrollPane selectedScrollPane = new JScrollPane (selectedList);

    /**
     * Selecting an entry changes the selected parameter's distribution through itemStateChanged.
     */
    private final JComboBox <String> distChoice = new JComboBox <String> ();
    private final JLabel lowerLabel = new JLabel ("Minimum");
    private final JLabel upperLabel = new JLabel ("Maximum");
    private final JLabel meanLabel = new JLabel ("Mean       ");
    private final JLabel stdDevLabel = new JLabel ("Std. Dev. ");
    private final JButton cancelButton = new JButton (cn.cancelStr);
    private final JButton runButton = new JButton (cn.runStr);
    private final DoubleTextField meanTF = new DoubleTextField();
    private final DoubleTextField stdDevTF = new DoubleTextField();
    private final DoubleTextField lowerTF = new DoubleTextField();
    private final DoubleTextField upperTF = new DoubleTextField();
    /**
     * Shows updateCurParam and runMonteCarlo messages; it is set only through displayError, which
     * also sets Run's state.
     */
    private final JTextArea errorField = new JTextArea();
    /**
     * Supplies the model used to turn parameter indices into display names.
     */
    private final Document doc;
    }
