package garvoro.cmd.is;

import java.util.Map;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.ConnectionObject;

/**
 * Provides autocomplete suggestions (shown text -> inserted text)
 */
public interface IACItemProvider {
	Map<String, String> getSuggestionsAsMap(ACSuggestionInput input, ConnectionObject co) throws GarvoRoException;
}
