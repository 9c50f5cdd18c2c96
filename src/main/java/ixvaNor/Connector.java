/*
 * Abstract page entry that joins two other entries, a source (fromPe) and a target (toPe). The
 * link is stored in both directions, because each end's links vector also holds the connector.
 * Constructors that receive entries register the connector at both ends straight away.
 * Constructors that receive only ids keep fromId and toId until connectLinks looks them up in an
 * id-keyed table. delete removes the connector from both ends before the base deletion. Connectors
 * cannot be moved, aligned or given an image, and a bundle (one whose end is a model) cannot be
 * deleted.
 */
package ixvaNor;

import java.awt.Point;
import java.util.Hashtable;

public abstract class Connector extends PageEntry {
    public PageEntry fromPe = null, toPe = null;
    protected int fromId, toId;
    public String fromName, toName;

    public Connector() {
    }


    public void dump() {
        System.out.println(getClass().toString() + " " + getName());
        System.out.println("from: " +
                ((fromPe != null) ? fromPe.getName() : "<none>") + " to: " +
                ((toPe != null) ? toPe.getName() : "<none>"));
    }

    protected Connector(ModelInfo model, ModelInputStream mis) throws Exception {
        super(model);
        mis.checkLoadedVersion();

        // Streams older than version 9 store a name here, which is read and discarded.
        if (mis.getLoadedVersion() < 9)
            mis.readObject();					// name

        // The ids are only resolved to entries later, in connectLinks.
        fromId = mis.readInt();
        toId = mis.readInt();
    }

    protected Connector(ModelInfo model, int fromId, int toId) throws Exception {
        super(model);
        this.fromId = fromId;
        this.toId = toId;
    }

    protected Connector(Flowchart doc, PageEntry fromPe, PageEntry toPe) {
        super(doc);
        this.fromPe = fromPe;
        this.toPe = toPe;
        fromPe.links.addElement(this);
        toPe.links.addElement(this);
    }

    protected Connector(ModelInfo model, PageEntry fromPe, PageEntry toPe) throws Exception {
        super(model);
        this.fromPe = fromPe;
        this.toPe = toPe;
        fromPe.links.addElement(this);
        toPe.links.addElement(this);
    }

    protected Connector(Connector src) {	// copy constructor
        super(src);
    }

    protected VmWorldPoint getStart()
            throws Exception {
        // A missing end falls back to a default point, so drawing code still gets a value before
        // the links are connected.
        return (fromPe != null) ? fromPe.getCenter() : new VmWorldPoint();
    }

    protected Point getEnd()
            throws Exception {
        return (toPe != null) ? toPe.getCenter() : new Point();
    }

    public void readjustEndPoints() throws Exception {
        // Control points are fixed first so that sizeChanged works from the adjusted curve.
        adjustControlPoints();
        sizeChanged();
    }

    protected void adjustControlPoints()
            throws Exception {
    }

    public boolean linksWith(PageEntry pe) {
        return (pe == fromPe) || (pe == toPe);
    }

    public boolean delete(ModelInfo parentModel) throws Exception {
        // Both ends must be set, because a null end throws before the base delete runs.
        fromPe.links.removeElement(this);
        toPe.links.removeElement(this);
        return super.delete(parentModel);
    }

    public boolean canDelete() {
        return !isBundle();
    }

    public boolean isBundle() {			// test only for connectors
        // Both ends must be set, since each is dereferenced.
        return fromPe.isModel() || toPe.isModel();
    }

    public boolean isMovable() {
        return false;
    }

    public boolean canAlign() {
        return false;
    }

    public void align(int where, int side) {
    }

    public boolean canImportImage() {
        return false;
    }

    public void connectLinks(Hashtable items) throws Exception {
        super.connectLinks(items);
        // The int id is autoboxed to an Integer key, so the table must be keyed by Integer ids. A
        // missing id leaves that end null and is only logged.
        fromPe = (PageEntry) items.get(fromId);
        if (fromPe == null)
            app.debug.logln("broken 'from' link:" + fromId);
        toPe = (PageEntry) items.get(toId);
        if (toPe == null)
            app.debug.logln("broken 'to' link:" + toId);
        if (fromPe != null)
            fromPe.links.addElement(this);
        if (toPe != null)
            toPe.links.addElement(this);
        // The curve is recomputed only after both ends are known and registered.
        adjustControlPoints();        // fix the curve
    }
}
