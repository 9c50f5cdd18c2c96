/*
 * Holds the program's visible text, keyboard mnemonic letters, a few fixed keywords, the starter
 * equation text and two colors as static fields of one class, so any class can read them by name
 * without creating an instance. Most fields are public, static and not final, so code elsewhere
 * can replace a value at run time, for example with a translation, and every later reader sees the
 * new value. The few final fields are compile-time constants, which javac copies into each class
 * that reads them. No logic runs here; the only calls are the two Color constructors, made once
 * when the class loads.
 */
package elvimex;

import java.awt.Color;

// contains strings and other constants that need to be translated for internationalization
public class cn // strings for translation
{
    /**
     * A final String built from a literal is a compile-time constant, so javac copies its text
     * into every class that reads it, and a change reaches those classes only after they are
     * recompiled.
     */
    public static final String copyright = "Copyright 1997-2023 Berkeley Madonna, Inc.";

    // citation string, stored as (start)(middle)(end)(link)
    public static final String citationStart = 
      "Doe, J.A., Roe, R.B., Poe, P.C., Moe, M.D. and Loe, L.E., 2022.<br>" +
      "Berkeley Madonna Version 10–A simulation package for solving mathematical models.<br>";
    /**
     * citationStart ends in a <br> tag, so when the four parts are joined in the stored order,
     * this part starts on its own line. It ends in a bare volume number with no separator because
     * citationEnd opens with the issue in parentheses, so the joined text reads "11(3),
     * pp.290-301.".
     */
    public static final String citationMiddle = "CPT: pharmacometrics & systems pharmacology, 11";
    /**
     * Ends in a <br> tag like citationStart. citationStart also holds a non-ASCII dash, so the
     * source must be compiled with the encoding it was saved in, or that character comes out as
     * different characters.
     */
    public static final String citationEnd = "(3), pp.290-301.<br>";
    /**
     * Holds no HTML tags, unlike the three text parts, so it can be used as a plain address apart
     * from the display text.
     */
    public static final String citationLink = "https://doi.org/10.1002/psp4.12757";

    // application name
    public static String appNameStr = "Berkeley Madonna";

    // application and resource directories
    public static String appDirStr = null;
    /**
     * This field and appDirStr above start as null and are not final, so they hold no path until
     * some code assigns one. userguidePDF below is a bare file name with no directory part, so a
     * directory has to be joined to it before the file can be opened.
     */
    public static String resourceDirStr = null;
    
    // name of the user guide PDF file
    public static String userguidePDF = "BM_Users_Guide_10.4.pdf";

    /**
     * As a final int constant, its value is copied into each class that uses it at compile time,
     * so those classes see a new count only after they are recompiled.
     */
    public static final int USER_PARAMS_BASE = 9; // number of implicit parameters, e.g. T, DT...
    /**
     * Keeps the trailing space so the keyword and its separator match together, as in "INIT A =
     * 0". defaultEquations writes the keyword in lower case ("init A = 100"), so its lines match
     * this text only under a case-insensitive comparison.
     */
    public static final String INIT_STR = "INIT "; // string user uses in odes to specify init, e.g. INIT A = 0


    // dialogs
    public static String aboutStr = "About";
    /**
     * Each mnemonic char here and below is a letter that occurs in the label beside it: 'A' is in
     * "Add >>". The Fit variant uses 'd', another letter of the same label, so the same label gets
     * a different key in that setting.
     */
    public static String addArrowStr = "Add >>";
    public static char addArrowMnemonic = 'A';
    public static char addArrowFitMnemonic = 'd';

    /**
     * technicalFAQStr below holds the display words for this address.
     */
    public static String technicalFAQLink = "https://vendor.example/pages/technical-faq";
    public static String technicalFAQStr = "technical FAQ";

