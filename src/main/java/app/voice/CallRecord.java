/*
 * Plain holder for one call's kind, party, text and its start, duration and end times.
 */
package app.voice;

public class CallRecord {
	
	int kind;
	String number;
	String name;
	String text;
	long startTime;
	long durationSeconds;
	long endTime;
	
}
