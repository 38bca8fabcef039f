package app.voice;

import java.util.NoSuchElementException;
import java.util.Vector;

/*
 * Utility class for tokenizing a string into tokens. A token is a double
 * quoted string (with backslash escapes), the equal symbol (ie. =), or a run
 * of other characters delimited by whitespace or the equal symbol.
 */

class Tokenizer {

    private Vector pushedBack;
    private int position;
    private String source;
    private int length;

    /**
     * Constructs a tokenizer for the specified string.
     */
    public Tokenizer(String input) {
        pushedBack = new Vector();
        position = 0;
        source = input;
        // A null input throws NullPointerException here.
        length = source.length();
    }
    

    /**
     * Skipping Whitespace
     */
    private void skipWhitespace() {
        while ((position < length) &&
                Character.isWhitespace(source.charAt(position))) {
            position++;
        }
    }


    /**
     * Returns whether another token is available.
     */
    public boolean hasMoreTokens() {
        // Pushed-back tokens come out before any new text is read, the most recent one first.
        if (pushedBack.size() > 0) {
            return true;
        }

        // This moves position forward, so it changes state even when it returns true.
        skipWhitespace();

        return position < length;
    }


    /**
     * Returns a token or fail otherwise.
     */
    public String nextToken() {
        int size = pushedBack.size();

        if (size > 0) {
            String prev = (String)pushedBack.elementAt(size - 1);

            pushedBack.removeElementAt(size - 1);

            return prev;
        }

        // Skip White space
        skipWhitespace();

        // No Token
        if (position >= length) {
            // Callers should check hasMoreTokens first; an empty or all-whitespace input throws on
            // the first call.
            throw new NoSuchElementException();
        }

        int current = position;
        char k = source.charAt(current);

        // Open Quote String
        if (k == '"') {
            boolean modified = false;

            position++;

            while (position < length) {
                char c = source.charAt(position++);

                // Next Char is a Quoted Chars
                if (c == '\\') {
                    // A backslash also skips the next char, so an escaped quote does not end the
                    // string.
                    position++;
                    modified = true;
                }
                // End Quoted String
                else if (c == '\"') {
                    // The backslash is removed only when one was seen; otherwise the substring is
                    // returned as it is.
                    return modified ? getStringWithoutBackslash(current + 1,
                            position - 1) : source.substring(current + 1,
                            position - 1);
                }
            }

            // Missing ending Quote token
        }
        // Simple Token
        else if ("=".indexOf(k) >= 0) {
            // "=" is a token on its own, so "a=b" gives three tokens: a, = and b.
            position++;
        }
        // Word Token
        else {
            // Read until an equal symbol or a whitespace char starts the
            // next token.
            while ((position < length) &&
                    ("=".indexOf(source.charAt(position)) < 0) &&
                    !Character.isWhitespace(source.charAt(position))) {
                position++;
            }
        }

        // Standard Token
        return source.substring(current, Math.min(position, length));
    }


    /**
     * Returns the source text between start and end with each backslash
     * escape replaced by the char it escapes.
     */
    private String getStringWithoutBackslash(int start, int end) {
        StringBuffer buffer = new StringBuffer();

        for (int i = start; i < end; i++) {
            char c = source.charAt(i);

            if (c == '\\') {
                c = source.charAt(++i);
            }
            buffer.append(c);
        }

        return buffer.toString();
    }
}
