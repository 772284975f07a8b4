package IxriBex;

import java.util.Hashtable;

/** Reads settings texts and the schema's column files. */
class SchemaLoader {

    /**
     * Parses "Name=Value;..." pairs. A pair splits at its first "="; names are trimmed and keep
     * their case; a value in single or double quotes may hold ";" and loses its quotes; a pair
     * without "=" gets ""; the last of a repeated name wins.
     */
    static Hashtable parseProperties(String text) {
        Hashtable<String, String> result = new Hashtable<String, String>();
        if (text == null) {
            return result;
        }
        int i = 0;
        int n = text.length();
        while (i < n) {
            int eq = -1;
            int j = i;
            while (j < n && text.charAt(j) != ';' && text.charAt(j) != '=') {
                j++;
            }
            String name = text.substring(i, j).trim();
            String value = "";
            if (j < n && text.charAt(j) == '=') {
                eq = j;
                int k = eq + 1;
                while (k < n && text.charAt(k) == ' ') {
                    k++;
                }
                char q = k < n ? text.charAt(k) : 0;
                int close = (q == '"' || q == '\'') ? text.indexOf(q, k + 1) : -1;
                if (close > 0) {
                    value = text.substring(k + 1, close);
                    j = text.indexOf(';', close);
                    j = j < 0 ? n : j;
                } else {
                    j = text.indexOf(';', eq);
                    j = j < 0 ? n : j;
                    value = text.substring(eq + 1, j);
                }
            }
            if (!name.isEmpty()) {
                result.put(name, value);
            }
            i = j + 1;
        }
        return result;
    }
}
