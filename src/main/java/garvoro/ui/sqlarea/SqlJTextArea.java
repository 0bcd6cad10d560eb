/*
 * A Swing text area that serves as the SQL console editor. On a run, the statement text is the
 * selection or the caret line. Bracketed parameters are filled in through input dialogs, and the
 * user confirms risky statements. SQLProvider then parses the text into SQLMeta items, and the
 * main frame queues them as a console task. The same component offers undo/redo, a right-click
 * menu, keyboard-bound insert actions, and case-insensitive search with yellow highlights; during
 * step-by-step search, a single highlight acts as the cursor. A key listener and Ctrl+Space drive
 * an autocomplete window; suggestionInput must be recomputed before each window is shown, because
 * choosing an item replaces the word range stored in it.
 */
package garvoro.ui.sqlarea;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.Utilities;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import garvoro.cmd.is.ACMockProvider;
import garvoro.cmd.is.ACShowPopupAction;
import garvoro.cmd.is.ACSuggestionInput;
import garvoro.cmd.is.IACItemProvider;
import garvoro.cmd.is.IACTextArea;
import garvoro.cmd.utils.SQLStringUtils;
import garvoro.ui.dialog.AddSqlmarksDialog;
import garvoro.ui.frame.MainJFrame;
import garvoro.ui.sqlarea.action.ActionFactorySqlJTextArea;
import garvoro.ui.sqlarea.action.AppendSlAllCText;
import garvoro.ui.sqlarea.action.NextAction;
import garvoro.ui.sqlarea.action.RunSql;
import garvoro.ui.sqlarea.action.SQLMarkText;
import garvoro.ui.sqlarea.action.SearchFocusAction;
import garvoro.utils.UiUtils;

import sk.ralrevik.exception.Msg;
import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.SQLUtils;
import sk.ralrevik.utils.StringUtils;

/**
 * SQL Text area in sql console
 */
