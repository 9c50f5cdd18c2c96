/*
 * Loads and caches flowchart icon images by file name, reading them from a user directory when the
 * custom-icons preference is on and otherwise from bundled resources. It listens for changes to
 * the two icon preferences and drops the whole cache when the enabled flag or the directory
 * changes, so later lookups reload from the new place. Every lookup result, found or not, is
 * cached, so each name is searched at most once per cache. closeIt unregisters the listener.
 */
package ixvaNor;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

import elvimex.Document;
import elvimex.ElviMex;
import elvimex.MadonnaListener;
import elvimex.PreferencesDialog;
import elvimex.prefStrs;

public class ImageList implements MadonnaListener
{
    public ImageList()
    {
        // The directory is read only when custom icons are enabled; otherwise it stays null until
        // somethingChanged sees the flag turn on.
        PreferencesDialog  prefs= ElviMex.app.prefs;
        customIconsEnabled = prefs.getAsBoolean(prefStrs.Flowchart + "." + prefStrs.CustomIconsEnabled, false);
        if (customIconsEnabled)
        { customIconsDir = prefs.getAsString(prefStrs.Flowchart + "." + prefStrs.CustomIconsDir);}
        ElviMex.app.notifier.addMadonnaListener(this,prefStrs.Flowchart +"."+ prefStrs.CustomIconsDir);
        ElviMex.app.notifier.addMadonnaListener(this,prefStrs.Flowchart +"."+ prefStrs.CustomIconsEnabled);

    }
    public void closeIt()
    {
        ElviMex.app.notifier.removeMadonnaListener(this, "*");
    }
   public void somethingChanged(ActionEvent ae)
   {
       PreferencesDialog  prefs= ElviMex.app.prefs;
       boolean newCustomIconsEnabled = prefs.getAsBoolean(prefStrs.Flowchart + "." + prefStrs.CustomIconsEnabled, false);
       // A new table replaces the old one, discarding cached images and failure markers alike. The
       // directory comparison ignores case, so a change in letter case alone keeps the cache; a
       // null directory keeps the cache but is still stored.
       if (newCustomIconsEnabled != customIconsEnabled)
       {  customIconsEnabled = newCustomIconsEnabled;
          images = new Hashtable();
       }
       if (newCustomIconsEnabled)
       {  String newCustomIconsDir = prefs.getAsString(prefStrs.Flowchart + "." + prefStrs.CustomIconsDir);
          if (newCustomIconsDir != null && !newCustomIconsDir.equalsIgnoreCase(customIconsDir))
           images = new Hashtable();
          customIconsDir = newCustomIconsDir;
       }
   }
   public Document getNotifyDocument()
   { return null;
   }
    /**
     * A custom file is used only if its URL opens; otherwise the name is looked up under resource/
     * relative to this class, falling back to the system class loader when opening the found
     * resource fails. A found image is still dropped if ImageUtil.prepareImage throws, and a plain
     * Object is cached for every failure so later calls for that name return null without
     * retrying.
     */
    public Image getIconImage(String name)
    {
        Object obj = images.get(name);
        if(obj == null)
        {
            String fullName = null;
            URL url = null;

            // Check for custom path.
            if(customIconsEnabled && customIconsDir != null)
            {
                // Get image from file.
                fullName = "file:" + customIconsDir + "/" + name;
                try
                {   url = new URL(fullName);
                    url.openStream().close();
                }
                catch(IOException ex)
                {url = null; // error
                }
            }
            if(url == null)
            {
            // Get image from resource.
            fullName = "resource/" + name;
                try
                   {
                    url = getClass().getResource(fullName);
                    if(url != null) url.openStream().close();
                   }
                catch(IOException ex)
                {url = ClassLoader.getSystemResource(fullName);}
            }
            if (url != null)
            {
                // Preparing image :
                // 1) Prefer quantization to dithering
                // 2) Prefetch pixels
                Image img = Toolkit.getDefaultToolkit().getImage(url);
                if(img != null)
                {
                    try
                    { obj = ImageUtil.prepareImage(img); }
                    catch(Exception ex)
                    { System.out.println("prepareImage(" + fullName + ") failed: " + ex);}
                    }
                else
                { System.out.println("getImage(" + fullName + ") failed");
                }
            }
            else
            System.out.println("System resource " + fullName + " not found");
        // cache a placeholder on failure so the lookup is not repeated
        images.put(name, obj != null ? obj : new Object());
        }
        return (obj instanceof Image) ? (Image) obj : null;
        }

    /**
     * Builds the file name from three flags: s or n for selected, a or n for alias, s or l for
     * size. Example: name "x", selected, not alias, small gives "xsns.gif".
     */
    public Image getIconImage(String name,
                                     boolean selected,
                                     boolean isAlias,
                                     boolean isSmall)
    {
        String selname ="n";
        if(selected) selname="s";

        String aliasname="n";
        if(isAlias) aliasname="a";

        String sizename ="l";
        if(isSmall) sizename="s";

        String imageName = name+selname+aliasname+sizename+".gif";

        return getIconImage(imageName);
    }
    /**
     * Maps each name to a prepared Image or to a placeholder Object marking a failed load.
     */
    private Hashtable images=new Hashtable();
    boolean customIconsEnabled;
    String customIconsDir;
 }
