/*
 * Splits the stored input into words at any of the given separator characters. Runs of separators
 * count as one break, and leading and trailing separators are dropped, so no empty word is
 * produced.
 */
package com.norvator.util;

import java.util.ArrayList;
import java.util.List;

public class StringSplitter {

    private String input = null;
    private List list = null;

    public StringSplitter(String input) {
        this.input = input;
        this.list = null;
    }

    /**
     * Linear scan; a null array matches nothing, so split then returns the whole input as one
     * word.
     */
    private boolean containsChar(char character, char[] separators) {
        boolean retVal = false;

        if ((separators != null)) {
            for (int i = 0; i < separators.length; i++) {
                if (character == separators[i]) {
                    return true;
                }
            }
        }

        return retVal;
    }

    public synchronized List split(char[] separators) {

        ArrayList retVal = new ArrayList();

        if (input != null) {
            String actualWord = "";
            // true while leading separators are being skipped
            boolean flag = true;

            for (int i = 0; i < input.length(); ) {
                char chr = input.charAt(i);
                if (flag) {
                    if (containsChar(chr, separators)) {
                        i++;
                    } else {
                        // The same character is then handled by the branch below, since i is not
                        // advanced here.
                        flag = false;
                    }
                }
                if (!flag) {
                    if (containsChar(chr, separators)) {
                        retVal.add(actualWord);
                        actualWord = "";
                        flag = true;
                    } else {
                        actualWord += chr;
                    }
                    i++;
                }
            }

            // A last word with no trailing separator is still added; for example, input " a,,b"
            // with ' ' and ',' yields [a, b].
            if (!actualWord.equals("")) {
                retVal.add(actualWord);
            }
        }
        return retVal;
    }

}