    // top-level menus
    public static String newGraphStr = "New Graph";
    public static String addPageStr = "Add Page";
    public static String alignStr = "Align";
    public static String applyStr = "Apply";
    public static String applyToAllStr = "Apply to All";
    public static String applyAsPrefsStr = "Set Preferences";
    public static String arcStr = "Arc";
    public static String arithmeticStr = "Arithmetic";
    public static String arrangeStr = "Arrange";
    public static String atXEqualsStr = "at X =";
    /**
     * Carries a space on each side, while atXEqualsStr above has none at its end, so a name and a
     * value can be joined directly: "DT" + equalsStr + "0.02" gives "DT = 0.02".
     */
    public static String equalsStr = " = ";
    public static String axisSettingsStr = "Axis Settings...";
    public static String backStr = "Back";
    public static String backgroundColorStr = "Background Color...";
    public static String balanceStr = "Balance";
    public static String batchRunsStr = "Batch Runs...";
    /**
     * Holds the same text as appNameStr, but the two are separate mutable fields, so giving one a
     * new value leaves the other unchanged.
     */
    public static String berkeleyMadonnaStr = "Berkeley Madonna";
    public static String borderStr = "Border";
    public static String bottomStr = "Bottom";
    public static String cascadeStr = "Cascade";
    public static String cascadeDocumentStr = "Cascade Document";
    public static String checkDtStr = "Check DT/TOLERANCE...";
    public static String chooseStr = "Choose";
    public static String chooseCustomIconsDirectoryStr = "Choose File In Directory";
    public static String chooseDirectoryStr = "Choose Directory";
    public static String chooseVariablesStr = "Choose Variables...";
    public static String chooseParametersBackgroundColorStr = "Choose Parameters Background Color";
    public static String closeStr = "Close";
    public static String closeModelStr = "Close Model";
    public static String closeWindowStr = "Close Window";
    public static String compileModelStr = "Compile Model";
    public static String compileRunningStr = "Model cannot be recompiled while it is running.";
    public static String compilerWarningSuppression = "Do not warn me again this session";
    public static String computeStr = "Compute";
    public static String computeMeanStr = "Compute Mean";
    public static String computeMeanSDStr = "Compute Mean +/- SD";
    public static String consoleStr = "Console";
    public static String continueStr = "Continue";
    public static String copyImageStr = "Copy Image";
    public static String copyImageUnregisteredStr = "Please register Berkeley Madonna to unlock image copying.";
    public static String createStr = "Create";
    /**
     * 'C' is the first letter of "Create". discardMnemonic 'D', exportMnemonic 'E' and
     * renameMnemonic 'R' below follow the same pattern for their labels.
     */
    public static char createMnemonic = 'C';
    public static String curveFitStr = "Curve Fit";
    public static String multiCurveFitStr = "Multi Curve Fit";
    public static String curveFitMultiExperimentStr = "Curve Fit Multiple Experiments";
    public static String customStr = "Custom";
    public static String cycleWindowsStr = "Cycle Windows";
    public static String dataPointsStr = "points";
    public static String datasetsStr = "Datasets";
    public static String decreaseTextSize = "Decrease Text Size";
    public static String defaultLayoutStr = "Default Layout";
    public static String defineSlidersStr = "Define Sliders...";
    public static String deleteStr = "Delete";
    public static String detachSlidersStr = "Detach Sliders";
    public static String detachTabStr = "Detach Tab";
    public static String discardStr = "Discard";
    public static char discardMnemonic = 'D';
    public static String differenceEquations = "Difference Equations";
    public static String discardAllRunsStr = "Discard All Runs";
    public static String discardFlowchartStr = "Discard Flowchart";
    public static String discardLastRunStr = "Discard Last Run";
    public static String distributeStr = "Distribute";
    public static String documentPanelLayoutStr = "Document Panel Layout";
    public static String duplicateGraphStr = "Duplicate Graph";
    public static String editableStr = "Editable";
    public static String editStr = "Edit";
    /**
     * Same text as editStr but a separate field, so a translation can give the dataset command a
     * different word from the Edit menu.
     */
    public static String editDatasetStr = "Edit";
    public static String equationHelpStr = "Equation Help";
    public static String equationsStr = "Equations";
    public static String errorStr = "Error";
    public static String examplesStr = "Examples";
    public static String exitStr = "Exit";
    public static String exportParamSetStr = "Export Parameter Set";
    public static String exportStr = "Export";
    public static char exportMnemonic = 'E';
    /**
     * Final, like trueStr, unlike the labels around it, so assignments at run time cannot change
     * it. Its text equals what Boolean.toString(false) returns, and Boolean.parseBoolean reads it
     * back as false.
     */
    public static final String falseStr = "false";
    public static String fileStr = "File";
    public static String finalValueStr = "Final Value";
    public static String findAndReplaceStr = "Find and Replace...";
    public static String findNextStr = "Find Next";
    public static String findOriginalStr = "Find Original";
    public static String findWhatStr = "Find what:";
    public static String findStr = "Find...";
    public static String flowStr = "Flow";
    public static String flowchartStr = "Flowchart";
    /**
     * Ends with ": " so a value can be appended directly: a version "2" gives "Flowchart version:
     * 2". javaVersionStr, licensedToStr and registrationNumberStr follow the same pattern.
     */
    public static String flowchartVersionStr = "Flowchart version: ";
    public static String foregroundColorStr = "Foreground color";
    public static String formulaStr = "Formula";
    public static String frontStr = "Front";
    public static String geometricStr = "Geometric";
    public static String globalsStr = "Globals";
    public static String graphStr = "Graph";
    public static String graphInputDialogStr = "Graph Input Dialog";
    public static String groupStr = "Group";
    public static String helpStr = "Help";
    public static String hideSlidersStr = "Hide Sliders";
    public static String horizontalStr = "Horizontal";
    public static String horizontallyStr = "Horizontally";
    public static String horizontalSplit = "Split Horizontally";
    public static String howDoIStr = "How Do I";
    public static String iconInfoStr = "Icon Info...";
    public static String iconVisibilityStr = "Icon Visibility...";
    public static String IDS_EXPR_INVALID = "Invalid expression.";
    public static String IDS_EXPR_NONFINITE = "Expression is not finite.";
    /**
     * The "(s)" in this prefix allows one or more of the three kinds below it (invalid operation,
     * overflow, division by zero) to follow it in one message.
     */
    public static String IDS_FPEX_PREFIX = "Floating-point Exception(s):";
    public static String IDS_FPEX_INVALID = "Invalid Operation (e.g.: 0/0 or sqrt(-3))";
    public static String IDS_FPEX_OVERFLOW = "Overflow";
    public static String IDS_FPEX_ZERODIV = "Division by Zero";  
    public static String IDS_NO_VARIABLES = "No variables";
    /**
     * mustSelectOneInputWarningStr further down holds the same sentence in a separate field, so
     * translating one does not change the other.
     */
    public static String IDS_PARAM_OUTPUT = "You must select at least one kind of output for each Y axis variable.";
    /**
     * The four slider messages state the limit rules. For a logarithmic slider, limits 0.1 and 100
     * satisfy this one, while -1 and 10 (different signs) or 0 and 10 (a zero) do not. BADINCLOG
     * needs a multiplier above one, so 2 passes and 1 fails. Linear sliders need only distinct
     * limits and an increment above zero.
     */
    public static String IDS_SLIDER_BADLIMLOG = "For logarithmic sliders, the minimum and maximum limits must be distinct, non-zero, and have the same sign.";
    public static String IDS_SLIDER_BADINCLOG = "For logarithmic sliders, the multiplier must be greater than one.";
    public static String IDS_SLIDER_BADLIM = "For linear sliders, the minimum and maximum limits must be different.";
    public static String IDS_SLIDER_BADINC = "For linear sliders, the increment must be greater than zero.";
    public static String importDatasetStr = "Import Dataset...";
    public static char importDatasetMnemonic = 'I';
    public static String importParamSetStr = "Import Parameter Set";
    /**
     * Ends in "in file " with a trailing space, so a file name can follow directly.
     */
    public static String importExcelMatrixNotFound = "Could not find 2 or more columns of equal length numeric data in file ";
    public static String importImageStr = "Import Image...";
    public static String importStr = "Import";
    /**
     * Shares 'I' with importDatasetMnemonic, because both labels begin with "Import".
     */
    public static char importMnemonic = 'I';
    public static String increaseTextSize = "Increase Text Size";
    public static String informationStr = "More information";
    public static String informationToolTipStr = "Select a topic for more information.";
    public static String initialValueStr = "Initial Value";
    public static String insertObjectStr = "Insert Object";
    public static String insertGraphStatementStr = "Insert Graph Statement";
    public static String insertImageStr = "Insert Image...";
    public static String integrationMethodsStr = "Integration Methods";
    public static String italicStr = "Italic";
    public static String javaStr = "Java";
    public static String javaVersionStr = "Java version: ";
    public static String jythonStr = "Jython";
    public static String keepRunsSeparateStr = "Keep Runs Separate";
    public static String leftStr = "Left";
    /**
     * Same text as informationStr but a separate field, so either one can be changed alone.
     */
    public static String moreInfoStr = "More information";
    public static String licensedToStr = "Licensed to: ";
    public static String lookAndFeelStr = "Look and Feel";
    public static String matchCaseStr = "Match case";
    public static String matchWholeWordOnlyStr = "Match whole word only";
    public static String middlePanelStr = "Middle Panel";
    /**
     * "Strictly" rules out repeated values: a first column of 0, 1, 2 passes, while 0, 1, 1, 2
     * fails. The three NotIncreasing messages further down use the same meaning for rows and
     * columns of imported data.
     */
    public static String increasingColumnWarningStr = "The first column must strictly increase.";
    public static String increasingRowWarningStr = "The first row of 2D datasets must strictly increase.";
    public static String modelStr = "Model";
    public static String modelSettingsStr = "Model Settings";
    public static String modeStr = "Mode";
    public static String modulesStr = "Modules";
    public static String monteCarlo = "Monte Carlo";
    public static String moveToLeft = "Move To Left";
    public static String moveToRight = "Move To Right";
    public static String moveToTop = "Move To Top";
    public static String moveToBottom = "Move To Bottom";
    public static String moveToParentStr = "Move To Parent";
    public static String nameStr = "Name";
    public static String newDocumentStr = "New Document";
    public static String newFlowchartDocumentStr = "New Flowchart Document";
    public static String newStr = "New";
    public static String nextStr = "Next";
    public static String prevStr = "Prev";
    public static String emptyStr = "";
    public static String notesStr = "Notes";
    public static String numRunsStr = "# of Runs";
    public static String okStr = "OK";
    public static String opaqueStr = "Opaque";
    public static String openRecentStr = "Open Recent";
    public static String openStr = "Open...";
    public static String openAltOptionStr = "Open... (alt/option to reopen last opened file)";
    public static String optimizeStr = "Optimize";
    public static String originalStr = "Original";
    /**
     * Ends in a space so a number can follow: "Page " + 3 gives "Page 3".
     */
    public static String pageStr = "Page ";
    public static String pageSetupStr = "Page Setup...";
    public static String parameterStr = "Parameter";
    public static String parameterPlotStr = "Parameter Plot...";
    public static String plotLines = "Plot Line";
    public static String plotPoints = "Plot Points";
    public static String pointsStr = "Points";
    public static String preferencesStr = "Preferences...";
    public static String printStr = "Print";
    public static String printAllStr = "Print All";
    public static String printEquationsStr = "Print Equations";
    public static String printGraphStr = "Print Graph";
    public static String printNotesStr = "Print Notes";
    public static String printFlowchartStr = "Print Flowchart";
    public static String printParametersStr = "Print Parameters";
    public static String printPreviewStr = "Print Preview";
    public static String printPreviewAltOptionStr = "Print... (alt/option for Print Preview)";
    public static String printTableStr = "Print Table";
    public static String printUnregisteredStr = "Please register Berkeley Madonna to unlock printing.";
    public static String readoutY1Str = "Left Y Axis";
    public static String readoutY2Str = "Right Y Axis";
    public static String realTimeStr = "Real Time";
    public static String reattachSlidersStr = "Reattach Sliders";
    public static String redrawStr = "Redraw";
    public static String registerStr = "Register...";
    public static String registrationNumberStr = "Registration #: ";
    public static String removeArrowStr = "<< Remove";
    /**
     * 'R' and 'e' both occur in "<< Remove", matching the 'A' and 'd' pair chosen for "Add >>".
     */
    public static char removeArrowMnemonic = 'R';
    public static char removeArrowFitMnemonic = 'e';
    public static String removeImageStr = "Remove Image";
    public static String renameStr = "Rename";
    public static char renameMnemonic = 'R';
    public static String renameDatasetStr = "Rename Dataset";
    public static String repeatBatchRunsStr = "Repeat Batch Runs";
    public static String replaceStr = "Replace";
    public static String replaceAllStr = "Replace All";
    public static String replaceWithStr = "Replace with:";
    /**
     * Has no trailing space or question mark, so whatever is appended has to supply them.
     */
    public static String removeDatasetWarnStr = "Are you sure you want to remove";
    public static String reservoirStr = "Reservoir";
    public static String resetStr = "Reset";
    public static String resetDatasetChangesStr = "Undo changes to dataset";
    public static String rightStr = "Right";
    public static String runningStr = "Running";
    public static String runScriptStr = "RunScript";
    public static String runStr = "Run";
    /**
     * Ends in a space so a name can be appended, which gives "Do you want to save " followed by
     * that name.
     */
    public static String confirmSaveStr = "Do you want to save ";
    public static String saveWindowAsStr = "Save Window As";
    public static String saveDatasetStr = "Save";
    public static String saveDatasetChangesStr = "Save changes to dataset";
    public static String saveDatasetNewStr = "Save new dataset";
    public static String saveEquationsAsStr = "Save Equations As";
    public static String saveNotesAsStr = "Save Notes As";
    public static String saveGraphAsStr = "Save Graph As";
    public static String saveGraphAsEPSStr = "Save Graph As EPS...";
    public static String saveGraphAsJPEGStr = "Save Graph As JPEG...";
    public static String saveModelAsStr = "Save Model As...";
    public static String saveModelStr = "Save Model";
    public static String saveModelAltOptionStr = "Save Model (alt/option to Save As...)";
    public static String saveModelUnregisteredStr = "Please register Berkeley Madonna to unlock saving of model files.";
    public static String saveTableAsStr = "Save Table As";
    public static String saveWindowUnregisteredStr = "Please register Berkeley Madonna to unlock saving graphs and tables.";
    public static String scriptsStr = "Scripts";
    public static String selectStr = "Select";
    public static String selectedStr = "Selected";
    public static String sensitivityStr = "Sensitivity";
    public static String seriesTypeStr = "Series Type";
    public static String setPageTitle = "Set Page Title";
    public static String settingsStr = "Settings...";
    public static String showConsoleStr = "Show Console...";
    public static String showFlowchartStr = "Show Flowchart";
    public static String showIconStr = "Show Icon";
    public static String showParentWindowStr = "Show Parent Window";
    public static String showSlidersStr = "Show Sliders";
    /**
     * The simplex status texts name the steps of a downhill simplex search. After the points are
     * initialized, each step reflects the worst point through the others, then may expand further
     * or contract back, and collapses all points toward the best one when those moves fail.
     * Finished marks the end of the search.
     */
    public static String simplexFinishedStr = "Finished";
    public static String simplexInitializingStr = "Initializing...";
    public static String simplexReflectingStr = "Reflecting...";
    public static String simplexExpandingStr = "Expanding...";
    public static String simplexContractingStr = "Contracting...";
    public static String simplexCollapsingStr = "Collapsing...";
    public static String snapToGridStr = "SnapToGrid";
    public static String statusBarStr = "Status Bar";
    public static String submodelStr = "Submodel";
    /**
     * Starts with a space so it can be appended to a tab title: "Equations" gives "Equations
     * (Locked)".
     */
    public static String tabLocked = " (Locked)";
    public static String testDialogStr = "Test Dialog...";
    public static String textFontStr = "Text Font";
    public static String textSizeStr = "Text Size";
    public static String textStr = "Text";
    public static String textStyleStr = "Text Style";
    public static String threeDotsStr = "...";
    public static String tileStr = "Tile";
    public static String tileDocumentStr = "Tile Document";
    public static String toolbarStr = "Toolbar";
    public static String toolsStr = "Tools";
    public static String topStr = "Top";
    /**
     * Final like falseStr. Its text equals Boolean.toString(true), and Boolean.parseBoolean reads
     * it back as true.
     */
    public static final String trueStr = "true";
    public static String tutorialStr = "User Guide...";
    public static String reportBugStr = "Report a bug...";
    public static String ungroupStr = "Ungroup";
    public static String unsplitStr = "Unsplit";
    public static String valueStr = "Value";
    public static String valuesStr = "Values";
    public static String variableButtonsStr = "Variable Buttons";
    public static String verticalStr = "Vertical";
    public static String verticalSplit = "Split Vertically";
    public static String verticallyStr = "Vertically";
    public static String versionStr = "Check Version";
    public static String websiteStr = "Berkeley Madonna Web Site";
    public static String windowStr = "Window";
    public static String windowListStr = "Window List";
    public static String availableStr = "Available";
    /**
     * 'A' and 'V' below are the first letters of "Available" and "Variables", so the two lists
     * they label get different keys.
     */
    public static char availableStrMnemonic = 'A';
    public static String variablesStr = "Variables";
    public static char variablesStrMnemonic = 'V';
    public static String wrapAroundStr = "Wrap Around";
    public static String yaxesStr = "Y Axes";

