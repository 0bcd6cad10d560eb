/*
 * Builds toolbar buttons from the parent frame's properties and sends their clicks, by name, to
 * methods of the concrete subclass. createButtons reads a semicolon-separated list under a key.
 * For each item it resolves the property at key plus item, parses it into an ActionSetting and
 * creates a button, and it records the button's action command in the actions map against a
 * handler method name. actionPerformed later looks up that name and calls the public method of
 * that name, taking an ActionEvent, on the runtime class, after calling beforeAction. Handler
 * methods in subclasses must therefore be public and named exactly as in the properties.
 */
package garvoro.ui.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import garvoro.ui.frame.AbstractJFrame;
import garvoro.utils.GarvoRoUtil;

import sk.ralrevik.utils.StringUtils;

/**
 * Abstract toolbar
 *
 */
public abstract class AbstractToolbar extends JToolBar implements ActionListener {
	/** actions */
	protected Map<String, String> actions = null;
	/** parent frame */
	protected AbstractJFrame parentFrame = null;

	/** constructor */
	public AbstractToolbar(AbstractJFrame parentFrame) {
		super();
		this.parentFrame = parentFrame;
		setFloatable(false);
		setRollover(true);
		setOpaque(true);
		// Maps each action command to its handler method name; a later button with the same
		// command replaces the earlier entry.
		actions = new HashMap<String, String>();
		setOrientation(HORIZONTAL);
	}

	/** creates buttons */
	protected void createButtons(String str) {
		// The value is a list such as refresh;separator;commit, and a null or empty value adds
		// nothing. Each item other than separator is looked up as key, a dot and the item, so key
		// a.B with item refresh reads property a.B.refresh.
		String prop = parentFrame.getProperties().getProperty(str);
		if (!StringUtils.isNullOrEmtpyString(prop)) {
			StringTokenizer st = new StringTokenizer(prop, ";");
			String tk;
			for (; st.hasMoreElements();) {
				tk = st.nextToken();
				if ("separator".equals(tk)) {
					addSeparator();
					continue;
				}
				final AbstractButton button = createButton(new StringBuilder(str).append('.').append(tk).toString());
				// The base createButton returns null when the property cannot be resolved, and
				// such items are skipped.
				if (button != null) {
					add(button);
				}
			}
		}
	}

	/** parses property */
	private ActionSetting parseProp(final String prop) {
		// At least three tokens, name;command;method, are required, or nextToken throws
		// NoSuchElementException. The optional tokens follow in order: tooltip, icon resource, a
		// second tooltip that replaces the first, and ENTER. For example, Run;run;run;Runs
		// query;run.png gives the tooltip Runs query and an icon.
		StringTokenizer st = new StringTokenizer(prop, ";");
		String name = st.nextToken();
		String actCmnd = st.nextToken();
		String methName = st.nextToken();
		String tooltip = null;

		Integer keyEvent = null;
		if (st.hasMoreTokens()) {
			tooltip = st.nextToken();
		}

		ImageIcon ii = null;
		if (st.hasMoreElements()) {
			ii = GarvoRoUtil.createIcon(st.nextToken());
		}

		if (st.hasMoreTokens()) {
			tooltip = st.nextToken();
		}

		boolean defButt = false;
		if (st.hasMoreElements()) {
			final String e = st.nextToken();
			// ENTER records VK_ENTER as the key event and also marks the button as default; any
			// other value in this slot leaves both unset.
			if ("ENTER".equals(e)) {
				keyEvent = KeyEvent.VK_ENTER;
				defButt = true;
			}
		}

		ActionSetting as = new ActionSetting(name, actCmnd, methName, tooltip, ii, keyEvent);
		as.setDefaultButton(defButt);
		return as;
	}

	/**
	 * Creates toggle button
	 *
	 * @param str
	 *            key string
	 * @return toggle button
	 */
	protected JToggleButton createToggleButton(String str) {
		// The key is resolved through $ references first; an unresolved key returns null and
		// registers nothing.
		str = resolveProperty(str);
		JToggleButton tb = null;
		if (str != null) {
			ActionSetting a = parseProp(str);
			// An icon, when present, replaces the text label; the name then still serves as the
			// tooltip fallback.
			if (a.icon != null) {
				tb = new JToggleButton(a.icon);
			} else {
				tb = new JToggleButton(a.name);
			}
			updateButton(tb, a);
			tb.setToolTipText(a.tooltip == null ? a.name : a.tooltip);
			if (a.keyEvent != null) {
				tb.setMnemonic(KeyEvent.VK_ENTER);
			}
			// Registering the command is what lets actionPerformed dispatch this button's clicks.
			actions.put(a.actCmnd, a.methName);
		}
		return tb;
	}

