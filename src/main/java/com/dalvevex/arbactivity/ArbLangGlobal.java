/*
 * Holds the app's shared database connection and language table as static state. loadFileLang
 * builds the language object from three raw resources and picks a conversion mode from
 * ArbLangSetting.indexLang. openConnection opens the database named by dataBase. When the version
 * stored in that database differs from dataBase, it runs the table script, loads example data, and
 * records the new version.
 */
package com.dalvevex.arbactivity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.R;

public class ArbLangGlobal extends ArbGlobal
{

    public static ArbDbSQL con;
    public static ArbLang lang;


    public static String dataBase = "Data.01"; // default;


    public static void loadFileLang(Context act)
    {
        lang = new ArbLang(act);

        int fenglish = ArbFile.getRawID(act, "lang_en");
        int farabic = ArbFile.getRawID(act, "lang_ar");
        int flatin = ArbFile.getRawID(act, "lang_fr");

        // indexLang 2 and above selects Latin, 1 selects Arabic, and 0 or below leaves the text
        // unconverted; for example, 3 picks EngToLat.
        if (ArbLangSetting.indexLang >= 2)
            lang.load(fenglish, farabic, flatin, ArbLang.TConvertType.EngToLat);
        else if (ArbLangSetting.indexLang == 1)
            lang.load(fenglish, farabic, flatin, ArbLang.TConvertType.EngToArb);
        else
            lang.load(fenglish, farabic, flatin, ArbLang.TConvertType.None);
    }

    public static boolean openConnection(AppCompatActivity act)
    {
        try {
            // con must be assigned before getVersion runs, because getVersion reads through it.
            con = new ArbDbSQL(act, dataBase);

            if (con.open())
            {
                String currentVersion = dataBase;
                String version = ArbLangSetting.getVersion();

                // On a fresh database getVersion returns "", which never equals "Data.01", so
                // setup runs once and then stores "Data.01".
                if (!version.equals(currentVersion))
                {
                    showMesC(act, R.string.arb_start_setting);
                    con.executeFile(R.raw.arb_tables);
                    int fdb = ArbFile.getRawID(act, "db");
                    // An id of 0 is treated as no "db" resource, so example data is skipped.
                    if (fdb != 0)
                        con.exampleDB(fdb);
                    // The version is stored only after the script succeeds, so an exception before
                    // this point leaves setup to run again next time.
                    ArbLangSetting.setVersion(currentVersion);
                }
                return true;
            }
            else
                return false;

        } catch (Exception e)
        {
            addError(ArbMesActivity.Error001, e);
            return false;
        }
    }
}
