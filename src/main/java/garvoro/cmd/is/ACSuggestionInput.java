package garvoro.cmd.is;

/**
 * The word before the caret, which suggestions complete
 */
public class ACSuggestionInput {
	private String word = null;
	private int wordStartIndex;
	private int wordEndIndex;

	/**
	 * @param textBeforeCaret text from the start of the document to the caret (may be null)
	 * @param caretPosition caret position
	 */
	public ACSuggestionInput(String textBeforeCaret, int caretPosition) {
		wordStartIndex = caretPosition;
		wordEndIndex = caretPosition;
		if (textBeforeCaret != null) {
			int i = textBeforeCaret.length();
			while (i > 0 && (Character.isLetterOrDigit(textBeforeCaret.charAt(i - 1)) || textBeforeCaret.charAt(i - 1) == '_')) {
				i--;
			}
			word = textBeforeCaret.substring(i);
			wordStartIndex = caretPosition - word.length();
		}
	}

	public String getWord() {
		return word;
	}

	public int getWordLength() {
		return word == null ? 0 : word.length();
	}

	public int getWordStartIndex() {
		return wordStartIndex;
	}

	public int getWordEndIndex() {
		return wordEndIndex;
	}
}
