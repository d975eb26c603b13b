/*
 * Translates UI strings between English, Arabic and Latin using parallel word lists loaded from
 * raw resources, and records every string it cannot match. load stores a default direction in
 * defType and fills the shared field table, where row i joins line i of each language file. The
 * langToLang and getLang overloads send text through one lookup helper per direction.
 * setLayoutLang walks a view tree and rewrites the text of each TextView in place. saveLang writes
 * the unmatched strings to external storage.
 */
package com.dalvevex.arbactivity;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ArbLang {

    /**
     * Supplies the resources for loadFile and langToLang(int), and the context for the toast in
     * saveLang.
     */
    public Context act;

    /**
     * Each value names source then target language; None makes langToLang return the text
     * unchanged.
     */
    public enum TConvertType {None, EngToArb, EngToLat, ArbToEng, ArbToLat, LatToEng, LatToArb}

    public class TFieldLanguage {
        /**
         * One row of the table; EnglishLower holds the lowercased English so English lookups
         * ignore case.
         */
        public String Arabic = "", English = "", Latin = "", EnglishLower = "", LatinLower = "";
    }

    public TConvertType defType;
    /**
     * Static, so every instance adds to one list; it starts with a newline so that each entry sits
     * between two newlines, which is what addNotLang searches for.
     */
    public static String notFound = "\n";

    public ArbLang(Context _Act) {

        act = _Act;

    }

    /**
     * Holds at most 20000 rows; lookups stop at the first null slot, so rows must be filled from
     * index 0 with no gaps, as loadFile does.
     */
    public TFieldLanguage field[] = new TFieldLanguage[20000]; // use in load file

    /**
     * Uses defType, which stays null until load or a direct assignment sets it.
     */
    public String langToLang(String text) {
        return langToLang(defType, text);
    }

    public String langToLang(int id) {
        return langToLang(defType, act.getString(id));
    }

    public String getLang(String text) {
        return langToLang(defType, text) ;
    }

    public String getLang(int id) {
        return getLang(act.getString(id));
    }

    /**
     * Reverses the current direction, e.g. EngToArb becomes ArbToEng, so text already translated
     * can be turned back; None is left unchanged.
     */
    public void setDefault(){

        if(defType==TConvertType.EngToArb) {
            defType=TConvertType.ArbToEng;
        } else if(defType==TConvertType.EngToLat) {
            defType=TConvertType.LatToEng;
        } else if(defType==TConvertType.ArbToEng) {
            defType=TConvertType.EngToArb;
        } else if(defType==TConvertType.ArbToLat) {
            defType=TConvertType.LatToArb;
        } else if(defType==TConvertType.LatToEng) {
            defType=TConvertType.EngToLat;
        } else if(defType==TConvertType.LatToArb) {
            defType=TConvertType.ArbToLat;
        }

    }

    public String langToLang(TConvertType lang, String text) {
        String s = text;

        switch (lang) {
            case EngToArb:
                s = engToArb(text);
                break;
            case EngToLat:
                s = engToLat(text);
                break;
            case ArbToEng:
                s = arbToEng(text);
                break;
            case ArbToLat:
                s = arbToLat(text);
                break;
            case LatToEng:
                s = latToEng(text);
                break;
            case LatToArb:
                s = latToArb(text);
                break;
        }

        // A row can match while its target cell is blank, for example when one language file has
        // fewer lines; the input is then returned instead of an empty string.
        if (s.trim().equals(""))
            s = text;

        return s;
    }

    /**
     * Example: with notFound "\nOK\n", adding "OK" finds "\nOK\n" and is skipped, while adding
     * "Cancel" gives "\nOK\nCancel\n".
     */
    public void addNotLang(String s) {
        if (s.trim().equals(""))
            return;
        if (notFound.indexOf("\n" + s + "\n") < 0)
            notFound += (s + "\n");
    }

    /**
     * Exact match against the trimmed input, scanning from row 0, so the first of any duplicate
     * rows wins; a miss is logged and the trimmed input is returned.
     */
    public String arbToEng(String Arb) {

        String s = Arb.trim();
        int i = 0;
        while (field[i] != null) {
            if (field[i].Arabic.equals(s)) {
                return field[i].English;
            }
            ++i;
        }

        addNotLang(s);
        return s;
    }

    private String arbToLat(String Arb) {

        String s = Arb.trim();
        int i = 0;
        while (field[i] != null) {
            if (field[i].Arabic.equals(s)) {
                return field[i].Latin;
            }
            ++i;
        }

        addNotLang(s);
        return s;
    }

    public String latToEng(String Lat) {

        String s = Lat.trim();
        int i = 0;
        while (field[i] != null) {
            if (field[i].Latin.equals(s)) {
                return field[i].English;
            }
            ++i;
        }

        addNotLang(s);
        return s;
    }

    public String latToArb(String Lat) {

        String s = Lat.trim();
        int i = 0;
        while (field[i] != null) {
            if (field[i].Latin.equals(s)) {
                return field[i].Arabic;
            }
            ++i;
        }

        addNotLang(s);
        return s;
    }

    /**
     * Lowercases before comparing with EnglishLower, so "Save" matches a file line "SAVE"; on a
     * miss the original untrimmed string is logged and returned.
     */
    public String engToArb(String Eng) {
        String s = Eng.toLowerCase();
        s = s.trim();
        int i = 0;
        while (field[i] != null) {
            if (field[i].EnglishLower.equals(s)) {
                return field[i].Arabic;
            }
            ++i;
        }

        addNotLang(Eng);
        return Eng;
    }

    public String engToLat(String Eng) {
        String s = Eng.toLowerCase();
        s = s.trim();
        int i = 0;
        while (field[i] != null) {
            if (field[i].EnglishLower.equals(s)) {
                return field[i].Latin;
            }
            ++i;
        }

        addNotLang(Eng);
        return Eng;
    }


    /**
     * Passes 0 as the Latin file, which loadFile skips, so Latin cells stay empty.
     */
    public void load(int fileEnglishID, int fileArabicID, TConvertType convType) {
        load(fileEnglishID, fileArabicID, 0, convType);
    }

    /**
     * The files must list the same entries in the same line order, because line i of every file is
     * merged into row i.
     */
    public void load(int fileEnglishID, int fileArabicID, int fileLatinID, TConvertType convType) {

        defType = convType;

        loadFile(fileEnglishID, 0);
        loadFile(fileArabicID, 1);
        loadFile(fileLatinID, 2);

    }

    public void loadFile(int fileID, int typeLang) // ( English =0 , Arabic=1 , Latin=2)
    {
        // A non-positive ID means no file for this language.
        if (fileID > 0) {
            // Starts at -1 so the first line read lands in row 0.
            int i = -1;
            InputStream inputStream = null;
            try {
                inputStream = act.getResources()
                        .openRawResource(fileID);

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream));
                String sLine;
                while ((sLine = reader.readLine()) != null) {
                    ++i;
                    if (i == 0) {
                        // drop the leading character of the file
                        sLine = sLine.substring(1, sLine.length());
                    }
                    // Creates a row only when absent, so the second and third files fill cells of
                    // rows the first file made instead of replacing them.
                    if (field[i] == null)
                        field[i] = new TFieldLanguage();

                    if (typeLang == 0) {
                        field[i].English = sLine.trim();
                        field[i].EnglishLower = sLine.toLowerCase().trim();
                    } else if (typeLang == 1)
                        field[i].Arabic = sLine.trim();
                    else if (typeLang == 2) {
                        field[i].Latin = sLine.trim();
                        field[i].LatinLower = sLine.toLowerCase().trim();
                    }

                }
                reader.close();

            } catch (Exception e) {
                // A failed read is logged; rows read before the failure stay in the table.
                ArbLangGlobal.addError(ArbMesActivity.Error003, e);
            } finally {
                try {
                    if (inputStream != null) inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }

    }

    public void saveLang() {

        // After startup notFound holds only its leading newline, which trims to empty, so nothing
        // is written until a lookup misses.
        if (notFound.trim().equals(""))
            return;

        try {
            File root = Environment.getExternalStorageDirectory();

            // FileWriter without the append flag truncates the file, so each save replaces it with
            // the full list gathered so far.
            File file = new File(root, "temp.txt");

            FileWriter fileWriter = new FileWriter(file);

            try {
                fileWriter.append(notFound);
                fileWriter.flush();
            } finally {
                fileWriter.close();
            }
            Toast.makeText(act, "Save Lang\n" + notFound, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            ArbLangGlobal.addError(ArbMesActivity.Error003, e);
        }
    }

    /**
     * Only LinearLayout children of the scroll view are visited; other child types are ignored.
     */
    public void setElement(ScrollView e) {

        try {
            int i = 0, icount = e.getChildCount();
            View element;
            for (i = 0; i < icount; i++) {
                element = e.getChildAt(i);
                if (element instanceof LinearLayout)
                    setElement((LinearLayout) element);

            }

        } catch (Exception e2) {
            ArbLangGlobal.addError(ArbMesActivity.Error003, e2);
        }
    }

    /**
     * Entry point for translating a whole layout in the current default direction.
     */
    public void setLayoutLang(LinearLayout e) {
        setElement(e);
    }

    public void setElement(TabHost e) {
        try {
            int i = 0, icount = e.getChildCount();
            View element;
            for (i = 0; i < icount; i++) {
                element = e.getChildAt(i);
                if (element instanceof TabWidget)
                    setElement((TabWidget) element);
                else if (element instanceof FrameLayout)
                    setElement((FrameLayout) element);

            }

        } catch (Exception e2) {
            ArbLangGlobal.addError(ArbMesActivity.Error003, e2);
        }
    }

    public void setElement(TabWidget e) {
        try {
            int i = 0, icount = e.getChildCount();
            View element;
            for (i = 0; i < icount; i++) {
                element = e.getChildAt(i);
                if (element instanceof FrameLayout)
                    setElement((FrameLayout) element);

            }

        } catch (Exception e2) {
            ArbLangGlobal.addError(ArbMesActivity.Error003, e2);
        }
    }

    public void setElement(FrameLayout e) {
        try {
            int i = 0, icount = e.getChildCount();
            View element;
            for (i = 0; i < icount; i++) {
                element = e.getChildAt(i);
                if (element instanceof LinearLayout)
                    setElement((LinearLayout) element);

            }

        } catch (Exception e2) {
            ArbLangGlobal.addError(ArbMesActivity.Error003, e2);
        }
    }

    /**
     * Recurses into containers and translates leaf text. TabHost is tested before FrameLayout and
     * TabWidget before LinearLayout because each is a subclass of the later type. Children of
     * containers not listed here, and their descendants, are not visited.
     */
    public void setElement(LinearLayout e) {
        try {
            int i = 0, icount = e.getChildCount();
            View element;
            for (i = 0; i < icount; i++) {
                element = e.getChildAt(i);
                if (element instanceof TabHost)
                    setElement((TabHost) element);
                else if (element instanceof FrameLayout)
                    setElement((FrameLayout) element);
                else if (element instanceof TabWidget)
                    setElement((TabWidget) element);
                else if (element instanceof ScrollView)
                    setElement((ScrollView) element);
                else if (element instanceof LinearLayout)
                    setElement((LinearLayout) element);
                else if (element instanceof Button) {
                    Button et = (Button) element;
                    String s = langToLang(et.getText().toString());
                    et.setText(s);
                } else if (element instanceof TextView) {
                    TextView et = (TextView) element;
                    String s = langToLang(et.getText().toString());
                    et.setText(s);
                }

            }

        } catch (Exception e2) {
            // Each level has its own catch, so an exception skips only the remaining siblings at
            // this level while outer levels continue.
            ArbLangGlobal.addError(ArbMesActivity.Error003, e2);
        }
    }
    public void Error(String Mes, Exception e) {
        Error(Mes, e, true);
    }

    /**
     * Logs the message, the exception message and a separator line as three separate entries.
     */
    public void Error(String Mes, Exception e, boolean isShow) {
        ArbLangGlobal.addMes("Error: " + Mes);
        ArbLangGlobal.addMes(e.getMessage());

        ArbLangGlobal.addMes("-------------------------------");
    }

}
