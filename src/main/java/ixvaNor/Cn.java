/*
 * Shared constants for the package: action codes, auto-tile modes, layout sizes in pixels, message
 * kinds and drawing colours. The class only holds static values and has no behaviour.
 */
package ixvaNor;

import java.awt.Color;

public class Cn {

    /**
     * Action codes start at 8 and run without gaps up to 18.
     */
    final public static int ACT_ARRANGE_ENTRIES_FRONT = 8;
    final public static int ACT_ARRANGE_ENTRIES_BACK = 9;
    final public static int ACT_ARRANGE_ENTRIES_UP = 10;
    final public static int ACT_ARRANGE_ENTRIES_DOWN = 11;
    final public static int ACT_ALIGN_BOT = 12;
    final public static int ACT_ALIGN_TOP = 13;
    final public static int ACT_ALIGN_LEFT = 14;
    final public static int ACT_ALIGN_RIGHT = 15;
    final public static int ACT_DISTRIBUTE_HOR = 16;
    final public static int ACT_DISTRIBUTE_VER = 17;
    final public static int ACT_SNAP_TO_GRID = 18;

    /**
     * Auto-tile modes, where 0 turns tiling off.
     */
    final public static int AUTO_TILE_OFF = 0;
    final public static int AUTO_TILE = 1;
    final public static int AUTO_TILE_VERT = 2;
    final public static int AUTO_TILE_HOR = 3;

    final public static int TEXT_HEIGHT = 10;

    // offset of window from right and bottom borders
    // must be at least as large as greater of scroll-v scroll-h sizes
    final public static int WINOFFSET = 23;

    final public static int TEXT_FIELD_HEIGHT = 20;
    final public static int BUTTON_FROM_BOTTOM = 10;
    final public static int BUTTON_GAP = 10;
    final public static int BUTTON_WIDTH = 87;
    final public static int BUTTON_HEIGHT = 23;

    /**
     * Dialog row start and title bar height used for dialog layout, in the same pixel units as the
     * sizes above.
     */
    final public static int DIALOG_START_ROW = 4;
    final public static int TITLEBAR_HEIGHT = 18;

    final public static int INVALID_OBJ_TEXT_SIZE = 24;

    /**
     * Message kinds start at 0, which stands for all kinds, and each other kind has its own code
     * from 1 to 6.
     */
    final public static int MSG_ALL = 0;
    final public static int MSG_OBJ_SELECT = 1;
    final public static int MSG_OBJ_ADD = 2;
    final public static int MSG_OBJ_DELETE = 3;
    final public static int MSG_OBJ_MOVE = 4;
    final public static int MSG_FORMULA_CHANGE = 5;
    final public static int MSG_NAME_CHANGE = 6;

    /**
     * The colours are public and not final, so any code can replace them at run time, and every
     * later drawing that reads them will use the new value.
     */
    public static Color selectColor = Color.red;
    public static Color formulaColor = new Color(80, 130, 130);      // bluish-greenish
    public static Color arcColor = new Color(0, 32, 0);
    public static Color flowColor = new Color(80, 40, 140);
    public static Color graphColor = new Color(80, 90, 90);          // smoke
    public static Color reservoirColor = new Color(80, 90, 180);     // blue
    public static Color textColor = new Color(30, 30, 0);
    public static Color textBackgroundColor = new Color(180, 200, 240);

    public static Color modelColor = new Color(180, 200, 220);
}
