/*
 * Encodes text by replacing each character with its two-digit position in a fixed table, and
 * decodes by reading the digits back in pairs. A decode inverts an encode only for text whose
 * characters are all in the table.
 */
package com.dalvevex.arbstandard;

public class ArbTextAES {
    // Tools for encrypt and Unencrypt
    private static String[] letters = new String[]{
        "9", "1", "8", "0", "7", "3", "2", "5", "6", "4", "o", "M", "h", "Q", "R", "q", "S",
        "T", "s", "W", "w", "x", "y", "z", "Y", "a", "H", "N", "U", "b", "G", "Z", "I",
        "c", "A", "d", "J", "L", "p", "P", "e", "f", "g", "X", "K", "i", "j", "r", "F", "k", "l", "m", "n", "D", "V",
        "E", "t", "O", "B", "u", "v", "C"};
    private static String ConvertStrToNum(String ch) {
        for (int i = 0; i < letters.length; i++)
            if (ch.equals(letters[i])) {
                // The position becomes 1-based and zero-padded, so the first entry "9" encodes as
                // "01" and the tenth as "10".
                i = i + 1;
                if (i < 10) return "0" + Integer.toString(i);
                else return Integer.toString(i);
            }
        // A character not in the table is doubled, keeping every output unit two characters wide.
        return ch + ch;
    }

    private static int StrToInt(String str, int def) {
        int res = def;
        try {res = Integer.parseInt(str.trim());} catch (Exception e) { res = def;}
        return res;
    }
    private static String ConvertNumToStr(String ch) {
        int i = StrToInt(ch, 0);
        // A pair that doesn't parse, such as a doubled unknown character, falls back to its first
        // character.
        if (i == 0) return ch.substring(0, 1);
        return letters[i - 1];
    }
    public static String encrypt(String ch){
        String result = "";
        for (int i = 0; i < ch.length(); i = i + 1)
            result += ConvertStrToNum(ch.substring(i, i + 1));
        return result;
    }
    public static String decrypt(String ch){
        String result = "";
        // Steps by two, matching the fixed pair width that encrypt writes.
        for (int i = 0; i < ch.length(); i = i + 2)
            result += ConvertNumToStr(ch.substring(i, i + 2));
        return result;
    }
}