    // screen and dialog elements
    public static String frequencyStr = "Frequency";
    public static String amplitudeStr = "Amplitude";
    public static String minimumStr = "Minimum";
    public static String minimumColonStr = "Minimum: ";
    public static char minimumMnemonic = 'n'; // see following for maximum mnemonic choice
    public static String maximumStr = "Maximum";
    public static String maximumColonStr = "Maximum: ";
    public static char maximumMnemonic = 'x'; // maximum mnemonic is X, because N is used for minimum. don't use M
    public static String initialStr = "Initial";
    public static String meanStr = "Mean";
    public static String finalStr = "Final";
    public static String stddevStr = "Std. Dev.";
    public static String dntRunStr = "Don't Run";
    public static String createnewwindowStr = "Create New Window";
    public static String rightaxesStr = "Right Axis";
    public static String visibleStr = "Visible";
    public static String minimizeStr = "Minimize";
    public static String expressionStr = "Expression";
    public static String toleranceStr = "Tolerance";
    public static String toleranceColonStr = "Tolerance:";
    /**
     * 'T' is the first letter of both toleranceStr and toleranceColonStr.
     */
    public static char toleranceMnemonic = 'T';
    public static String guessStr = "Guess";
    public static String stoponexceptionStr = "Stop on Exception";
    public static String fastexecutionStr = "Fast Execution";
    public static String usedefaultfontStr = "Use Default Font";
    public static String chooseEquationFontStr = "Choose Equation Font";
    public static String multiplefitsStr = "Multiple Fits";
    /**
     * 'M' and 'W' below are the first letters of "Multiple Fits" and "Weight".
     */
    public static char multiplefitsMnemonic = 'M';
    public static String weightStr = "Weight";
    public static char weightMnemonic = 'W';
    public static String fitvariableStr = "Fit Variable";
    public static String todatasetStr = "To Dataset";
    public static String removeStr = "Remove";
    public static String modifyStr = "Modify";
    public static String addStr = "Add";
    public static String chemicalreactionsStr = "Chemical Reactions";
    public static String reactionsStr = "Reactions";
    public static String showStr = "Show";
    public static String productsStr = "Products";
    public static String reactantstStr = "Reactants";
    public static String chemicalStr = "Chemical";
    public static String krStr = "Kr:";
    public static String kfStr = "Kf:";
    public static String moveArrowsStr = "<->";
    public static String initialconcentrationsStr = "Initial Concentrations";
    public static String differentialeqnsStr = "Differential Eqns";
    public static String rateequationsStr = "Rate Equations";
    public static String rateconstantsStr = "Rate Constants";
    public static String initializersStr = "Initializers";
    public static String boundaryValueODEStr = "Boundary Value ODE";
    /**
     * The single quotes are part of the message text, so they are shown as written.
     */
    public static String expectconstantnameStr = "expect 'constant or name'";
    public static String boundaryConditionsStr = "Boundary Conditions";
    public static String availableParametersStr = "Available Parameters";
    public static String unknownsStr = "Unknowns";
    public static String setStr = "Set";
    public static String setStrColon = "Set:";
    public static String maxerrorStr = "Max Error";
    public static String absoluteStr = "Absolute";
    public static String alfatimeStr = "@ time";
    public static String relativeStr = "Relative";
    public static String rmserrorStr = "RMS Error";
    public static String checkdtreportStr = "Check DT Report";
    /**
     * This mask lists .txt and .csv; textorexcelfilesmaskStr adds .xlsx, and textFileMaskStr
     * further down lists only .txt.
     */
    public static String textfilesmaskStr = "Text files (*.txt, *.csv)";
    public static String textorexcelfilesmaskStr = "Text or Excel files (*.txt, *.csv, *.xlsx)";
    public static String errorImportingStr = "Error importing";
    public static String ArrayIsNotSquareStr = "Array is not rectangular";
    public static String DatasetNotRectangular = "Dataset must start at the top row and be rectangular";
    public static String ReplaceExistingDatasetStr = "Replace existing dataset";
    public static String yDataNotIncreasingStr = "Y data in first row are not strictly increasing";
    public static String xDataFirstNotIncreasingStr = "X data in first column are not strictly increasing";
    public static String xDataNotIncreasingStr = "X column data are not strictly increasing";
    public static String vector1DStr = "Vector (1D)";
    /**
     * 'V' and 'M' below are the first letters of "Vector (1D)" and "Matrix (2D)", so the two
     * choices get different keys.
     */
    public static char vector1DMnemonic = 'V';
    public static String matrix2DStr = "Matrix (2D)";
    public static char matrix2DMnemonic = 'M';
    public static String columnStr = "Column";
    /**
     * 'N' is the first letter of nameStr ("Name").
     */
    public static char nameMnemonic = 'N';
    public static String rowsStr = "rows";
    public static String columnsStr = "columns";
    /**
     * Ends in "and " so the upper bound can be appended: 4 gives "column must be integer between 1
     * and 4".
     */
    public static String columnsMustBetweenStr = "column must be integer between 1 and ";
    public static String XYDifferentStr = "X and Y columns must be different";

