/*
 * Base toolbar for the main frame that gives subclass handlers the parent frame with its concrete
 * type.
 */
package garvoro.ui.toolbar;

import java.awt.event.ActionListener;

import garvoro.ui.frame.MainJFrame;

/**
 * Abstract toolbar related to main frame
 *
 */
public class FrameToolbar extends AbstractToolbar implements ActionListener {

	/** constructor */
	public FrameToolbar(MainJFrame mainJFrame) {
		super(mainJFrame);
	}

	public MainJFrame getParentFrame() {
		// The cast holds because the constructor accepts only a MainJFrame.
		return (MainJFrame) this.parentFrame;
	}
}
