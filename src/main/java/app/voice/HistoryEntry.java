/*
 * Serializable history item for a call or message. The constructor sets the kind, name, number and
 * timestamp, leaves text empty, sets duration and lastUsed to zero, and marks the item unread.
 */
package app.voice;

import java.io.Serializable;

public class HistoryEntry implements Serializable {
    public int kind;
    public String name;
    public String number;
    public String text;
    public long timestamp;
    public long duration;
    public long lastUsed;
    public boolean isRead;
    
    public HistoryEntry(int kind, String name, String number, long timestamp) {
		this.kind = kind;
		this.timestamp = timestamp;
		this.name = name;
		this.number = number;
		this.text = "";
		this.duration = 0;
		this.lastUsed = 0;
		this.isRead = false;
	} 
}