public class SqlJTextArea
extends JTextArea
implements IACTextArea{
	/**
	 * Action-map key, and action name, under which addActions binds the RunSql action to
	 * Ctrl+Enter.
	 */
	public static final String RUN_SQL_ACTION_ID = "runSql";
	/**
	 * Action-map key, and action name, under which addActions binds the suggestion popup action to
	 * Ctrl+Space.
	 */
	public static final String INTELISENSE_ACTOIN_ID = "inteliSense";
	/**
	 * Minimum length of the word before the caret for suggestions to open while typing;
	 * canShowSuggestions accepts shorter words only while the window is already visible.
	 */
	private static final int MIN_INS = 3;
	/**
	 * Source of the current connection, settings, the key-binding properties, logging and error
	 * reporting; the constructor dereferences it immediately, so it must not be null.
	 */
	private MainJFrame parentFrame; 
	private SqlConsolePanel parentPanel;
	/** mnemonic key/value*/
	private Properties mnem;
	
	/**
	 * Obtained from getInstance; addActions uses it to register the run, suggestion and insert
	 * actions in this area's input and action maps.
	 */
	private ActionFactorySqlJTextArea actionFactory;
	/**
	 * Shared by the Undo/Redo actions and the popup menu, which enables its Undo and Redo items
	 * from canUndo and canRedo.
	 */
	private UndoManager undoMan;
	/**
	 * Keystrokes of the Insert actions, in registration order; showPopUpMenu resolves each one
	 * through the input map and then the action map to build the Insert submenu. It stays null
	 * until addActions runs.
	 */
	private List<KeyStroke> kbs;
	
	/***************** SEARCH *****************/
	private Highlighter highlighter;
	/**
	 * Yellow painter used for every search highlight, both stepwise matches and those from hAll.
	 */
	private Highlighter.HighlightPainter painter;
	
	/***************** AC *****************/
	private IACItemProvider acProvider;
	/**
	 * Word before the caret captured at the last refresh. suggestionItemAction reads its start and
	 * end indexes to know which range to replace, so it is set before any window is created.
	 */
	private ACSuggestionInput suggestionInput;
	/**
	 * At most one window is kept; each refresh disposes the previous instance before creating a
	 * new one or closing.
	 */
	private ACSuggestionWindow suggestionWindow;
	
	/**
	 * The order matters: parentFrame is assigned before the font and key properties are read from
	 * it, and mnem is loaded before addActions, which looks up its key names.
	 */
	public SqlJTextArea(MainJFrame parent, SqlConsolePanel p){
		super("");
		parentFrame = parent;
		parentPanel = p;
		
		actionFactory = ActionFactorySqlJTextArea.getInstance();
		
		setFont(new Font("SansSerif", Font.PLAIN, parentFrame.getApplicationSettings().getAreaFontSize()));
		mnem = parentFrame.getKBSProperties();
		this.setEditable(true);
		this.setLineWrap(true);
		
		// A press with the right button opens the popup menu at the click point inside this
		// component.
		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {//yes, right buttom clicked. show menu
					showPopUpMenu(e.getX(), e.getY());
				}
			}
		});
		
		addActions();
		// The returned manager is kept so the popup menu can query it; the Undo/Redo actions
		// capture the same instance.
		undoMan = addUndoRedo();
		
		//search
		highlighter = new DefaultHighlighter();
        // The highlighter is installed on the component so its highlights are painted, while the
        // field keeps a direct handle used by all search methods.
        painter = new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW);
        this.setHighlighter(highlighter);
        
        // A mock provider supplies suggestions until setAcProvider installs another one.
        setAcProvider(new ACMockProvider());
		addKeyListener(new ACKeyListener(this));
	}
	
	/**
	 * Every undoable edit of the document is recorded. Ctrl+Z and Ctrl+Y map to the keys "Undo"
	 * and "Redo", and showPopUpMenu looks up the same keys. The canUndo/canRedo checks plus the
	 * empty catch blocks make the keys do nothing when there is nothing to undo or redo.
	 */
	private UndoManager addUndoRedo(){
		final UndoManager undoManager = new UndoManager();
		
		this.getDocument().addUndoableEditListener(new UndoableEditListener() {
			public void undoableEditHappened(UndoableEditEvent evt) {
				undoManager.addEdit(evt.getEdit());
			}
		});
		
		this.getActionMap().put("Undo",
		        new AbstractAction("Undo") {
		            public void actionPerformed(ActionEvent evt) {
		                try {
		                    if (undoManager.canUndo()) {
		                        undoManager.undo();
		                    }
		                } catch (CannotUndoException e) {
		                }
		            }
		        });
		this.getInputMap().put(KeyStroke.getKeyStroke("control Z"), "Undo");
		
		//Create an redo action and add it to the text component
		this.getActionMap().put("Redo",
		        new AbstractAction("Redo") {
		            public void actionPerformed(ActionEvent evt) {
		                try {
		                    if (undoManager.canRedo()) {
		                        undoManager.redo();
		                    }
		                } catch (CannotRedoException e) {
		                }
		            }
		        });
		this.getInputMap().put(KeyStroke.getKeyStroke("control Y"), "Redo");
		
		return undoManager;
	}
	
	/**
	 * Returns true, if missing connection
	 * @return
	 */
	private boolean missingConnection(){
		// The error is reported to the frame here, so callers simply return without a message of
		// their own.
		if(this.parentFrame.getCurrentConnection()==null){
			parentFrame.handleException("Connection does not exists.");
			return true;
		}
		return false;
	}
	
	/**
	 * Combines both warnings into one dialog, separated by a newline when both apply. Any answer
	 * except Yes, including closing the dialog, throws "User abort."; callers hand that to
	 * handleException, so nothing is queued.
	 */
	private void askBeforeExecute(boolean missingWhere, boolean activeOperation) throws GarvoRoException{
		if(missingWhere || activeOperation){
			StringBuilder sb = new StringBuilder();
			if(missingWhere){
				sb.append("Missing where clause.. Do you want to proceed?");
			}
			if(activeOperation){
				if(sb.length()>0){
					sb.append("\n");
				}
				sb.append("Active operation (drop/truncate), do you want to proceed?");
			}
			if(JOptionPane.YES_OPTION!=JOptionPane.showConfirmDialog(null, sb.toString(), "Danger!", JOptionPane.YES_NO_OPTION)){
				throw new GarvoRoException("User abort.");
			}
		}
	}
	
	/**
	 * Add SQL sent to execute to execution list, and console task will execute soon after this
	 * @param sqlQuery
	 * @throws GarvoRoException
	 */
	void execute(String sqlQuery) throws GarvoRoException{
		if(missingConnection()){
			return;
		}
		
		// Returns null when the input is empty or a parameter prompt is cancelled; the check below
		// then ends execution silently.
		sqlQuery = fillParamsInSqlQuery(sqlQuery);
		if(StringUtils.isNullOrEmtpyString(sqlQuery)){
			return;
		}
		
		boolean missingWhere = false;
		boolean activeOperation = false;
		// Each flag is set if any statement in the batch has the condition. For example, one DROP
		// among several SELECTs still triggers the confirmation for the whole batch.
		List<SQLMeta> tmp = new SQLProvider().provideSql(sqlQuery);
		for(SQLMeta sqlMx: tmp){
			if(sqlMx.isTruncDropTable()){
				activeOperation = true;
			}
			if(sqlMx.isUpdDelWithoutWhere()){
				missingWhere = true;
			}
		}
		askBeforeExecute(missingWhere, activeOperation);
		
		this.parentFrame.addSqlConsoleTask(tmp);
	}
	
	/**
	 * Runs the selection, or the caret line when nothing is selected; any error, including the
	 * user abort, goes to the frame.
	 */
	public void executeQuery(){
		try{
			execute(getSelectedSqlQuery());
		}catch(GarvoRoException e){
			parentFrame.handleException(e);
		}
	}
	
	/**
	 * Acts only when exactly one highlight exists, meaning the current stepwise match. The
	 * highlight becomes a real selection and is cleared, and focus returns to the area.
	 */
	public void preselectLastHighlited(){
		if(highlighter.getHighlights().length==1){
			Highlighter.Highlight h = highlighter.getHighlights()[0];
			setSelectionStart(h.getStartOffset());
			setSelectionEnd(h.getEndOffset());
			highlighter.removeAllHighlights();
			requestFocus();
		}
	}
	
	public void clearHighlights(){
		if(highlighter.getHighlights().length>0){
			highlighter.removeAllHighlights();
		}
	}
	
	/**
	 * With no selection, the caret line is used. Otherwise, both ends of the selection widen to
	 * word boundaries; for example, a selection starting at offset 3 inside "select" at offset 0
	 * starts at 0 instead. Execution is deferred with invokeLater; errors from it are reported
	 * inside the Runnable, and only offset errors are reported here.
	 */
	public void preselectAndExecute(ActionEvent e){
		final Document doc = this.getDocument();
		
		int selectionStart = getSelectionStart();
		int selectionEnd = getSelectionEnd();
		
		String prepareSQL=null;
        try {
			if(selectionEnd-selectionStart==0){//there is currently no selection
				prepareSQL = selectLine();
			}else{
				int startNewWord = Utilities.getWordStart(this, selectionStart);
				int endNewWord;
				// selectionEnd-1 is a valid offset because the selection is non-empty here. When
				// the last selected char is a newline, the word end is measured from that newline,
				// so the range does not reach into the next line's first word.
				if("\n".equals(doc.getText(selectionEnd-1, 1))){
					endNewWord = Utilities.getWordEnd(this, selectionEnd-1);
				}else{
					endNewWord = Utilities.getWordEnd(this, selectionEnd);
				}
				prepareSQL = doc.getText(startNewWord, endNewWord-startNewWord);
			}
			final String sqlString = prepareSQL;
			SwingUtilities.invokeLater(new Runnable() {
			    public void run() {
			    	try{
						execute(sqlString);
			    	}catch(GarvoRoException mex){
			    		SqlJTextArea.this.parentFrame.handleException(mex);
			    	}
			    }
			});
		} catch (BadLocationException exp) {
			this.parentFrame.handleException(exp);
		}	
   }
	
	/**
	 * The fallback also selects the caret line visibly, so the user sees what will run.
	 */
	private String getSelectedSqlQuery(){
		String sqlQuery = this.getSelectedText();
		if(StringUtils.isNullOrEmtpyString(sqlQuery)){
			sqlQuery = this.selectLine();
		}
		return sqlQuery;
	}
	
	/**
	 * The text is wrapped by SQLStringUtils.getExplainSql before execute, so parameter prompts and
	 * danger checks apply to the wrapped query.
	 */
	public void explainQuery(){
		try{
			execute(SQLStringUtils.getExplainSql(getSelectedSqlQuery()));
		}catch(GarvoRoException e){
			getParentFrame().handleException(e);
		}
	}
	
	/**
	 * Uses JTextArea's line APIs to select the caret's whole line and return its text; on
	 * BadLocationException it prints the trace and returns null.
	 */
	public String selectRow(){
		int offset;
		try{
			offset = this.getCaretPosition();		 	
			int r = this.getLineOfOffset(offset);
			if(r>=0){
				int p0 = this.getLineStartOffset(r);
				int p1 = this.getLineEndOffset(r);
				if(p0 >= 0 && p1 > 0) {
					this.setSelectionStart(p0);
					this.setSelectionEnd(p1);
					return this.getSelectedText();
				}
			}

		}catch(BadLocationException e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Works with the document's root element, so a "line" is a paragraph element, not a wrapped
	 * visual row; its end offset includes the trailing newline. Focus is requested so the
	 * selection is shown.
	 */
	private String selectLine(){
		int offset = this.getCaretPosition(); //Get the caret position and find the starting offset of the current line
		Document doc = this.getDocument();
		Element map = doc.getDefaultRootElement();
		int line = map.getElementIndex(offset);
		
		Element lineElement = doc.getDefaultRootElement().getElement(line);
		int lineStartOffset=lineElement.getStartOffset();
		int lineEndOffset=lineElement.getEndOffset();
		
		setSelectionStart(lineStartOffset);
		setSelectionEnd(lineEndOffset);
		if(!this.hasFocus()){
			this.requestFocus();
		}

        return this.getSelectedText();
    }
	
	
	/**
	 * Builds the menu fresh on each call, so its enabled states match the moment of the click. Cut
	 * and copy need a non-empty selection; paste needs string content on the clipboard and focus
	 * on this area. Select all needs some text, and the Insert submenu needs a connection in the
	 * tree panel.
	 */
	private void showPopUpMenu(int x, int y){
		boolean selectedText = (this.getSelectedText()!=null&&this.getSelectedText().length()>0);
		Transferable clipboard = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
		boolean pasting = clipboard != null && clipboard.isDataFlavorSupported(DataFlavor.stringFlavor) && this.hasFocus();
		
		
		JPopupMenu menu = new JPopupMenu();
		
		/****************** Undo Redo ******************/
		JMenuItem undoItem = UiUtils.createMenuItem("Undo", "images/undo.png", undoMan.canUndo());
		// The Undo and Redo items run the same actions bound to Ctrl+Z and Ctrl+Y, so menu and
		// keys behave identically.
		undoItem.addActionListener(new java.awt.event.ActionListener() {
	    	public void actionPerformed(java.awt.event.ActionEvent e) {
	    		SqlJTextArea.this.getActionMap().get("Undo").actionPerformed(e);
	    	}
	    });
		JMenuItem redoItem = UiUtils.createMenuItem("Redo", "images/redo.png", undoMan.canRedo());
		redoItem.addActionListener(new java.awt.event.ActionListener() {
	    	public void actionPerformed(java.awt.event.ActionEvent e) {
	    		SqlJTextArea.this.getActionMap().get("Redo").actionPerformed(e);
	    	}
	    });
		
		/****************** Insert ******************/
		JMenu m1 = new JMenu("Insert");
		
		// A keystroke whose action was never registered resolves to null and is skipped, so the
		// submenu lists only the actions that exist.
		if(kbs != null){
			KeyStroke key;
			for(int i=0;i<kbs.size();i++){
				key = kbs.get(i);
				
				Object actionKey = this.getInputMap().get(key);
				Action action = this.getActionMap().get(actionKey);
				if (  action != null ){
					m1.add(new JMenuItem(action));
				}
			}
		}
		// The submenu is enabled from the tree panel's connection, not from the frame's current
		// connection that execute checks.
		if(this.parentFrame.getTreePanel().getCurrentConnection() != null){
			m1.setEnabled(true);
		}else{
			m1.setEnabled(false);
		}
		/********************/
		JMenuItem selectAllItem = UiUtils.createMenuItem("Select all", "images/selectAll.png", true);
		selectAllItem.setEnabled(this.getText().length()>0);
		selectAllItem.addActionListener(new java.awt.event.ActionListener() {
	    	public void actionPerformed(java.awt.event.ActionEvent e) {
	    		SqlJTextArea.this.selectAll();
	    	}
	    });
		
		/***************** cut/copy/paste ******************/
		JMenuItem cutItem = UiUtils.createMenuItem("Cut", "images/cut.png", selectedText);
	    cutItem.addActionListener(new java.awt.event.ActionListener() {
	    	public void actionPerformed(java.awt.event.ActionEvent e) {
	    		SqlJTextArea.this.cut();
	    	}
	    });
	    
	    JMenuItem copyItem = UiUtils.createMenuItem("Copy", "images/copy.png", selectedText);
	    copyItem.addActionListener(new java.awt.event.ActionListener() {
	    	public void actionPerformed(java.awt.event.ActionEvent e) {
	    		SqlJTextArea.this.copy();
	    	}
	    });
	    
	    JMenuItem pasteItem = UiUtils.createMenuItem("Paste", "images/paste.png", pasting);
	    pasteItem.addActionListener(new java.awt.event.ActionListener() {
	    	public void actionPerformed(java.awt.event.ActionEvent e) {
	    		SqlJTextArea.this.paste();
	    	}
	    });
	    /**********************************/
	    
	    JMenuItem sqlMarkItem = UiUtils.createMenuItem("SQLMark query", null, true);
	    sqlMarkItem.addActionListener(new java.awt.event.ActionListener() {
	    	public void actionPerformed(java.awt.event.ActionEvent e) {
	    		SqlJTextArea.this.showSQLMark();
	    	}
	    });
		
		// Fixed layout: undo/redo, SQLMark, Insert, clipboard actions, then select all, with
		// separators between the groups.
		menu.add(undoItem);
		menu.add(redoItem);
		menu.addSeparator();
		menu.add(sqlMarkItem);
		menu.addSeparator();
		menu.add(m1);
		menu.addSeparator();
		menu.add(cutItem);
		menu.add(copyItem);
		menu.add(pasteItem);
		menu.addSeparator();
		menu.add(selectAllItem);

		menu.show(this, x, y);
	}
	
	
	/**
	 * Registers every keyboard action; it must run after mnem is loaded. The insert actions take
	 * their key names from mnem, and the factory methods receive kbs so their keys can appear in
	 * the Insert submenu. The sqlMark binding is not added to kbs, so it appears only through its
	 * own popup item.
	 */
	public void addActions(){
		actionFactory.addActionToArea(this, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, Event.CTRL_MASK), RUN_SQL_ACTION_ID, new RunSql(this, RUN_SQL_ACTION_ID));
		actionFactory.addActionToArea(this, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, Event.CTRL_MASK), INTELISENSE_ACTOIN_ID, new ACShowPopupAction(this, INTELISENSE_ACTOIN_ID));
		
		// Initial capacity only; the list grows as further insert bindings are added.
		kbs = new ArrayList<KeyStroke>(4);
		KeyStroke key = null;
		String actionName = null;
		
		/****************** insert table name ******************/
		actionFactory.addAppendTbNameActionToMap(this, kbs, "[db].[tb]", (String) mnem.get("insTbNm"));
		
		/****************** insert database name ******************/
		actionFactory.addAppendDbNameActionToMap(this, kbs, "[db]", (String) mnem.get("insDbNm"));
		
		/****************** insert select * ******************/
		actionFactory.addAppendSlAllTextActionToMap(this, kbs, "select * from", (String) mnem.get("insSlAll"));
		
		/****************** insert select query ******************/
		actionFactory.addAppendSqlQrText(this, kbs, "[select query]", (String) mnem.get("insSlQr"));
		
		/****************** insert select column names ******************/
		String inSlCl = (String) mnem.get("inSlCl");
		// The select-with-columns insert is bound only when its property is non-empty; its key
		// goes into kbs so the Insert submenu lists it.
		if(!StringUtils.isNullOrEmtpyString(inSlCl)){
			AppendSlAllCText appendSlAllCAction = new AppendSlAllCText(this, "[select query with columns]", inSlCl, null);
			key = KeyStroke.getKeyStroke(inSlCl);
			kbs.add(key);
			this.getInputMap().put(key, "inSlCl");
			this.getActionMap().put("inSlCl", appendSlAllCAction);
		}
		
		Action sqlMarkAction = null;
		actionName = "sqlMark";
		String keyName = (String) mnem.get(actionName);
		if(!StringUtils.isNullOrEmtpyString(keyName)){
			sqlMarkAction = new SQLMarkText(this, "SQLmark query", keyName, null);
			// The property value is parsed with KeyStroke's string syntax.
			KeyStroke keyStrokeToProcess = KeyStroke.getKeyStroke(keyName);
			this.getInputMap().put(keyStrokeToProcess, actionName);
			this.getActionMap().put(actionName, sqlMarkAction);
		}
		
		
		// Ctrl+F is bound to SearchFocusAction under the key "ctrl F".
		KeyStroke key1 = KeyStroke.getKeyStroke(KeyEvent.VK_F, Event.CTRL_MASK);
		Action actSerach = new SearchFocusAction(this, key1);
		String s1 = "ctrl F";
		this.getInputMap().put(key1, s1);
		this.getActionMap().put(s1, actSerach);
		
		KeyStroke key2 = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);
		// F3 is bound under NextAction's own name, so the input map and action map keys match.
		NextAction actNext = new NextAction(this, key2);
		this.getInputMap().put(key2, actNext.getName());
		this.getActionMap().put(actNext.getName(), actNext);
	}

	/**
	 * Collapses an existing selection so the search that follows starts from a plain caret.
	 */
	private void unselectText(){
		if(this.getSelectionEnd()-this.getSelectionStart()>0){
			setSelectionStart(-1);
			setSelectionEnd(-1);
		}
	}
	
	/**
	 * Case-insensitive because both sides are lowercased; for example, "SELECT" matches "select".
	 * Returns -1 when there is no match at or after searchFrom.
	 */
	private int getSearchNextIndex(String searchedText, int searchFrom){
		return this.getText().toLowerCase().indexOf(searchedText.toLowerCase(), searchFrom);
	}
	
	/**
	 * Adds the highlight, moves the caret to the end of the match and scrolls it into view. Offset
	 * errors are only printed.
	 */
	private void addHighlight(int ix, int toX){
		try {
			highlighter.addHighlight(ix, toX, painter);
			setCaretPosition(toX);
			scrollRectToVisible(modelToView(getCaretPosition()));
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Going forward, the search starts at the highlight's start when the highlight is no longer
	 * than the search text, otherwise at its end; going back, it starts at the start when the
	 * highlight is at least as long. Example: a highlight at 10–16 with "select" (6 chars) gives
	 * 10 both ways; with "selects" (7) it gives 10 forward and 16 back.
	 */
	private int updateSearchFromIndex(Highlighter.Highlight h, int searchTextLength, boolean back){
		boolean f = back ? (h.getEndOffset() - h.getStartOffset() >= searchTextLength) : (h.getEndOffset() - h.getStartOffset() <= searchTextLength);
		if(f){
			return (h.getStartOffset());
		}
		return (h.getEndOffset());
	}

	/**
	 * Steps the caret back one char, then uses lastIndexOf from searchFromIndex-1, so a match must
	 * begin before the current start. A wrap-around in updateNextIndex searches forward from 0, so
	 * it lands on the first match in the text.
	 */
	public void processSearchBack() {
		if(this.getCaretPosition()>0){
			setCaretPosition(getCaretPosition()-1);
		}
		String searchedText = parentPanel.getSqlConsoleToolbar().getSearchText();
		unselectText();
		if(!StringUtils.isNullOrEmtpyString(searchedText)){
			int searchFromIndex = getSearchFromIndex(searchedText, true);
			int ix = this.getText().toLowerCase().lastIndexOf(searchedText.toLowerCase(), searchFromIndex - 1);
			setHighlight(updateNextIndex(ix, searchFromIndex, searchedText), searchedText);
		}else{
			highlighter.removeAllHighlights();
		}
	}
	
	/**
	 * The caret is the start point unless exactly one highlight exists; that highlight then
	 * decides the start through updateSearchFromIndex.
	 */
	private int getSearchFromIndex(String searchText, boolean back){
		int searchFromIndex = this.getCaretPosition();
		if(highlighter.getHighlights().length==1){
			searchFromIndex = updateSearchFromIndex(highlighter.getHighlights()[0], searchText.length(), back); 
		}
		return searchFromIndex;
	}
	
	/**
	 * Starts from the end of the single current highlight, so the same match is not found again.
	 * Empty search text leaves highlights as they are.
	 */
	public void next() {
		String searchedText = parentPanel.getSqlConsoleToolbar().getSearchText();
		unselectText();
		int searchFromIndex = this.getCaretPosition();
		if(!StringUtils.isNullOrEmtpyString(searchedText)){
			if(highlighter.getHighlights().length==1){
				searchFromIndex = highlighter.getHighlights()[0].getEndOffset(); 
			}
			int ix = this.getSearchNextIndex(searchedText, searchFromIndex);
			setHighlight(updateNextIndex(ix, searchFromIndex, searchedText), searchedText);
		}
	}
	
	/**
	 * Runs a forward search from the point getSearchFromIndex picks; empty search text clears all
	 * highlights.
	 */
	public void processSearch() {
		String searchedText = parentPanel.getSqlConsoleToolbar().getSearchText();
		unselectText();
		if(!StringUtils.isNullOrEmtpyString(searchedText)){
			int searchFromIndex = getSearchFromIndex(searchedText, false);
			int ix = this.getSearchNextIndex(searchedText, searchFromIndex);
			setHighlight(updateNextIndex(ix, searchFromIndex, searchedText), searchedText);
		}else{
			highlighter.removeAllHighlights();
		}
	}
	
	/**
	 * Wraps once: when nothing is found and the search did not already start at 0, it logs a
	 * message, clears highlights, moves the caret to 0 and searches again from the start. If that
	 * search also fails, -1 is returned.
	 */
	private int updateNextIndex(int ix, int searchFromIndex, String searchedText){
		if(ix < 0 && searchFromIndex != 0 && !StringUtils.isNullOrEmtpyString(searchedText)){
			this.parentFrame.logMessage(Msg.getMessage("No matches.. ['###'] Searching from beginning.", searchedText));
			setCaretPosition(0);
			this.highlighter.removeAllHighlights();
			ix = getSearchNextIndex(searchedText, 0);
		}
		return ix;
	}
	
	/**
	 * Keeps at most one highlight, which getSearchFromIndex and next rely on by checking for a
	 * length of 1. With no match, it logs, clears and resets the caret to 0.
	 */
	private void setHighlight(int ix, String searchedText){
		if(ix>=0){
			highlighter.removeAllHighlights();
			addHighlight(ix, ix+searchedText.length());
		}else{
			this.parentFrame.logMessage(Msg.getMessage("No more matches.. ['###']", (searchedText!=null?searchedText:"")));
			this.highlighter.removeAllHighlights();
			setCaretPosition(0);
		}
	}
	
	
	
	
	/**
	 * Highlights every non-overlapping match by resuming after each match end; for example, "aa"
	 * in "aaaa" matches at 0 and 2, giving a count of 2. The caret ends after the last match. With
	 * several highlights, stepwise search falls back to starting from the caret.
	 */
	public void hAll(String searchedText){
		highlighter.removeAllHighlights();
		if(!StringUtils.isNullOrEmtpyString(searchedText)){
			int ix = getSearchNextIndex(searchedText, 0);
			if(ix>=0){
				while(ix >= 0){
					//highlight
					addHighlight(ix, ix+searchedText.length());
					
					ix = getSearchNextIndex(searchedText, ix+searchedText.length());
				}
				int s = highlighter.getHighlights()!=null?highlighter.getHighlights().length:0;
				this.parentFrame.logMessage(Msg.getMessage("Found: ### ['###']", s, searchedText));
			}else{
				this.parentFrame.logMessage(Msg.getMessage("No matches.. ['###']", searchedText));
			}
		}
		
	}

	/**
	 * Also clears the frame's search field, so the search text and the highlights stay in step.
	 */
	public void removeHighlights() {
		highlighter.removeAllHighlights();
		this.parentFrame.clearSearchSqlField();
	}
	
	public String getSelectedText2() {
		return this.getSelectedText();
	}


	/**
	 * A null text is ignored; the text is inserted at the caret.
	 */
	public void insertToCurrentPosition(String text){
		if(text != null){
			this.insert(text, this.getCaretPosition());
		}
	}
	
	/**
	 * Insert dabase name to current posisition
	 */
	public void appendDbName(){
		// Logs a message instead of inserting when no database is selected in the tree panel.
		String dbName = getParentFrame().getTreePanel().getCurrentDbName();
		if(dbName == null){
			parentFrame.logMessage("No database selected.");
			return;
		}
		this.insertToCurrentPosition(dbName);
	}
	
	/**
	 * Insert table name to curr position
	 */
	public void appendTbName(){
		String dbName = getParentFrame().getTreePanel().getCurrentDbName();
		String tbName = getParentFrame().getTreePanel().getCurrentTbName();
		if(dbName == null || tbName == null){
			parentFrame.logMessage("No database/table selected.");
			return;
		}
		// Msg.getMessage fills the ### placeholders in order with the database and table names.
		String x = Msg.getMessage("###.###", dbName, tbName);
		if(x != null){
			this.insertToCurrentPosition(x);
		}
	}
	
	public void appendSlQrText(){
		String dbName = getParentFrame().getTreePanel().getCurrentDbName();
		String tbName = getParentFrame().getTreePanel().getCurrentTbName();
		if(dbName == null || tbName == null){
			parentFrame.logMessage("No database/table selected.");
			return;
		}
		String s = Msg.getMessage("###.###", dbName, tbName);
		// SQLUtils builds the select statement around the qualified table name.
		s = SQLUtils.buildSelectSql(s);
		this.insertToCurrentPosition(s);
	}
	
	public void appendSlAllC(){
		// Only the table name is required; the column list comes from the frame's current table.
		String tbName = getParentFrame().getTreePanel().getCurrentTbName();
		if(tbName == null){
			parentFrame.logMessage("No table selected.");
			return;
		}
		List<String> colTbName = getParentFrame().getColNamesOfCurrentTable();
		this.insertToCurrentPosition(SQLUtils.builtSelectSql(tbName, colTbName));
	}
	
	/**
	 * Empty or null text is ignored; a newline goes first so the new text starts on its own line.
	 */
	public void insertToEnd(String st){
		if(!StringUtils.isNullOrEmtpyString(st)){
			this.appendNewLine();
			this.append(st);
		}
	}
	
	public MainJFrame getParentFrame() {
		return parentFrame;
	}

	/**
	 * Rebuilds the font only when the settings size differs; it keeps the family and sets the
	 * style to plain.
	 */
	public final void resetFontSize(){
		int fontSizeAsInt = super.getFont().getSize();
		int currentSettingsFontSize = this.parentFrame.getApplicationSettings().getAreaFontSize();
		if(fontSizeAsInt != currentSettingsFontSize){
			//font size diff, update
			super.setFont(new Font(super.getFont().getFamily(), Font.PLAIN, currentSettingsFontSize));
		}
	}
	
	/**
	 * returns value filled to params
	 * @param selectedText
	 * @return
	 */
	private String fillParamsInSqlQuery(String selectedText) throws GarvoRoException{
		if(StringUtils.isNullOrEmtpyString(selectedText)){
			return null;
		}
		
		int ix0 = -1;
		int ix = -1;
		String remaining = String.valueOf(selectedText);// not-null because of test
		String paramName = null;
		String userData = null;
		StringBuilder sb = new StringBuilder();
		
		// one named parameter, [A] replace with 'userA', repeat to last param
		while((ix0 = remaining.indexOf('['))!=-1){
			ix = remaining.indexOf(']');
			if(ix == -1 || ix < ix0 ){
				throw new GarvoRoException("Parameter syntax error.");
			}
			paramName = remaining.substring(ix0, ix+1);
			userData = JOptionPane.showInputDialog(this.parentFrame, paramName, "Fill parameter", JOptionPane.QUESTION_MESSAGE);
			if(userData == null || "".equals(userData)){
				return null;
			}
			
        	sb.append(remaining.substring(0, ix0));
        	remaining = remaining.substring(ix+1);
        	sb.append(userData);
		}
		if(remaining.length() > 0){
			sb.append(remaining);
		}

		return sb.toString(); 
	}
	
	/**
	 * Appends the mark's text on a new line and selects exactly that text, so executeQuery runs it
	 * rather than the whole area; it runs only when the executeMark setting is on.
	 */
	public void afterSelectingSqlMarkItem(String sqlText){
		append("\n");
		if(!this.hasFocus()){
			this.requestFocus();
		}
		// Taken after the newline is appended, so the selection covers only the mark's text.
		int startIndex = getText().length();
		append(sqlText);
		select(startIndex, getText().length());
		if(getParentFrame().getApplicationSettings().executeMark()){
			executeQuery();
		}
	}
	
	/**
	 * Clears search highlights before appending the newline.
	 */
	public void appendNewLine(){
		this.highlighter.removeAllHighlights();
		this.append("\n");
		repaint();
		revalidate();
	}
	

	/**
	 * Returns the document text from offset 0 up to x, with x clamped to the document length; a
	 * negative x gives null. This prefix is the input for the suggestion logic.
	 */
	protected String getText(int x){
		String textPropmt = null;
		
		if(x<0){
			return null;
		}
		try {
			int l = x;
			if(l>getDocument().getLength()){
				l = getDocument().getLength();
			}
			textPropmt = getDocument().getText(0, l);
		} catch (BadLocationException e) {
			getParentFrame().handleException(e);
		}
		return textPropmt;
	}
	
	/**
	 * Computes the screen position of the suggestion window. It starts from a copy of the caret's
	 * magic position, or from the view rectangle at x when there is none. It then moves down one
	 * line and right by the width of the char at x plus 2, and finally adds the component's screen
	 * origin. It returns null when the char at x cannot be read.
	 */
	protected Point getCurrentPoint(int x){
		Point pt;
		pt = getCaret().getMagicCaretPosition()!=null?(Point) getCaret().getMagicCaretPosition().clone():null; 
	    if(pt == null){
	    	try {
	    		Rectangle r = getUI().modelToView(this, x);
				pt = new Point(r.x, r.y);
			} catch (BadLocationException e) {
				pt = new Point();
			}
	    }
	    Rectangle r = null;
	    try {
	    	r = modelToView(x);
            if (r != null) {
            	pt.y += r.height;
            	FontMetrics fm = getFontMetrics(getFont());
                int txh = fm.getHeight();
                int ltxh = fm.stringWidth(getDocument().getText(x, 1));
                Dimension dmm = new Dimension(ltxh + 2, txh + 2);
                pt.x += dmm.getWidth();
            }
        }catch(BadLocationException e){
        	e.printStackTrace();
            return null;
        }
	    Point po = this.getLocationOnScreen();
        pt.x += po.x;
        pt.y += po.y;
        return pt;
	}
	
	/**
	 * opening suggestion window
	 * @param point
	 * @param force
	 */
	protected void createAndShowSuggestionWindow(Point point, boolean force){
		try {
			Map suggestions = getAcProvider().getSuggestionsAsMap(suggestionInput, parentFrame.getCurrentConnection());
			
			if( suggestions.size()>0 && !suggestions.keySet().isEmpty()){
				if (suggestionWindow != null) suggestionWindow.dispose();
				suggestionWindow = new ACSuggestionWindow(this, suggestions, point);
	            suggestionWindow.setVisible(true);
	            suggestionWindow.requestFocusInWindow();
			}else{
				if (suggestionWindow != null) suggestionWindow.dispose();
			}
		} catch (GarvoRoException e) {
			getParentFrame().handleException("SQLConsole", e);
		}
	}
	
	/**
	 * prepares text 
	 * @param st
	 * @return
	 */
	private String prepareSuggestionBefore(String st){
		StringBuilder sb = new StringBuilder(st);
		sb.append(" ");
		return sb.toString();
	}

	/**
	 * Removes the char before the caret and refreshes a visible suggestion window
	 */
	public void removeLastChar(KeyEvent keyEvent){
		// The char is removed straight from the document. Suggestions are refreshed for the new
		// position only if the window was already visible; at position 0 the window is just
		// closed.
		int xPos = getCaretPosition()-1;
		if(xPos >= 0){
			try {
				getDocument().remove(xPos, 1);
			} catch (BadLocationException e) {
				getParentFrame().handleException(e);
			}
			if(suggestionWindow != null && suggestionWindow.isVisible()){
				Point p = getCurrentPoint(xPos);
				suggestionInput = new ACSuggestionInput(getText(xPos), xPos);			
				createAndShowSuggestionWindow(p, false);
			}
		}else{
			if (suggestionWindow != null) suggestionWindow.dispose();
		}
	}
	
	/**
	 * returns true, if all rules for suggestions are done
	 * @return
	 */
	private boolean canShowSuggestions(ACSuggestionInput suggestionInput){
		// Example: with MIN_INS 3, "sel" opens the window. "se" keeps it only while it is already
		// visible, and a zero-length word never qualifies.
		return suggestionInput.getWord() != null && 
					(suggestionInput.getWordLength() >= MIN_INS ||
						(suggestionWindow != null && suggestionWindow.isVisible() && suggestionInput.getWordLength()!= 0) );
	}
	
	/**
	 * Shows suggestions for the word before the caret, or closes the suggestion window
	 */
	public void checkAndShowSuggestions(){
		int xPos = getCaretPosition();
		// suggestionInput is rebuilt from the whole text before the caret on every key, so it
		// always matches the current caret.
		suggestionInput = new ACSuggestionInput(getText(xPos), xPos);

        if(canShowSuggestions(suggestionInput)){
        	Point p = getCurrentPoint(xPos);
			createAndShowSuggestionWindow(p, false);
        }else{
        	if (suggestionWindow != null) suggestionWindow.dispose();
        }
        this.revalidate();
	}
	
	/**
	 * Replaces the currently edited word with the selected suggestion, invoked by suggestionWindow
	 */
	@Override
	public void suggestionItemAction(String se){
		// Replaces the word range stored when suggestions were computed. For example, "sel" at 0–3
		// with "select" chosen becomes "select ", after which the window closes.
		int startPoint = suggestionInput.getWordStartIndex();
		int endPoint = suggestionInput.getWordEndIndex();
		se = prepareSuggestionBefore(se);
        replaceRange(se, startPoint, endPoint);
		if(suggestionWindow.isVisible()){
    		suggestionWindow.dispose();
    	}
	}

	@Override
	public void showSuggestionsAsPopup(){
		int xPos = getCaretPosition();
		suggestionInput = new ACSuggestionInput(getText(xPos), xPos);
		createAndShowSuggestionWindow(getCurrentPoint(xPos), true);
	}

	/** setters / getters */	
	public IACItemProvider getAcProvider() {
		return acProvider;
	}

	public void setAcProvider(IACItemProvider acProvider) {
		this.acProvider = acProvider;
	}


	/**
	 * The dialog is seeded with the selection, or with the caret line when nothing is selected.
	 */
	public void showSQLMark() {
		try{
			AddSqlmarksDialog ag = new AddSqlmarksDialog(getParentFrame(),getSelectedSqlQuery());
			ag.setVisible(true);
		}catch(GarvoRoException e){
			getParentFrame().handleException(e);
		}
	}
	
	public void selectNext() {
		// Arrow-key navigation is passed on only while the window is visible.
		if(suggestionWindow != null && suggestionWindow.isVisible()){
			suggestionWindow.selectNext();
		}
	}

	public void selectPrevious() {
		if(suggestionWindow != null && suggestionWindow.isVisible()){
			suggestionWindow.selectPrevious();
		}
	}
	
	/**
	 * Length of the underlying document in chars.
	 */
	public int getLength(){
		return this.getDocument().getLength();
	}
	
}