    // for file mask
    public static String jmModelFileMaskStr = "Berkeley Madonna Models (*.mmd)";
    /**
     * Narrower than textfilesmaskStr, which also lists .csv. jmModelFileMaskStr above names the
     * *.mmd model pattern.
     */
    public static String textFileMaskStr = "Text files (*.txt)";

    public static String runModelProgress = "Running model...";
    public static String runCurveFitProgress = "Running curve fit...";
    public static String runOptimizeProgress = "Running optimize...";
    public static String saveTableProgress = "Saving Table...";
    public static String runProgressTitle = "Run Progress";
    public static String saveTableProgressTitle = "Save Table Progress";
    public static String batchRunProgressTitle = "Batch Run Progress";

    public static String runModelStr = "Run Model";
    public static String lockStr = "Lock";
    public static String overlayPlotsStr = "Overlay Plots";
    public static String scrollStr = "Scroll";
    public static String tableStr = "Table";
    public static String fftStr = "Fast Fourier Transform";
    public static String legendStr = "Legend";
    public static String graphParametersStr = "Graph Parameters";
    public static String parametersStr = "Parameters";
    public static String parameterSetsStr = "Parameter Sets";
    public static String useColorStr = "Use Colors";
    public static String dashedLinesStr = "Dashed Lines";
    public static String wideLinesStr = "Wide Lines";
    public static String linesStr = "Show Lines";
    public static String dotsStr = "Show Data Points";
    public static String gridStr = "Grid";
    public static String readoutStr = "Readout";
    public static String initialConditionsStr = "Initial Conditions";
    public static String zoomOutStr = "Zoom Out";
    public static String histogramStr = "Histogram";
    public static String threeDimensionGraphStr = "3D Graph";
    public static String noteStr = "Note";
    public static String nullclinesStr = "Nullclines";
    public static String oscilloscopeStr = "Oscilloscope Mode";
    public static String axisStr = "Axis";
    public static String labelStr = "Label";
    public static String defaultStr = "Default";
    public static String numDivsStr = "# Divs"; // short for number of divisions
    public static String autoScaleStr = "Auto Scale";
    public static String logScaleStr = "Log Scale";
    public static String yesStr = "Yes";
    public static String noStr = "No";
    public static String cancelStr = "Cancel";

