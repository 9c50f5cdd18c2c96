/*
 * A Swing panel that shows the parameters of one ParamSet in a table and lets the user edit the
 * selected value through a text field next to an integration-method combo box. The table has a
 * name column and a current-value column, plus an original column when a preference asks for it.
 * Selecting a row copies its value into the text field, and each key release there writes the
 * field's text into the parameter's dfl through the table model. The reset button copies the
 * original value back into the current one. A change to the preference rebuilds the whole layout
 * through jbInit.
 */
package elvimex;

import WellaVan.Model;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import utils.PrintPreview;
import utils.PrintableTable;
import utils.StringAsDoubleComparator;
import utils.UnsortingTableRowSorter;

public class ParameterPanelForCurveFit extends DocPanel implements ItemListener, ActionListener, MadonnaListener {
	public static String id="elvimex.ParameterPanelForCurveFit";
    private BorderLayout mainLayout=new BorderLayout();
    private JPanel mainPanel=new JPanel();
    private JLabel tmpLabel=new JLabel("");
    private JPanel setsPanel=new JPanel();
    private DefaultListModel listModel=new DefaultListModel();
    public JComboBox imethodsComboBox;
    private PrintableTable dataTable;
    private MyTableModel dataModel;
    private JButton resetButton;
    private JTextField newValue;
	/**
	 * Decides whether getColumnCount reports 2 or 3; it is read from prefs before every jbInit
	 * call, because the new table model depends on it.
	 */
	boolean showOriginalValues=false;
    ElviMex jm=ElviMex.app;
    private JLabel nameLabel=new JLabel("Name: ");
    public JTextField nameField=new JTextField(20);
    public JTextArea noteTextArea=new JTextArea(3,30);
    boolean updating=false;
    private DecimalFormat tableFormat;
    private DecimalFormat editFormat;
	ParamSet paramSet;
	/**
	 * Snapshot of each parameter's dfl taken at construction, indexed like paramSet and never
	 * updated afterwards, so the original column and reset always refer to the values present when
	 * the panel opened.
	 */
	private double[] origValues;
	
    public ParameterPanelForCurveFit(ParamSet ps) throws Exception{

		paramSet=ps;
		origValues=new double[paramSet.getParamsSize()];
		for(int i=0;i<origValues.length;i++){
			origValues[i]=paramSet.getParamAt(i).dfl;
		}
		
		setName(cn.parametersStr);

		makeIconifiable=false;
		makeMaximizable=false;
		storeName=false;
		
		showOriginalValues=ElviMex.app.prefs.getAsBoolean(prefStrs.Parameters+"."+prefStrs.ShowOriginalValues, false);

		initFormatting(3);
		jbInit();
        // Registered only for the show-original-values key; closeIt removes this listener with the
        // "*" key.
        ElviMex.app.notifier.addMadonnaListener(this,prefStrs.Parameters+"."+prefStrs.ShowOriginalValues);
		nameField.setVisible(true);
		nameField.setText(paramSet.getName());
		noteTextArea.setText(paramSet.getNote());

		imethodsComboBox.setSelectedItem(paramSet.getImethod());
		noteTextArea.setEditable(true);
	}
	public void closeIt(){
		ElviMex.app.notifier.removeMadonnaListener(this,"*");
	}
	public void init(){}
	/**
	 * jbInit creates a new reset button, edit field, combo box, model and table, so listeners tied
	 * to the old ones go with them. nameField stays the same object but is hidden again by jbInit,
	 * so it is shown here, and the new combo box has to be set to the current method again.
	 */
	public void somethingChanged(ActionEvent ae) {
		showOriginalValues=ElviMex.app.prefs.getAsBoolean(prefStrs.Parameters+"."+prefStrs.ShowOriginalValues, false);
		
		removeAll();
		mainPanel.removeAll();
		setsPanel.removeAll();
		jbInit();
		nameField.setVisible(true);
		imethodsComboBox.setSelectedItem(paramSet.getImethod());
		invalidate();
		validate();
	}
    public Document getNotifyDocument(){
        return getDoc();
    }
    protected boolean isClosable(){
        return false;
    }
    public void setDoc(Document newdoc){
        doc=newdoc;
    }
	private void initFormatting(int prec){
		// Scientific notation with at least one fraction digit, so 0.000123 becomes "1.23E-4".
		tableFormat = new DecimalFormat("0.0###################E0", new DecimalFormatSymbols(Locale.US));
		// Plain notation with no exponent and no grouping, up to 60 fraction digits, so 1.5E-4
		// becomes "0.00015" for editing.
		editFormat = new DecimalFormat("############################################################0.############################################################", new DecimalFormatSymbols(Locale.US));
	}
	/**
	 * A short Double.toString result without an exponent is kept as it is, e.g. 0.5 gives "0.5". A
	 * longer one goes to scientific form, e.g. 123.45 has six characters and gives "1.2345E2".
	 */
	private String formatForTable(Double d){
		String t=d.toString();
		if(t.length()<=5 && !t.contains("E")){
			return t;
		}

		return tableFormat.format(d);
	}
	private String formatForEditing(Double d){
		String s=editFormat.format(d);
		
		return s;
	}
    /**
     * Reset reads columns 1 and 2 straight from the model, so it works even when the original
     * column is hidden. It writes the original back as a Double, then disables the button because
     * both columns now match.
     */
    public void actionPerformed(ActionEvent ae){
        try{
            if(ae.getSource()==this.resetButton){
                int rows[]=dataTable.getSelectedRows();
                for(int i=0;i<rows.length;i++){//there should be only one
                    // The sorter can reorder view rows, so the selection index must be mapped to
                    // the model row before it indexes paramSet.
                    int row=dataTable.convertRowIndexToModel(rows[i]);
                
                    javax.swing.table.TableModel tm=dataTable.getModel();
                    Double value=Double.valueOf(tm.getValueAt(row,1).toString());
                    Double origValue=Double.valueOf(tm.getValueAt(row,2).toString());
					tm.setValueAt(origValue,row,1);
					// The field gets Double.toString of the restored value, not the edit format,
					// so 1.0E-5 shows as "1.0E-5".
					newValue.setText(origValue.toString());
					resetButton.setEnabled(false);
					dataTable.repaint();
                }
            }
        }catch(Exception ex){app.debug.report(ex);}
    }
    class MyTableModel extends AbstractTableModel {
        String[] columnNames={cn.nameStr,cn.valueStr,cn.originalStr};

