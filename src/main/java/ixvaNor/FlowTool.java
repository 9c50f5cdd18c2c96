/*
 * Connector tool named "flow" that permits a flow only when each end is either empty or a
 * reservoir, and when two present ends do not share the same original entry. A refused connection
 * shows an alert naming both ends, with "nothing" standing for an empty end.
 */
package ixvaNor;

/**
 * FlowTool finishes connections to or from reservoirs.
*/
class FlowTool extends ConnectorTool
{
    public FlowTool(Toolbar tb)
    {
        super("flow",tb);
    }

    protected boolean canConnect(PageEntry from, PageEntry to)
    {
        try
        {
            if ((from == null || from.isReservoir()) &&
                (to == null || to.isReservoir()) &&
                (from == null || to == null ||
                  from.getOriginal() != to.getOriginal()))
                return true;
            StringBuffer msg = new StringBuffer("Flow connection from \"");
            msg.append((from != null ? from.getName() : "nothing"));
            msg.append("\" to \"");
            msg.append((to != null ? to.getName() : "nothing"));
            msg.append("\" is not permitted");
            app.getVm().dragAlert1
              (myToolbar.view.modelInfo.getModelPanel(),msg.toString());
            return false;
        }
        catch (Exception ex) { app.debug.report(ex); }
        return true;
    }
}
