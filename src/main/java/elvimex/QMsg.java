/*
 * Base for queued messages: a Document plus deferred process work.
 */
package elvimex;

public abstract class QMsg
{
    public Document doc = null;

    public QMsg(Document d)
    {
        doc = d;
    }

    public abstract void process();
}
