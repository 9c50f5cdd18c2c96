/*
 * Shows the document's one-dimensional datasets in an add/remove chooser, with an Import button in
 * a centred row below it. The constructor fills the chooser from getDatasetNames and sets the
 * parent dialog's Prev and Next buttons. Importing reads the names again afterwards and passes on
 * only the ones that were added.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

import lantenor.DSEntry;

/**
 * A panel for a parameter fitting data panel, that allows the user to select the names of the
 * datasets to be used
 */
public class CFMEDataPanel extends JPanel {
    private JButton importBtn = new JButton();
    private ButtonDialog parent;
    private JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    private Document doc;
    private ElviMex app = ElviMex.app;
    public AddRemovePanel addRemovePanel = new AddRemovePanel();

    /**
     * Walks the dataset manager's entries in order and keeps only the names of those for which
     * is2D is false; returns an empty vector when no dataset qualifies.
     */
    private Vector getDatasetNames() {
    	DatasetManager dsm = doc.get_dsm();
        Vector<String> names = new Vector<String>();
        for (int i = 0; i < dsm.datasets.size(); i++) {
            DSEntry ds = dsm.datasets.elementAt(i);
            // only one-dimensional datasets can be used
            if( !dsm.is2D(ds) )
                names.add(ds.getName());
        }
        return names;
    }

    void importBtn_actionPerformed(ActionEvent e) {
    	// Any exception from the import or the refresh is handed to app.debug.report instead of
    	// reaching the Swing event thread.
    	try{
    		Vector oldNames = getDatasetNames();
    		doc.OnModelImportDataset();
    		// initAvailableNames appends, so only the names that are new are passed
    		Vector names = getDatasetNames();
    		// For example, [a, b] before and [a, b, c] after leaves [c]; an import that adds
    		// nothing passes an empty vector.
    		names.removeAll(oldNames);
    		addRemovePanel.initAvailableNames(names);
    		} catch(Exception ex) { app.debug.report(ex); }
    }
    

    public CFMEDataPanel( CurveFitMultiExperimentDialog parent, Document doc ) {
        this.parent = parent;
        this.doc = doc;


        importBtn.setText(cn.importDatasetStr + cn.threeDotsStr);
        importBtn.setMnemonic(cn.importMnemonic);
        importBtn.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                importBtn_actionPerformed(e);
            }
        });  


    
        setPreferredSize(new Dimension(500, 500));
        setBackground(Color.cyan);
        setLayout(new BorderLayout());

        southPanel.add(importBtn);
        
        add(southPanel, BorderLayout.SOUTH);
        add(addRemovePanel, BorderLayout.CENTER);

        addRemovePanel.setDataName("Datasets");
        // Relies on doc having been assigned above, since getDatasetNames dereferences it.
        addRemovePanel.initAvailableNames(getDatasetNames());
        
        
        // The parent's jButtonPrev and jButtonNext must already exist when this panel is built,
        // because they are used here.
        parent.jButtonPrev.setEnabled(false);
        parent.jButtonNext.setEnabled(true);
    }

}
