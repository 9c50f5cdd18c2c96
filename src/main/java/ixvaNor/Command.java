/*
 * Base type for commands: subclasses must implement execute, and by default a command is enabled
 * and has no text.
 */
package ixvaNor;

public abstract class Command {
    public abstract void execute() throws Exception;

    public boolean enabled() throws Exception {
        return true;
    }

    public String text() throws Exception {
        return null;
    }
}
