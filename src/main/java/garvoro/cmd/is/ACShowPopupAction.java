/*
 * Swing action whose only effect is to ask its text area to show the suggestion popup; the given
 * name becomes the action's label.
 */
package garvoro.cmd.is;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the suggestion popup of the text area
 */
public class ACShowPopupAction extends AbstractAction {
	private final IACTextArea textArea;

	public ACShowPopupAction(IACTextArea textArea, String name) {
		super(name);
		this.textArea = textArea;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		textArea.showSuggestionsAsPopup();
	}
}