		public MyTableModel(){
			
		}
		public String getColumnName(int col){
            return columnNames[col].toString();
        }
        /**
         * Based on row 0; every value is a String, so this is String.class. With no parameters,
         * getValueAt catches the failure and returns null, which gives Object.class.
         */
        public Class getColumnClass(int columnIndex){
            Object o=getValueAt(0,columnIndex);
            if (o == null){
                return Object.class;
            }
            return o.getClass();
        }
        public boolean isCellEditable(int row, int col) {
			return false;
        }
        public int getColumnCount() {
            if(showOriginalValues){
                return 3;
            }else return 2;
        }
        public int getRowCount() {
	  		int numParams=0;
			for(int i=0;i<paramSet.getParamsSize();i++){
				numParams++;
			}
            return numParams;
        }
        /**
         * Every column is returned as a formatted String, so callers must parse it back to a
         * number. For a row beyond the snapshot, the original column falls back to the current
         * dfl.
         */
        public Object getValueAt(int row, int col) {
			try{
				Model model=doc.getModel();
				parm_info param=paramSet.getParamAt(row);
				// The current column comes from param.dfl and the original column from the values
				// held when the panel was created; the reset button is enabled only when the strings
				// differ.
				double curValue=param.dfl;
				Double val=Double.valueOf(curValue);
				String formattedValue=formatForTable(val);
				String formattedOriginalValue=formatForTable(row<origValues.length?origValues[row]:param.dfl);
				if(col==0){
					String s=new String();
					s=s+model.getname(param.symidx);
					return s;
				}else if(col==1){
					return formattedValue;
				}else if(col==2&&param!=null){
					return formattedOriginalValue;
				}
				return null;
			}catch(Exception ex){
				ex.printStackTrace();}
				return null;
		}
		/**
		 * Accepts the raw text from the edit field or a Double from reset. Text that does not
		 * parse, including an empty field, is printed and leaves the parameter unchanged.
		 */
		public void setValueAt(Object value, int row, int col) {
			try{
				if (col == 1&&row>=0) {
					double d=0;
					if(value instanceof String){
						d=Double.parseDouble((String)value);
					}else if(value instanceof Double){
						d=((Double)value).doubleValue();
					}
						parm_info param=paramSet.getParamAt(row);
						param.dfl=d;
						// The modified parm_info is handed back to the ParamSet before listeners
						// are told the cell changed.
						paramSet.setParamAt(row, param);//defined in ParamSet.java
						fireTableCellUpdated(row, col);
				}
			}catch(NumberFormatException nfe){
				String str="Invalid number: "+value;
				System.out.println(str);
			}catch(Exception ex){
				ex.printStackTrace();
			}
        }
    }
    public void notifyModelChanged() {
    }
    /**
     * Runs from the constructor and from somethingChanged. The 2x2 compact grid fills row by row:
     * label and combo box on top, reset button and edit field below.
     */
    private void jbInit() {
	    resetButton=new JButton(cn.resetStr);
	    newValue=new JTextField();
	    imethodsComboBox=new JComboBox(ElviMex.integrationMethods);
	    imethodsComboBox.setMinimumSize(new Dimension(80,20));
	    imethodsComboBox.setPreferredSize(new Dimension(150,20));
        this.setLayout(mainLayout);
        mainPanel.setLayout(new SpringLayout());
        this.setBackground(Color.lightGray);
        imethodsComboBox.setActionMap(null);
        imethodsComboBox.addItemListener(this);
		resetButton.setMargin(new Insets(2,0,2,0));
	    resetButton.setText(cn.resetStr);
		resetButton.addActionListener(this);
	    resetButton.setEnabled(false);
	    add(mainPanel,BorderLayout.NORTH);
	    mainPanel.add(tmpLabel,null);
	    mainPanel.add(imethodsComboBox,null);
	    mainPanel.add(resetButton,null);
	   	mainPanel.add(newValue,null);
		SpringUtilities.makeCompactGrid(mainPanel,2,2,6,6,6,6);

        dataModel=new MyTableModel();
        dataTable=new PrintableTable(dataModel);

		UnsortingTableRowSorter<MyTableModel> sorter=new UnsortingTableRowSorter<MyTableModel>(dataModel);
		
		// Column 1 holds formatted strings, so this comparator is needed to sort it by numeric
		// value instead of text.
		sorter.setComparator(1, new StringAsDoubleComparator());

		dataTable.setRowSorter(sorter);

        dataTable.setPreferredScrollableViewportSize(new Dimension(50,50));
		dataTable.setMinimumSize(new Dimension(50,50));
        dataTable.setRowSelectionAllowed(true);
        // Single selection keeps the reset loop and the selection listener working on one row at a
        // time.
        dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        dataTable.addMouseListener(new TableMouseListener());
        
        ListSelectionModel colSM =
            dataTable.getSelectionModel();
        colSM.addListSelectionListener(new ParameterPanelForCurveFit.MyListSelectionListener(dataTable));

        JScrollPane scrollPane=new JScrollPane(dataTable);
    	add(scrollPane, BorderLayout.CENTER);

		JPanel northPanel=new JPanel();
		setsPanel.setLayout(new BorderLayout());
		setsPanel.add(northPanel);
		northPanel.add(nameLabel);
		northPanel.add(nameField);
		// Hidden during layout; both callers make it visible again after jbInit returns.
		nameField.setVisible(false);
		nameField.setMinimumSize(new Dimension(80,21));
		setsPanel.add(northPanel, BorderLayout.NORTH);

		noteTextArea.setWrapStyleWord(true);
		
		JScrollPane noteScrollPane=new JScrollPane(noteTextArea);
		setsPanel.add(noteScrollPane, BorderLayout.CENTER);
		add(setsPanel, BorderLayout.SOUTH);
		noteTextArea.setMinimumSize(new Dimension(140,21));
		noteTextArea.setPreferredSize(new Dimension(140,42));
		
		this.setMinimumSize(new Dimension(140,200));
		
		this.setPreferredSize(new Dimension(240,360));
	}

