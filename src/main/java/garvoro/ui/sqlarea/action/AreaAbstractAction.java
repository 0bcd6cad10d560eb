/*
 * Base for console actions: it stores the SqlJTextArea and routes actionPerformed to the
 * subclass's executeAction, ignoring the event itself.
 */
package garvoro.ui.sqlarea.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

import garvoro.ui.sqlarea.SqlJTextArea;

/**
 * Action on the SQL console; shortDescription is its KeyStroke string
 */
public abstract class AreaAbstractAction extends AbstractAction {
	protected SqlJTextArea textArea;

	public AreaAbstractAction(SqlJTextArea component, String text, String shortDescription, Icon icon) {
		super(text, icon);
		textArea = component;
		putValue(SHORT_DESCRIPTION, shortDescription);
		// KeyStroke.getKeyStroke yields null for a null or malformed string, which leaves the
		// action without an accelerator.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(shortDescription));
	}

	public void actionPerformed(ActionEvent e) {
		executeAction();
	}

	protected abstract void executeAction();
}
