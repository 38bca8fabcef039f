/*
 * Callback for newly added history entries; this base version does nothing.
 */
package app.voice;

public class HistoryListener {

	public void onEntryAdded(HistoryEntry entry)
	{
		
	}
}