	private class TableMouseListener extends MouseAdapter{
        /**
         * A double-click moves focus to the edit field and selects its text, so typing replaces
         * the whole value.
         */
        public void mouseClicked(MouseEvent e) {
	      	if(e.getClickCount()>=2){
				newValue.requestFocus();
				newValue.selectAll();//selects the text
	      	}
	    }
	}
	class MyListSelectionListener implements ListSelectionListener {
		JTable table;
		int selected;
		javax.swing.table.TableModel tableModel;
		boolean keyListenerAdded=false;
		MyListSelectionListener(JTable table) {
			this.table=table;
		}
		/**
		 * The formatted table string is parsed and reformatted for editing, so "1.2345E-4" in the
		 * table appears as "0.00012345" in the field.
		 */
		public void valueChanged(ListSelectionEvent e) {
			if (e.getValueIsAdjusting()) {
				return;
			}
			ListSelectionModel lsm=(ListSelectionModel)e.getSource();
			if (lsm.isSelectionEmpty()) {
				System.out.println("No rows are selected.");
			}else {
				selected=table.convertRowIndexToModel(lsm.getMinSelectionIndex());
				
				String str=cn.emptyStr;
				tableModel=table.getModel();
				Object value=tableModel.getValueAt(selected,1);
				if(value instanceof Double){
					str=value.toString();
				}else if(value instanceof String){
					str=(String)value;
				}
				setResetButton();
				System.out.println("row "+selected+" is now selected: "+str);
				newValue.requestFocus();
				Double d=Double.parseDouble(str);
                String formattedString=formatForEditing(d);				
				newValue.setText(formattedString);
				// The key listener is added once; it always writes into the row held in selected.
				if(keyListenerAdded){
					return;
				}
				keyListenerAdded=true;
				newValue.addKeyListener(new KeyAdapter(){
					public void keyReleased(KeyEvent event){
						String tempStr=newValue.getText();
						setValue(tempStr);
						MyListSelectionListener.this.table.repaint();
					}
				});
			}
		}
		/**
		 * Compares the formatted strings of the current and original columns, so values that
		 * differ only beyond the displayed digits count as unchanged. Because getValueAt returns
		 * Strings, the String branch is the one that runs; a null value leaves changed true.
		 */
		private void setResetButton(){
			Object value=tableModel.getValueAt(selected,1);
			Object origValue=tableModel.getValueAt(selected,2);
			boolean changed=true;
			
			String str1=cn.emptyStr;
			String str2=cn.emptyStr;

			if(value instanceof Double){
				str1=value.toString();
				str2=origValue.toString();
				changed=!str1.equals(str2);
			}else if(value instanceof String){
				str1=(String)value;
				str2=origValue.toString();
				changed=!str1.equals(str2);
			}
			System.out.println(" value: "+value+" orig: "+origValue);
			resetButton.setEnabled(changed);
		}
		private void setValue(String value){
			// The raw field text goes to setValueAt, which parses it; partial input such as "1e"
			// is rejected there.
			tableModel.setValueAt(value,selected,1);
			setResetButton();
		}
	}	    
	/**
	 * The constructor's setSelectedItem also fires this and writes the same method back. A null
	 * selection is stored as an empty string.
	 */
	public void itemStateChanged(ItemEvent ie){
		if(ie.getSource().equals(imethodsComboBox)){
				String str=(String)imethodsComboBox.getSelectedItem();
				if(str==null){str="";}
				paramSet.setImethod(str);
		}
	}
	public boolean canSave(){return true;}
	/**
	 * Output is wrapped in this panel's id tags, with the DocPanel data and one fixed text line
	 * between them.
	 */
	public void saveMe(BufferedWriter bw) throws IOException, Exception{
		bw.write(getIdInBracketsNl());
		super.saveMe(bw);
		bw.write("Not done yet."+"\n");
		bw.write(getNotIdInBracketsNl());
	}
	/**
	 * Skips lines until the closing id tag and hands each <DocPanel> section to the superclass. If
	 * the stream ends before the closing tag, a ParseException is thrown carrying the reader's
	 * current line number.
	 */
	public void loadMe(LineNumberReader br) throws IOException, IllegalAccessException, InstantiationException, ParseException , ClassNotFoundException , Exception{
		boolean done=false;
		while(!done){
			String line=br.readLine();
			if(line==null){throw new ParseException(""+br.getLineNumber());}
			if(line.startsWith("<DocPanel>")){
				super.loadMe(br);
			}else if(line.startsWith(getNotIdInBrackets())){
				done=true;
				break;
			}
		}
		
	}
	public boolean canExport(){return false;}
	public void saveAs(){
		
	}
	public boolean canPrint(){return true;}
	public void print(){
		// The print dialog and the job run on their own thread, so the caller is not blocked.
		// Print failures are reported through app.debug.
		Thread printThread=new Thread(){
			public void run(){
				PrinterJob job=ElviMex.app.getPrinterJob();
				job.setPrintable(dataTable);
				
				if(job.printDialog()){
					try{
						job.print();
					}catch(Exception ex){
						app.debug.report(ex);
					}
				}
			}
		};
		printThread.start();
	}
	public void printPreview(){
		new PrintPreview(ElviMex.app,ElviMex.app.getPrinterJob(),ElviMex.app.getPageFormat(),dataTable,getName()+" - Print Preview",false);
	}

	public void undoFinished(){};
	public void redoFinished(){};
}
