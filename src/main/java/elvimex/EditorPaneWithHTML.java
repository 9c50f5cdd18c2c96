/*
 * Shows an HTML fragment as a read-only, see-through pane whose body uses the look and feel's
 * label font. Activating a link passes its address to BrowserLaunch.openURL.
 */
package elvimex;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import utils.BrowserLaunch;

/**
 * A read-only HTML message, for use in a message box, whose links open in the browser.
 */
public class EditorPaneWithHTML extends JEditorPane {

    public EditorPaneWithHTML(String htmlBody) {
        super("text/html", "");
        java.awt.Font font = UIManager.getFont("Label.font");
        // When the look and feel has no Label.font, the body gets no style attribute at all.
        String style = font == null ? "" : " style=\"font-family:" + font.getFamily() + ";font-size:" + font.getSize() + "pt\"";
        setText("<html><body" + style + ">" + htmlBody + "</body></html>");
        setEditable(false);
        setOpaque(false);
        addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only activation acts, so hovering over a link does nothing. getURL is null when
                // the href cannot be made into a URL, so the raw description is passed instead.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                    BrowserLaunch.openURL(e.getURL() != null ? e.getURL().toString() : e.getDescription());
            }
        });
    }
}
