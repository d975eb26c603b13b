/*
 * Base activity that manages up to two TextToSpeech engines, one per configured language. onCreate
 * creates an engine for each language that is not None. onInit then selects a locale on each
 * engine through loadSpeechLang and records whether it succeeded. speakOut speaks only through an
 * engine whose language was found. onDestroy stops and releases both engines.
 */
package com.dalvevex.arbactivity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.R;

import java.util.Locale;

public class ArbSpeechActivity extends ArbBaseActivity implements TextToSpeech.OnInitListener {

    /**
     * Languages the engines can be set to; None means no engine is created for that slot.
     */
    public enum TLanguage {None, English, Arabic, French, German, Italian, Spanish, Turkish, Swedish}

    private TextToSpeech tts2;
    public TextToSpeech tts1;

    /**
     * Speech rate in tenths of normal: 10 gives 1.0, the normal engine rate.
     */
    public int rateSpeak = 10;

    /**
     * Set in onInit; speakOut stays silent for a slot whose flag is false.
     */
    public boolean isFindSpeech1 = false;
    public boolean isFindSpeech2 = false;

    /**
     * Read in onCreate, so a subclass must choose its languages before super.onCreate runs, for
     * example in a field initializer.
     */
    public TLanguage typeLang1 = TLanguage.English;
    public TLanguage typeLang2 = TLanguage.None;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            if (typeLang1 != TLanguage.None) {
                // The activity is the init listener of both engines, so onInit cannot tell which
                // engine reported.
                tts1 = new TextToSpeech(this, this);
            }

