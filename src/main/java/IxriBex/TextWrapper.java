/*
 * Wraps text to lines of at most maxlen characters where a cut pattern allows, joining the lines
 * with a separator. Parameters in order are maxlen (default 75), the separator (default the line
 * separator), an eager-cut flag and the cut pattern (default a space). The pattern is compiled as
 * a regular expression, so its special characters act as regex syntax. An empty pattern switches
 * to hard cuts every maxlen characters.
 */
package IxriBex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextWrapper
extends FunctionBase
implements StringFunction {
    @Override
    public String wrap(String txt, String[] params) throws ApiException {
        int maxlen = 75;
        String subst = CoreUtil.LINE_SEPARATOR;
        boolean hasEagerCut = false;
        String cutAt = " ";
        if (params != null) {
            if (params.length > 0) {
                maxlen = CoreUtil.toInt(params[0], maxlen);
            }
            if (params.length > 1) {
                subst = params[1];
            }
            if (params.length > 2) {
                hasEagerCut = CoreUtil.toBoolean(params[2], hasEagerCut);
            }
            if (params.length > 3) {
                cutAt = params[3];
            }
        }
        if (maxlen < 1) {
            maxlen = 1;
        }
        // Text that already fits, or an empty separator, is returned unchanged.
        if (maxlen >= txt.length()) {
            return txt;
        }
        if (CoreUtil.isNullOrEmpty(subst)) {
            return txt;
        }
        StringBuilder sb = new StringBuilder();
        if (!CoreUtil.isNullOrEmpty(cutAt)) {
            Pattern p = Pattern.compile(cutAt);
            while (txt.length() > maxlen) {
                // last cut position within the allowed length
                int wrapWhere = -1;
                int wrapEnd = -1;
                // The window is maxlen+1 long so a cut right after a full line still counts.
                // Example: maxlen 10 on "hello world again" cuts at the space at 5, giving hello,
                // then world, then again, with the spaces dropped.
                Matcher m = p.matcher(txt.substring(0, maxlen + 1));
                while (m.find()) {
                    wrapWhere = m.start();
                    wrapEnd = m.end();
                }
                // A cut at position 0 removes the match (at least one character) and retries. This
                // stops empty lines from being emitted.
                if (wrapWhere == 0) {
                    txt = txt.substring(Math.max(wrapEnd, 1));
                    continue;
                }
                if (wrapWhere > 0) {
                    if (sb.length() > 0) {
                        sb.append(subst);
                    }
                    sb.append(txt.substring(0, wrapWhere));
                    txt = txt.substring(wrapEnd);
                    continue;
                }
                // With no cut in the window, an eager cut splits at exactly maxlen; otherwise the
                // line runs on to the first later match, so it can exceed maxlen.
                if (hasEagerCut) {
                    if (sb.length() > 0) {
                        sb.append(subst);
                    }
                    sb.append(txt.substring(0, maxlen));
                    txt = txt.substring(maxlen);
                    continue;
                }
                m = p.matcher(txt);
                wrapWhere = -1;
                if (m.find()) {
                    wrapWhere = m.start();
                }
                // With no later match the loop stops and the rest is appended whole.
                if (wrapWhere <= 0) break;
                if (sb.length() > 0) {
                    sb.append(subst);
                }
                sb.append(txt.substring(0, wrapWhere));
                txt = txt.substring(m.end());
            }
        } else {
            while (txt.length() > maxlen) {
                if (sb.length() > 0) {
                    sb.append(subst);
                }
                sb.append(txt.substring(0, maxlen));
                txt = txt.substring(maxlen);
            }
        }
        if (txt.length() > 0) {
            if (sb.length() > 0) {
                sb.append(subst);
            }
            sb.append(txt);
        }
        return sb.toString();
    }
}
