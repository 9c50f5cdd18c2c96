package embed;

/**
 * A script kept in a document: a name, unique within the document's script list, and its text.
 */
public class JythonScript
{
    private String name;
    private String text = "";

    /**
     * The text starts empty, not null. Callers keep names unique; this class does not check.
     */
    public JythonScript(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    /** Lists and combo boxes show the script by its name. */
    public String toString()
    {
        return name;
    }
}