            if (typeLang2 != TLanguage.None)
                tts2 = new TextToSpeech(this, this);

        } catch (Exception e) {
            ArbGlobal.addError(ArbMesActivity.Error017, e);
        }

    }

    @Override
    public void onInit(int status) {

        // Each successful callback runs loadSpeechLang for every configured language, not only for
        // the engine that reported; with two engines this can run twice.
        if (status == TextToSpeech.SUCCESS) {

            try {

                if (typeLang1 != TLanguage.None)
                    isFindSpeech1 = loadSpeechLang(tts1, typeLang1);


                if (typeLang2 != TLanguage.None)
                    isFindSpeech2 = loadSpeechLang(tts2, typeLang2);

            } catch (Exception e) {
                ArbGlobal.addError(ArbMesActivity.Error017, e);
            }
        }

    }


    @Override
    public void onDestroy() {

        try {

            // stop halts any speech in progress and shutdown releases the engine; this runs before
            // super.onDestroy.
            if (tts1 != null) {
                tts1.stop();
                tts1.shutdown();
            }

            if (tts2 != null) {
                tts2.stop();
                tts2.shutdown();
            }

        } catch (Exception e) {
            ArbGlobal.addError(ArbMesActivity.Error017, e);
        }

        super.onDestroy();
    }

    /**
     * Tries a main locale and then a fallback for the chosen language. A language counts as found
     * unless setLanguage returns LANG_MISSING_DATA or LANG_NOT_SUPPORTED. When found it shows a
     * message to the user, and it logs either result. It returns false for a null engine, for
     * None, and when an exception is thrown.
     */
    public boolean loadSpeechLang(TextToSpeech ts, TLanguage typeSpeech) {
        if (ts == null) {
            return false;
        }
        try {
            int result = 0;

            boolean isFind = false;

            if (typeSpeech == TLanguage.English) {

                result = ts.setLanguage(Locale.US);
                isFind = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
                if (!isFind) {
                    result = ts.setLanguage(Locale.UK);
                    isFind = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;

                }

                if (isFind) {
                    showSpeechMes(R.string.arb_english);
                    ArbGlobal.addMes("SpeechLang: English");
                } else
                    ArbGlobal.addMes("SpeechLang Not: English");

            } else if (typeSpeech == TLanguage.Arabic) {

                result = ts.setLanguage(new Locale("ar", "Ar"));
                isFind = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
                if (!isFind) {
                    result = ts.setLanguage(new Locale("ar", "Ar"));
                    isFind = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
                }
                if (isFind) {
                    showSpeechMes(R.string.arb_arabic);
                    ArbGlobal.addMes("SpeechLang: Arabic");
                } else
                    ArbGlobal.addMes("SpeechLang Not: Arabic");
            } else if (typeSpeech == TLanguage.French) {
                result = ts.setLanguage(Locale.FRENCH);
                isFind = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
                if (!isFind) {
                    result = ts.setLanguage(Locale.FRANCE);
                    isFind = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
                }
                if (isFind) {
                    showSpeechMes(R.string.arb_french);
                    ArbGlobal.addMes("SpeechLang: French");
                } else
                    ArbGlobal.addMes("SpeechLang Not: French");
            } else if (typeSpeech == TLanguage.German) {
                result = ts.setLanguage(Locale.GERMAN);
                isFind = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
                if (!isFind) {
                    result = ts.setLanguage(Locale.GERMANY);
                    isFind = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
                }
                if (isFind) {
                    showSpeechMes(R.string.arb_german);
                    ArbGlobal.addMes("SpeechLang: German");
                } else
                    ArbGlobal.addMes("SpeechLang Not: German");
            } else if (typeSpeech == TLanguage.Italian) {
                result = ts.setLanguage(Locale.ITALIAN);
                isFind = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
                if (!isFind) {
                    result = ts.setLanguage(Locale.ITALY);
                    isFind = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
                }
                if (isFind) {
                    showSpeechMes(R.string.arb_italian);
                    ArbGlobal.addMes("SpeechLang: Italian");
                } else
                    ArbGlobal.addMes("SpeechLang Not: Italian");
            } else if (typeSpeech == TLanguage.Spanish) {
                // The fallback uses three-letter language and country codes.
                result = ts.setLanguage(new Locale("es", "ES"));
                isFind = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
                if (!isFind) {
                    result = ts.setLanguage(new Locale("spa", "ESP"));
                    isFind = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
                }
                if (isFind) {
                    showSpeechMes(R.string.arb_spanish);
                    ArbGlobal.addMes("SpeechLang: Spanish");
                } else
                    ArbGlobal.addMes("SpeechLang Not: Spanish");
            } else if (typeSpeech == TLanguage.Turkish) {
                result = ts.setLanguage(new Locale("tr", "TR"));
                isFind = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
                if (!isFind) {
                    result = ts.setLanguage(new Locale("tr", "TR"));
                    isFind = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
                }
                if (isFind) {
                    showSpeechMes(R.string.arb_turkish);
                    ArbGlobal.addMes("SpeechLang: Turkish");
                } else
                    ArbGlobal.addMes("SpeechLang Not: Turkish");
            } else if (typeSpeech == TLanguage.Swedish) {
                result = ts.setLanguage(new Locale("sv", "SE"));
                isFind = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
                if (!isFind) {
                    result = ts.setLanguage(new Locale("swe", "SWE"));
                    isFind = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
                }
                if (isFind) {
                    showSpeechMes(R.string.arb_swedish);
                    ArbGlobal.addMes("SpeechLang: Swedish");
                } else
                    ArbGlobal.addMes("SpeechLang Not: Swedish");
            }
            return isFind;
        } catch (Exception e) {
            ArbGlobal.addError(ArbMesActivity.Error017, e);
            return false;
        }

    }

    /**
     * Joins the loading-audio text with the language name from the given string resource and shows
     * it through ArbGlobal.showMes.
     */
    private void showSpeechMes(int mes) {
        ArbGlobal.showMes(this, getString(R.string.arb_load_audio_files) + " " + getString(mes));
    }

    public void speakOut(String text, boolean isLang2) {
        try {
            // Example: rateSpeak 15 gives 1.5; rateSpeak 0 is raised to 1, giving 0.1, the slowest
            // rate this can produce.
            float sp = rateSpeak;
            if (sp == 0)
                sp = 1;
            sp /= 10;

            // With isLang2 set but no second language, the text goes to engine 1. If a second
            // language is set but not found, nothing is spoken and there is no fallback.
            if (isLang2 && typeLang2 != TLanguage.None) {
                if (isFindSpeech2) {
                    tts2.setSpeechRate(sp);
                    ArbGlobal.addMes("speakOut2:" + text);
                    // QUEUE_FLUSH drops any utterance still queued on this engine before speaking.
                    tts2.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                }
            } else {
                if (isFindSpeech1 && typeLang1 != TLanguage.None) {
                    tts1.setSpeechRate(sp);
                    ArbGlobal.addMes("speakOut1:" + text);
                    tts1.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                }
            }

        } catch (Exception e) {
            ArbGlobal.addError(ArbMesActivity.Error017, e);
        }
    }

    public void speakOut(String text) {
        speakOut(text, false);
    }


    /**
     * Opens the system screen for installing speech data; if no activity handles the intent, the
     * exception is logged under Error005.
     */
    public void downloadSpeech() {
        try {
            Intent installIntent = new Intent();
            installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            startActivity(installIntent);
        } catch (Exception e) {
            ArbGlobal.addError(ArbMesActivity.Error005, e);
        }
    }


}
