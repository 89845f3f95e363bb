/*
 * Parses /Res.ini into up to 50 entries, each with a name, a category and three integer stats, one
 * entry per line. formatEntry joins a stored entry back into the same star-separated line form. A
 * name already present is counted against its entry rather than added again.
 */
package gamedata;

import app.util.ResourceReader;
import app.util.StringSplitter;

import java.io.IOException;

public final class ResourceIndex
{
    private ResourceReader reader;
    private String[][] entries;
    private int[][] entryStats;
    private int entryCount;

    public ResourceIndex()
    {
        this.entries = new String[50][3];
        this.entryStats = new int[50][4];
        this.entryCount = 0;
        this.reader = new ResourceReader();
    }

    /**
     * If the name is identical by reference to a stored one, that entry's column 0 is incremented
     * (it starts at 0) and nothing is added; otherwise a new row is appended. The third argument
     * is not stored.
     */
    private void addEntry(final String name, final String category, final int dummy, final int stat1, final int stat2, final int stat3) {
        int count = 0;
        for (int i = 0; i < this.entryCount; ++i) {
            if (name == this.entries[i][0]) {
                ++this.entryStats[i][0];
                ++count;
            }
        }
        if (count == 0) {
            this.entries[this.entryCount][0] = name;
            this.entries[this.entryCount][1] = category;
            this.entryStats[this.entryCount][0] = 0;
            this.entryStats[this.entryCount][1] = stat1;
            this.entryStats[this.entryCount][2] = stat2;
            this.entryStats[this.entryCount][3] = stat3;
            ++this.entryCount;
        }
    }

    /**
     * Example: an entry with name a, category b and stats 3, 4, 5 yields "a*b*3*4*5"; the
     * duplicate counter in column 0 is left out.
     */
    public final String formatEntry(int index) {
        return new StringBuffer().append(this.entries[index][0]).append("*").append(this.entries[index][1]).append("*").append(this.entryStats[index][1]).append("*").append(this.entryStats[index][2]).append("*").append(this.entryStats[index][3]).toString();
    }

    public final void load() {
        String raw = "";
        try {
            // A read failure falls back to an empty string instead of propagating.
            raw = this.reader.readResource("/Res.ini");
        } catch (IOException e) {
            raw = "";
        }
        final String[] lines = StringSplitter.split(raw, "\r\n");
        for (int i = 0; i < lines.length; ++i) {
            // Each line: name*category*stat1*stat2*stat3
            final String[] fields = StringSplitter.split(lines[i], "*");
            // Non-numeric stats throw NumberFormatException, which is not caught here and so
            // reaches the GameState constructor.
            final int stat1 = Integer.parseInt(fields[2]);
            final int stat2 = Integer.parseInt(fields[3]);
            final int stat3 = Integer.parseInt(fields[4]);
            // Strip a leading byte order mark from the name
            if (fields[0].charAt(0) == '\ufeff') {
                this.addEntry(fields[0].substring(1, fields[0].length()), fields[1], 0, stat1, stat2, stat3);
            }
            else {
                this.addEntry(fields[0], fields[1], 0, stat1, stat2, stat3);
            }
        }
    }
}
