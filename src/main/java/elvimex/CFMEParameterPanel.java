package elvimex;

import WellaVan.Model;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * The panel in a wizard for a multi-experimental model curve fitter, that allows the user to select which parameters to fit
 */
public class CFMEParameterPanel extends JPanel {
    Document doc;

    /**
     * Any exception while building is printed and not rethrown, so a failure can leave this panel
     * partly filled.
     */
    public CFMEParameterPanel(Document doc, JPanel selectedPanel) {
        this.doc = doc;
        try {
            setLayout(new BorderLayout());
            // make a list of all things to be fit
            ParamSet ps = makeNewParamSet();
            // get a generic panel for the parameters
            ParameterPanelForCurveFit pp = new ParameterPanelForCurveFit(ps);

            pp.setDoc(doc);
            add(pp, BorderLayout.CENTER);
            add(selectedPanel, BorderLayout.WEST);

        } catch (Exception ex) {
            System.out.println("Exception: " + ex.getMessage());
        }
    }

    public ParamSet makeNewParamSet() throws Exception {
        Vector<parm_info> params = doc.getParms();
        // Values are copied from the model's current parameters, not the defaults, so the fit
        // starts from the present model state.
        Vector<parm_info> copyParams = makeCopy(params, false);
        return new ParamSet(doc, null, null, copyParams, null);
    }

    /**
     * Builds a new parm_info for each entry, keeping symidx. The value is p.dfl when useDefault is
     * true, otherwise the model's current value for that symbol. An empty input gives an empty
     * vector.
     */
    public Vector<parm_info> makeCopy( Vector<parm_info> params, boolean useDefault ) {
        Vector<parm_info> copy = new Vector<parm_info>();
        for (int i = 0; i < params.size(); i++) {
            parm_info p = params.elementAt(i);
            Model model = doc.getModel();
            double value;
            if (useDefault)
                value = p.dfl;
            else
                value = model.getparam(p.symidx);
            parm_info pc = new parm_info(p.symidx, value);
            copy.add(pc);
        }
        return copy;
    }
}
