/*
 * Registers keyboard actions on a SqlJTextArea by putting a key-to-id entry in the area's InputMap
 * and an id-to-action entry in its ActionMap. The append methods each pass an action and a fixed
 * id through addToMap, which parses the key string, records the KeyStroke in the caller's list and
 * binds it. One shared instance is handed out by getInstance.
 */
package garvoro.ui.sqlarea.action;

import java.util.List;

import javax.swing.Action;
import javax.swing.KeyStroke;

import garvoro.ui.sqlarea.SqlJTextArea;

import sk.ralrevik.utils.StringUtils;

/**
 * Binds the SQL console's actions to their keys (InputMap/ActionMap of the area)
 */
public final class ActionFactorySqlJTextArea {
	private static final ActionFactorySqlJTextArea INSTANCE = new ActionFactorySqlJTextArea();

	private ActionFactorySqlJTextArea() {
	}

	public static ActionFactorySqlJTextArea getInstance() {
		return INSTANCE;
	}

	/**
	 * Both maps are needed: the InputMap turns the key into the id and the ActionMap turns the id
	 * into the action. Reusing an id replaces the earlier action for every key mapped to that id.
	 */
	public void addActionToArea(SqlJTextArea area, KeyStroke key, String actionId, Action action) {
		area.getInputMap().put(key, actionId);
		area.getActionMap().put(actionId, action);
	}

	public void addAppendTbNameActionToMap(SqlJTextArea area, List<KeyStroke> kbs, String text, String key) {
		// The same key string is the action's short description, and AreaAbstractAction also
		// derives its accelerator from it, so the accelerator shown matches the binding.
		addToMap(area, kbs, "insTbNm", key, new AreaAbstractAction(area, text, key, null) {
			protected void executeAction() {
				textArea.appendTbName();
			}
		});
	}

	public void addAppendDbNameActionToMap(SqlJTextArea area, List<KeyStroke> kbs, String text, String key) {
		addToMap(area, kbs, "insDbNm", key, new AreaAbstractAction(area, text, key, null) {
			protected void executeAction() {
				textArea.appendDbName();
			}
		});
	}

	public void addAppendSlAllTextActionToMap(SqlJTextArea area, List<KeyStroke> kbs, String text, String key) {
		addToMap(area, kbs, "insSlAll", key, new AppendSlAllText(area, text, key, null));
	}

	public void addAppendSqlQrText(SqlJTextArea area, List<KeyStroke> kbs, String text, String key) {
		addToMap(area, kbs, "insSlQr", key, new AreaAbstractAction(area, text, key, null) {
			protected void executeAction() {
				textArea.appendSlQrText();
			}
		});
	}

	/** binds the action to the key (skipped without a key) and lists the key for the "Insert" popup menu */
	private void addToMap(SqlJTextArea area, List<KeyStroke> kbs, String actionId, String key, Action action) {
		// When StringUtils.isNullOrEmtpyString reports the key, nothing is bound and kbs stays
		// unchanged.
		if (!StringUtils.isNullOrEmtpyString(key)) {
			KeyStroke ks = KeyStroke.getKeyStroke(key);
			kbs.add(ks);
			addActionToArea(area, ks, actionId, action);
		}
	}
}
