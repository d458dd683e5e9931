// Stand-in for the host (Brigadier): a cursor over a command line, read word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    /** Reads up to the next space or the end of the line. */
    public String readUnquotedString() {
        int start = cursor;
        // Stops only at a space; in Brigadier an unquoted string also ends at any character other
        // than a digit, letter, '_', '-', '.' or '+'.
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        String token = readUnquotedString();
        if (token.isEmpty()) {
            throw new CommandSyntaxException("Expected integer");
        }
        try {
            return Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + token + "'");
        }
    }

    public float readFloat() throws CommandSyntaxException {
        String token = readUnquotedString();
        if (token.isEmpty()) {
            throw new CommandSyntaxException("Expected float");
        }
        if (!token.matches("-?([0-9]+\\.?[0-9]*|\\.[0-9]+)")) {
            throw new CommandSyntaxException("Invalid float '" + token + "'");
        }
        return Float.parseFloat(token);
    }
}
