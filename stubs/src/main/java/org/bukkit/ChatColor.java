// Stand-in for Bukkit's ChatColor: the colour code character and the colours that are used.
package org.bukkit;

public enum ChatColor {
    BLUE('9');

    public static final char COLOR_CHAR = '\u00A7';
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "" + COLOR_CHAR + code;
    }
}
