/*
 * Reads a resource as UTF-8 text and treats it as an INI-style file of bracketed sections holding
 * key=value lines. lookupValue first collects every section name, then for the first one equal to
 * mainTag collects that section's key names, and finally cuts out the value of subTag. Line
 * parsing depends on '\r' characters, so lines are expected to end in "\r\n". The decoded text and
 * the last result are kept in the config and value fields.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ConfigReader {
    private String value;
    private String config = null;

    private static String loadUtf8Content(InputStream in) throws IOException {
        // 读取文件并以 UTF-8 解码其内容
        int numRead = 0;
        String buf;

        try {
        	ByteArrayOutputStream out = new ByteArrayOutputStream();
            while ((numRead = in.read()) != -1) {
                out.write(numRead);
            }
            buf = new String(out.toByteArray(), "UTF-8");
            return buf;

        } finally {
            in.close();
        }
    }

    /**
     * Returns null when the section or key is absent. A missing resource throws IOException
     * instead.
     */
    public final String lookupValue(final String filename, final String mainTag, final String subTag) throws IOException {

        InputStream in = null;
        String buf;
        Vector<String> sections = new Vector<String>();
        Vector<String> keys = new Vector<String>();
        int tagIndex = 0;

        // 列出所有的标签
        int markerIndex = 0;
        int eolIndex = 0;
        int keyNameIndex = 0;
        int delimIndex = 0;
        int keyValueIndex = 0;

        String keyName = null;
        String keyValue = null;
        String endTag = null;
        String trimmedConfig = null;
        String section = null;

        //读取文件
        in = getClass().getResourceAsStream(filename);

        if(in==null){
        	throw new IOException("No Find File "+filename + " " + mainTag + " "+subTag  );
        }

        this.config = loadUtf8Content(in);
        this.value = null;

        trimmedConfig = this.config;

        //列出
        while (true) {
            // Each pass takes the text between the first '[' and the first ']', then drops
            // everything through that ']'.
            markerIndex = trimmedConfig.indexOf("[");
            if (markerIndex == -1) {
                break;
            }

            eolIndex = trimmedConfig.indexOf("]");
            if (eolIndex == -1) {
                break;
            }

            sections.addElement(trimmedConfig.substring(markerIndex + 1, eolIndex));
            trimmedConfig = trimmedConfig.substring(eolIndex + 1);
        }

        for (int i = 0; i < sections.size(); i++) {
            section = sections.elementAt(i);
            if (section.equals(mainTag)) {
                // Skips "[" + mainTag + "]" plus one more character. For "[a]\r\nk=v\r\n[b]" this
                // leaves buf = "\nk=v\r\n[b]".
                buf = this.config.substring(this.config.indexOf("[" + mainTag + "]") + mainTag.length() + 3);

                endTag = "[";
                // Appending "[" means the last section runs to the end of buf, so tagIndex is
                // never -1.
                tagIndex = (buf + endTag).indexOf(endTag);
                if (tagIndex == -1) {
                    break;
                } else {
                    // Also drops the character just before the next '['. In the example this gives
                    // "\nk=v\r".
                    trimmedConfig = buf.substring(0, tagIndex - 1);

                    while (true) {
                        // A key runs from just after the first '\n' to the first '='. The loop
                        // then skips past the first '\r'. In the example that yields key "k",
                        // after which no '\n' remains.
                        markerIndex = trimmedConfig.indexOf('\n');
                        if (markerIndex == -1) {
                            break;
                        }
                        delimIndex = trimmedConfig.indexOf("=");
                        if (delimIndex == -1) {
                            break;
                        }
                        keyNameIndex = trimmedConfig.indexOf('\r');
                        if (keyNameIndex == -1) {
                            break;
                        }

                        keys.addElement(trimmedConfig.substring(markerIndex + 1, delimIndex));

                        trimmedConfig = trimmedConfig.substring(keyNameIndex + 1);
                    }

                    for (int j = 0; j < keys.size(); j++) {
                        keyName = keys.elementAt(j);
                        if (keyName.equals(subTag)) {
                            // Finds "\n" + subTag + "=" and skips the newline and the key, so
                            // keyValue starts at '='. In the example this is "=v\r\n[b]", and the
                            // value becomes "v".
                            keyValue = buf.substring(buf.indexOf("\n" + subTag + "=") + subTag.length() + 1);
                            delimIndex = keyValue.indexOf("=");
                            if (delimIndex == -1) {
                                break;
                            }

                            keyValueIndex = keyValue.indexOf('\r');
                            if (keyValueIndex == -1) {
                                break;
                            }

                            this.value = keyValue.substring(delimIndex + 1, keyValueIndex);
                        }
                    }

                }
                break;
            }
        }

        return this.value;
    }
}
