/*
 * Abstract callback whose subclasses handle one PageEntry in processEntry.
 */
package ixvaNor;

public abstract class EnumCallback {
    public abstract void processEntry(PageEntry pe);
}
