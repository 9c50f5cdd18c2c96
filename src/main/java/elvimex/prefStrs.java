/*
 * Holds the text used by the Preferences dialog and its panels, as public static String fields on
 * one class, so callers read them directly as prefStrs.Name with no instance. Most values spell
 * out their field name exactly, and the exceptions are noted where they occur. The fields are not
 * final, so any code can assign a new string to one at run time and every later read sees it.
 * Because they are not compile-time constants, other classes do not get copies of the values built
 * into them when they compile.
 */
package elvimex;

/** Localizable strings for Preferences */
public class prefStrs 
{
    // Specific strings for the Preferences dialog and panels
    public static String MadonnaPreferences = "MadonnaPreferences";
        /**
         * This value ends in a colon and a space, so it reads as a prefix for text joined after it
         * rather than as a label on its own.
         */
        public static String UnknownPref = "Unknown Preference: ";
    public static String General = "General";
        public static String Language = "Language";
            /**
             * Indentation here is only layout: Java gives no nesting, so every field in this class
             * sits directly on prefStrs whatever its indent.
             */
            public static String English = "English";
        public static String LookAndFeel = "LookAndFeel";
        public static String AutomaticallyRecompileEquations = "AutomaticallyRecompileEquations";
        public static String ConfirmBeforeRecompilingEquations = "ConfirmBeforeRecompilingEquations";
        public static String StopOnException = "StopOnException";
        public static String WarnOnException = "WarnOnException";
        public static String ShowGraphIcons = "ShowGraphIcons";
        public static String UseRegionalSettings = "UseRegionalSettings";
        public static String PauseAfterCurveFit = "PauseAfterCurveFit";
        public static String OpenDocsMaximized = "OpenDocsMaximized";
    public static String Startup = "Startup" ;
        public static String LogAllMessages = "LogAllMessages";
        public static String MultiPanel = "MultiPanel";
        public static String JavaVirtualMachineHeapSize = "JavaVirtualMachineHeapSize";
        public static String NewDocument = "NewDocument";
            public static String NewDocumentAtStartup = "NewDocumentAtStartup";
            public static String ShowConsole = "ShowConsole";
            public static String ShowStatusBar = "ShowStatusBar";
            public static String ShowToolbar = "ShowToolbar";
        public static String CheckForNewVersionAtStartup = "CheckForNewVersionAtStartup";
        /**
         * Width, Height, XPos and YPos are plain generic words, so any other group that needs the
         * same text can share these fields.
         */
        public static String Width = "Width";
        public static String Height = "Height";
        public static String XPos = "XPos";
        public static String YPos = "YPos";
    public static String PostErrors = "PostErrors";
        public static String FullScreen = "FullScreen";
    public static String Font = "Font";
        public static String FontName = "FontName";
        public static String FontStyle = "FontStyle";
            public static String Plain = "Plain";
            public static String Bold = "Bold";
            public static String Italic = "Italic";
        public static String FontSize = "FontSize" ;
        public static String Size = "Size";
        /**
         * Unlike most values here, this one and the next contain spaces, so they do not match
         * their field names character for character.
         */
        public static String SansSerif12Plain = "SansSerif 12 Plain";
        public static String Serif12Plain = "Serif 12 Plain";
        /**
         * The value has a space between the two words, while EquationsFontSize just below has
         * none.
         */
        public static String EquationsFont = "Equations Font";
        public static String EquationsFontSize = "EquationsFontSize";
        /**
         * The field names in this group start with Graph, but the values do not. For example,
         * GraphAxisLabelFontName holds "AxisLabelFontName".
         */
        public static String GraphAxisLabelFont = "AxisLabelFont";
            public static String GraphAxisLabelFontName = "AxisLabelFontName";
            public static String GraphAxisLabelFontSize = "AxisLabelFontSize";
            public static String GraphAxisLabelFontStyle = "AxisLabelFontStyle";
            public static String GraphTickLabelFontSize = "TickLabelFontSize";
    public static String Flowchart = "Flowchart";
        public static String ShowTextBackground = "ShowTextBackground";
        public static String MaxTextToOwnerDistance = "MaxTextToOwnerDistance";
            public static String AllowTextLabelsOverIcons = "AllowTextLabelsOverIcons";
            public static String ArcStyle = "ArcStyle";
                /**
                 * StraightLine and the two Bezier entries below are the choices listed under
                 * ArcStyle.
                 */
                public static String StraightLine = "StraightLine";
                public static String SinglePointBezierCurve = "SinglePointBezierCurve";
                public static String DoublePointBezierCurve = "DoublePointBezierCurve";
            public static String GridOnInitially = "GridOnInitially";
        public static String GridSpacing = "GridSpacing";
        public static String ShowDragAlerts = "ShowDragAlerts";
        public static String CustomIconsEnabled = "CustomIconsEnabled";
        public static String CustomIconsDir = "CustomIconsDir";
            public static String GlobalsAtTop = "GlobalsAtTop";
            public static String FlowchartWidth = "FlowchartWidth";
            public static String FlowchartHeight = "FlowchartHeight";
    public static String Table = "Table";
        public static String Precision = "Precision";
            public static String UseExponentialNotation = "UseExponentialNotation";
    public static String Graph = "Graph";
        public static String LargeIcons = "LargeIcons";
            public static String SmallIcons = "SmallIcons";
            public static String CustomIcons = "CustomIcons";
        public static String TableView = "TableView";
        public static String Legend = "Legend";
        public static String ColoredLines = "ColoredLines";
        public static String DataButtons = "DataButtons";
        public static String Parameters = "Parameters";
        public static String DashedLines = "DashedLines";
        public static String GridLines = "GridLines";
        public static String PlotImportedDataWithCircles = "PlotImportedDataWithCircles";
            public static String HandleWidth = "HandleWidth";
        public static String StickyReadout = "StickyReadout";
        public static String ConfirmBeforeClosing = "ConfirmBeforeClosing";
        /**
         * Holds the same text as GraphAxisLabelFont above, so code comparing strings cannot tell
         * which of the two fields produced a value.
         */
        public static String AxisLabelFont = "AxisLabelFont";
        public static String DockableToolbar = "DockableToolbar";
        public static String GrayBackground = "GrayBackground";
        public static String UseWidePlotLines = "UseWidePlotLines";
        public static String PlotDataPoints = "PlotDataPoints";
        public static String DrawLinesBetweenDataPoints = "DrawLinesBetweenDataPoints";
        public static String SlidersInDetachedWindow = "SlidersInDetachedWindow";
        /**
         * The value differs from the field name: ShowLogSubTicks holds "ShowSubticksOnLogAxes".
         * Code must compare against the value, not against a string built from the field name.
         */
        public static String ShowLogSubTicks = "ShowSubticksOnLogAxes";
    public static String GraphColors = "GraphColors";
        public static String Background = "Background";
        public static String BackgroundOpaque = "BackgroundOpaque";
        public static String Foreground = "Foreground";
        public static String Border = "Border";
        public static String Grid = "Grid";
        public static String Plot = "Plot";
        public static String Note = "Note";
        public static String NoteBackground = "NoteBackground";
            public static String NoteBackgroundOpaque = "NoteBackgroundOpaque";
            public static String NoteBorder = "NoteBorder";
        /**
         * SplitMovableLegend and the three MovableLegend fields under it share the MovableLegend
         * stem. Their values repeat their own names in full.
         */
        public static String SplitMovableLegend = "SplitMovableLegend";
            public static String MovableLegend = "MovableLegend";
            public static String MovableLegendBackground = "MovableLegendBackground";
            public static String MovableLegendBorder = "MovableLegendBorder";
        public static String MovableParametersBackground = "MovableParametersBackground";
            public static String MovableParametersBorder = "MovableParametersBorder";
        public static String MovableNotesBackground = "MovableNotesBackground";
            public static String MovableNotesBorder = "MovableNotesBorder";
        /**
         * Opaque is a bare word, unlike BackgroundOpaque and NoteBackgroundOpaque above, which
         * name what they apply to.
         */
        public static String Opaque = "Opaque";
    public static String ShowOriginalValues = "ShowOriginalValues";
    public static String ScriptsDir = "ScriptsDir";
    public static String Jython = "Jython";
        public static String RunJythonServerAtStartup = "RunJythonServerAtStartup";
        public static String JythonServerPort = "JythonServerPort";
    public static String Window = "Window";
        public static String DesktopColor = "DesktopColor";
        public static String Positions = "Positions";
            public static String Cascade = "Cascade";
            public static String Stored = "Stored";
            public static String Update = "Update";
    /**
     * Like UnknownPref, this ends with a colon and a space, so it reads as a prefix. Positions
     * above holds the same word without them.
     */
    public static String PositionsColon = "Positions: ";
    public static String File = "File";
        public static String InsertImageFileType = "InsertImageFileType";
        public static String InsertImageDir = "InsertImageDir";
        public static String ImportDatasetDir = "ImportDatasetDir";
            /**
             * jpg, png and gif hold lowercase extension text without a leading dot, and allFiles
             * below stands beside them as a further entry.
             */
            public static String jpg = "jpg";
            public static String png = "png";
            public static String gif = "gif";
            public static String allFiles = "allFiles";
}