	/**
	 * Updates abstract button
	 *
	 * @param button
	 *            abstract button
	 * @param actionSetting
	 *            action setting
	 * @return abstract button updated
	 */
	private AbstractButton updateButton(AbstractButton button, ActionSetting actionSetting) {
		// Every button shares this toolbar as its listener, so the action command alone decides
		// which handler runs.
		button.setActionCommand(actionSetting.actCmnd);
		button.addActionListener(this);
		return button;
	}

	/**
	 * Creates abstract button
	 *
	 * @param str
	 * @return abstract button
	 */
	protected AbstractButton createButton(String str) {
		// Same as createToggleButton, except that a button marked ENTER also becomes its window's
		// default button.
		str = resolveProperty(str);
		JButton jb = null;
		if (str != null) {
			ActionSetting a = parseProp(str);
			if (a.icon != null) {
				jb = new JButton(a.icon);
			} else {
				jb = new JButton(a.name);
			}
			updateButton(jb, a);
			jb.setToolTipText(a.tooltip == null ? a.name : a.tooltip);
			if (a.keyEvent != null) {
				jb.setMnemonic(KeyEvent.VK_ENTER);
			}
			if (a.defaultButton) {
				// the button has a root pane once it is added to a window
				jb.addHierarchyListener(new HierarchyListener() {
					// This fires on every hierarchy change, and it sets the default button again
					// each time a root pane is present.
					public void hierarchyChanged(HierarchyEvent e) {
						JButton button = (JButton) e.getComponent();
						if (button.getRootPane() != null) {
							button.getRootPane().setDefaultButton(button);
						}
					}
				});
			}
			actions.put(a.actCmnd, a.methName);
		}
		return jb;
	}

	/**
	 * Resolves property
	 *
	 * @param str
	 * @return String
	 */
	public String resolveProperty(final String str) {
		// A value starting with $ names another property, so x=$y together with y=Run;run;run
		// resolves x to Run;run;run. Only a missing first lookup returns null here.
		String pName = parentFrame.getProperty(str);
		if (pName == null) {
			return null;
		}
		while (pName.startsWith("$")) {
			pName = parentFrame.getProperty(pName.substring(1));
		}
		return pName;
	}

	/** performs before action */
	protected void beforeAction() {

	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Commands not in the actions map are ignored. getMethod finds only public methods,
		// inherited ones included.
		String name = evt.getActionCommand();
		if (actions.containsKey(name)) {
			name = actions.get(name);
			if (name != null) {
				try {
					Method m = getClass().getMethod(name, new Class[] { ActionEvent.class });
					if (m != null) {
						// beforeAction runs only once the handler has been found, just before it
						// is invoked.
						beforeAction();
						m.invoke(this, new Object[] { evt });
					}
				} catch (NoSuchMethodException e) {
					// A missing or inaccessible handler is reported by message only.
					parentFrame.handleException(e.getMessage());
				} catch (InvocationTargetException e) {
					// An exception thrown inside the handler arrives wrapped, and it is passed on
					// whole.
					parentFrame.handleException(e);
				} catch (IllegalAccessException e) {
					parentFrame.handleException(e.getMessage());
				}
			}
		}
	}

	/**
	 * Parsed form of one button property; only parseProp builds it, and the enclosing toolbar
	 * reads its fields directly.
	 */
	final class ActionSetting {
		/** button name */
		private String name = null;
		/** action command */
		private String actCmnd = null;
		/** method name */
		private String methName = null;
		/** tooltip */
		private String tooltip = null;
		/** icon */
		private Icon icon = null;
		/** key event */
		private Integer keyEvent = null;
		/** default button */
		private boolean defaultButton = false;

		/**
		 * @param name
		 *            button name
		 * @param actCmnd
		 *            action command
		 * @param methName
		 *            method name
		 * @param tooltip
		 *            tooltip
		 * @param icon
		 *            icon
		 * @param keyEvent
		 *            key event
		 */
		private ActionSetting(final String name, final String actCmnd, final String methName, final String tooltip,
				final Icon icon, final Integer keyEvent) {
			super();
			this.name = name;
			this.actCmnd = actCmnd;
			this.methName = methName;
			this.tooltip = tooltip;
			this.icon = icon;
			this.keyEvent = keyEvent;
		}

		/** sets if is default button */
		void setDefaultButton(boolean defaultButton) {
			this.defaultButton = defaultButton;
		}
	}
}
