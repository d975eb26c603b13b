/*
 * Loads paired Latin and Arabic line files once into a shared static table and searches it by
 * substring, listing the matches. loadAllFile reads TypeApp's flags and LangLatin, so
 * TypeApp.StartTypeApp must run first; searchWord reads rows up to count and keeps hits in res.
 */
package net.bridanor.bronzelib;

import com.dalvevex.arbstandard.ArbAES;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbGlobal;

public class More {
	private static final int maxRes = 100;

	private static class TRow {
		public String Latin = "";
		public String Arabic = "";
	}

	public final static int exampleID = 0;
	public final static int conversationID = 1;
	public final static int vocabularyID = 2;
	public final static int synonymsID = 3;
	/**
	 * Indexed [line][kind] with the IDs above, so each kind holds up to 10000 lines.
	 */
	private static TRow[][] row = new TRow[10000][10];
	/**
	 * Per kind, the index of the last filled row, -1 when empty; loops include this index.
	 */
	private static int[] count = new int[10];
	// search result
	private static int[] res = new int[maxRes];
	private static int resCount = 0;

	private static boolean isStart = true;

	// start load
	public static void loadAllFile() {
		// Runs once; isStart is cleared even when loading reported errors.
		if (isStart == false) return;
		// load example
		if (TypeApp.isExample) loadFile("example", exampleID);
		// load conversation
		if (TypeApp.isConversation) loadFile("conversation", conversationID);
		isStart = false;
	}

	private static void loadFile(String fileName, int IndexSearch) {
		try {
			ArbAES aes = new ArbAES();
			count[IndexSearch] = -1;
			// get id
			int res_id = ArbConvert.TextToID(Global.act, "", fileName + "_" + TypeApp.LangLatin, "raw");
			int res_id_ar = ArbConvert.TextToID(Global.act, "", fileName + "_ar", "raw");
			// load only distination application
			if (res_id > 0 && res_id_ar > 0) {
				// load Latin
				String wholeFile = aes.decryptFile(Global.act, res_id, "YOUR_FILE_KEY");
				// Each pass cuts text up to the first newline; text after the last newline is not
				// read, nor anything once a newline starts the text.
				while (wholeFile.indexOf("\n") > 0) {
					// get a line
					int indexLine = wholeFile.indexOf("\n");
					String strLatin = wholeFile.substring(0, indexLine).trim();
					wholeFile = wholeFile.substring(indexLine + 1, wholeFile.length());
					if (strLatin.equals("") == false) {
						count[IndexSearch]++;
						row[count[IndexSearch]][IndexSearch] = new TRow();
						row[count[IndexSearch]][IndexSearch].Latin = strLatin.toLowerCase();
					}
				}
				Global.addMes("loadFile " + fileName + ": " + Integer.toString(count[IndexSearch]));
				// load AR
				wholeFile = aes.decryptFile(Global.act, res_id_ar, "YOUR_FILE_KEY");
				int findIndex = -1;
				while (wholeFile.indexOf("\n") > 0) {
					// get a line
					int indexLine = wholeFile.indexOf("\n");
					String strArabic = wholeFile.substring(0, indexLine).trim();
					wholeFile = wholeFile.substring(indexLine + 1, wholeFile.length());
					if (strArabic.equals("") == false) {
						// Arabic lines pair with Latin rows by position among non-empty lines; the
						// first loses its first character, and one beyond the Latin count throws,
						// reported as Error018.
						findIndex++;
						if (findIndex == 0) strArabic = strArabic.substring(1, strArabic.length());
						row[findIndex][IndexSearch].Arabic = strArabic;
					}
				}
			}
		} catch (Exception ex) {
			Global.addError(Meg.Error018, ex);
		}
	}

	public static boolean searchWord(String word, int IndexSearch, String title) {
		try {
			word = word.toLowerCase();
			resCount = -1;
			// find from Latin
			for (int i = 0; i <= count[IndexSearch]; i++) {
				// Adds while resCount is below 98, so at most 99 hits are kept.
				if (resCount < maxRes - 2) {
					if (row[i][IndexSearch].Latin.indexOf(word) >= 0) {
						resCount++;
						res[resCount] = i;
					}
				}
			}
			// find from Arabic
			if (resCount == -1) {
				for (int i = 0; i <= count[IndexSearch]; i++) {
					if (resCount < maxRes - 2) {
						if (row[i][IndexSearch].Arabic.indexOf(word) >= 0) {
							resCount++;
							res[resCount] = i;
						}
					}
				}
			}
			// show
			if (resCount != -1) {
				String[] als = new String[maxRes];
				String[] ars = new String[maxRes];
				for (int t = 0; t <= resCount; t++) {
					int index = res[t];
					als[t] = ArbGlobal.correctWordEnglish(row[index][IndexSearch].Latin);
					ars[t] = row[index][IndexSearch].Arabic;
				}
				AdapterSentences caw = new AdapterSentences(als, ars, resCount + 1);
				Global.showList(null, caw, title);
				return true;
			}
		} catch (Exception ex) {
			Global.addError(Meg.Error009, ex);
		}
		return false;
	}
}