    public static String chooseFontStr = "Choose Font"; // for title of Font dialog
    public static String fontStr = "Font"; // label at top of a font group
    public static String fontNameColonStr = "Font Name:";
    public static String fontStyleColonStr = "Font Style:";
    public static String fontSizeColonStr = "Font Size:"; // when its been squished together
    public static String sizeColonStr = "Size:"; // all by itself
    public static String plainStr = "Plain";
    public static String boldStr = "Bold";
    public static String boldItalicStr = "Bold Italic";
    public static String boldPlusItalicStr = "Bold+Italic"; // for squished spaces
    /**
     * The sentence uses every letter from a to z, so a sample drawn with it shows each lowercase
     * letter of the chosen font.
     */
    public static String fontChooserSampleText = "The quick brown fox jumps over the lazy dog";

    // for color dialogs
    public static String backgroundStr = "Background";
    public static String foregroundStr = "Foreground";
    public static String brightnessStr = "Brightness";

    public static String userLibraryStr = "User Library";
    public static String mustSelectOneInputWarningStr = "You must select at least one kind of output for each Y axis variable.";

    // edit commands
    public static String cutStr = "Cut";
    public static String copyStr = "Copy";
    public static String pasteStr = "Paste";
    public static String undoStr = "Undo";
    public static String redoStr = "Redo";

