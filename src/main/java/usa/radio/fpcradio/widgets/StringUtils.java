/*
 * Decodes HTML character references: named ones from a fixed table, and decimal or hexadecimal
 * numeric ones. The static block fills ENTITIES once from five markup names and from LATIN1, whose
 * index plus 160 is the character. unescapeHtml3 walks the input once, replaces each reference it
 * can resolve and copies everything else unchanged.
 */
package usa.radio.fpcradio.widgets;

import java.util.HashMap;

public class StringUtils {

    //---HTML 3.2 entity names: the ISO-8859-1 characters 160-255 in order---
    private static final String[] LATIN1 = {
            "nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect", "uml", "copy", "ordf", "laquo", "not", "shy", "reg", "macr",
            "deg", "plusmn", "sup2", "sup3", "acute", "micro", "para", "middot", "cedil", "sup1", "ordm", "raquo", "frac14", "frac12", "frac34", "iquest",
            "Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring", "AElig", "Ccedil", "Egrave", "Eacute", "Ecirc", "Euml", "Igrave", "Iacute", "Icirc", "Iuml",
            "ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde", "Ouml", "times", "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig",
            "agrave", "aacute", "acirc", "atilde", "auml", "aring", "aelig", "ccedil", "egrave", "eacute", "ecirc", "euml", "igrave", "iacute", "icirc", "iuml",
            "eth", "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "divide", "oslash", "ugrave", "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml"
    };

    private static final HashMap<String, Integer> ENTITIES = new HashMap<String, Integer>();

    static {
        ENTITIES.put("quot", 34);
        ENTITIES.put("amp", 38);
        ENTITIES.put("lt", 60);
        ENTITIES.put("gt", 62);
        ENTITIES.put("apos", 39);
        // For example "nbsp" at index 0 maps to 160 and "yuml" at index 95 maps to 255, so the
        // array must keep this order.
        for (int i = 0; i < LATIN1.length; i++) {
            ENTITIES.put(LATIN1[i], 160 + i);
        }
    }

    //---replaces &name; &#123; and &#x7B; by their characters, leaves unknown ones as they are---
    public static String unescapeHtml3(String input) {
        if (input == null || input.indexOf('&') < 0) {
            return input;
        }
        StringBuilder out = new StringBuilder(input.length());
        int i = 0;
        while (i < input.length()) {
            char c = input.charAt(i);
            int semi = c == '&' ? input.indexOf(';', i + 1) : -1;
            // At least one character must lie between '&' and ';', and the ';' may be at most 10
            // characters past the '&'. "&amp;" has semi - i = 4 and passes, while a lone '&' with
            // no nearby ';' is copied as text.
            if (semi > i + 1 && semi - i <= 10) {
                String entity = input.substring(i + 1, semi);
                int codePoint = -1;
                if (entity.charAt(0) == '#') {
                    try {
                        if (entity.length() > 1 && (entity.charAt(1) == 'x' || entity.charAt(1) == 'X')) {
                            // "#x7B" parses "7B" in base 16, giving 123 ('{'). "#x" alone, or
                            // digits that do not parse, leave the reference as text.
                            codePoint = Integer.parseInt(entity.substring(2), 16);
                        } else {
                            codePoint = Integer.parseInt(entity.substring(1));
                        }
                    } catch (NumberFormatException e) {
                        codePoint = -1;
                    }
                } else if (ENTITIES.containsKey(entity)) {
                    // Names are case-sensitive, so "AMP" is not found.
                    codePoint = ENTITIES.get(entity);
                }
                // Negative values and values above U+10FFFF are rejected, so the '&' is copied and
                // scanning resumes at the next character; code points above U+FFFF are written as
                // two chars.
                if (codePoint >= 0 && Character.isValidCodePoint(codePoint)) {
                    out.appendCodePoint(codePoint);
                    i = semi + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }
}
