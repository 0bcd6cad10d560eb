package garvoro.cmd.is;

/**
 * Text area offering autocomplete suggestions
 */
public interface IACTextArea {
	void showSuggestionsAsPopup();

	void suggestionItemAction(String item);
}