    /**
     * Starter model text with one statement per line; every line ends in "\n", the last one
     * included. It chains A to B to C by first-order rates. With ka = kb = 1 the three derivatives
     * sum to zero, so A + B + C stays at the initial 100 + 0 + 0 = 100. STOPTIME 10 over DT 0.02
     * gives 500 fixed RK4 steps.
     */
    public static String defaultEquations =
      "METHOD RK4\n" +
      "STARTTIME = 0\n" +
      "STOPTIME = 10\n" +
      "DT = 0.02\n" +
      "d/dt (A) = - ka * A\n" +
      "d/dt (B) = ka * A - kb * B\n" +
      "d/dt (C)  = kb * B\n" +
      "init A = 100\n" +
      "init B = 0\n" +
      "init C = 0\n" +
      "ka = 1\n" +
      "kb = 1\n";

    /**
     * Created once when the class loads. Equal red, green and blue of 230, near the top of the 0
     * to 255 range, give a light gray. The field is not final, so code can assign another Color,
     * while a Color object itself cannot be changed.
     */
    public static Color lockedTextBGColor = new Color(230, 230, 230);
    /**
     * Red and green of 140 with blue of 130 give a mid gray with slightly less blue than the other
     * two channels.
     */
    public static Color borderShadowColor = new Color(140, 140, 130);
}
