/*
 * Provides the app-wide shared state and the dictionary queries: it opens the SQL connection,
 * rebuilds the database from a bundled zip when needed, translates words between the Latin and
 * Arabic tables through Relation, suggests spellings and toggles favourites. Every query goes
 * through the static con, so OpenConnection must have run (with act set) before any lookup. Latin
 * words are stored encrypted with ArbTextAES, so input is encrypted before Latin queries and
 * results are decrypted afterwards, while Arabic words are used as plain text. Lookups record
 * which side matched in static flags that callers read after the call.
 */
package net.bridanor.bronzelib;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.ListView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbstandard.ArbDirctory;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbTextAES;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Global extends ArbGlobal {
    /**
     * Compared with Setting.Version; only when they are equal and Relation has rows is the
     * database left as it is.
     */
    public static final String versionUpdate = "3.2.1.1";
	/**
	 * Activity used for resources, dialogs and UI-thread callbacks; it must be set before
	 * OpenConnection or createStart run.
	 */
	public static MainApp act = null;
    public static ArbDbSQL con = null; // connection database
	public static Dialog dialogList;
	/**
	 * Id of the word matched by the last successful excuteDictioary call; it keeps its previous
	 * value when nothing matches.
	 */
	public static int currentID = 0;
	public static final String keyPass = "KEY_PASS_PLACEHOLDER";
    /**
     * True when the last excuteDictioary match came from the Latin table, so the results are
     * Arabic words.
     */
    public static boolean isRightWord = false;
	public static String currentWord = "";
    /**
     * Set by CorrectDictioary: true when suggestions had to come from the Arabic table.
     */
    public static boolean isRightCorrect = false;
	
	/**
	 * Returns true only when the open database is already at versionUpdate and Relation has rows.
	 * Otherwise it returns false, even if it has just started a rebuild, because createStart
	 * finishes later on its own thread and then calls showProgram.
	 */
	public static boolean OpenConnection() {
        con = new ArbDbSQL(Global.act, "Data.1.0.0.2");
        if (con.open()) {
            if ((Setting.Version.equals(versionUpdate)) && (con.getCount("Relation", "") != 0)) return true;
            int dbID = ArbFile.getRawID(Global.act, "db");
            // getRawID yielding 0 is taken to mean no bundled database, and then no rebuild is
            // started.
            if (dbID != 0){
                createStart(dbID);
            }
        }
        return false;
	}

    /**
     * Copies the raw resource to external storage as db.zip, unzips it, restores the extracted db
     * file into con, removes the temporary files and then shows the program. The work runs on a
     * background thread behind a progress dialog.
     */
    public static void createStart(final int dbID){
        final ProgressDialog dialog = ProgressDialog.show(act, "", act.getString(R.string.arb_start_setting), true);
        Thread thread = new Thread() {
            public void run() {
                try {
                    String appName = act.getString(R.string.app_name);
                    ArbDirctory.createDir(appName);
                    String dirPath = Environment.getExternalStorageDirectory() + File.separator + appName + File.separator;
                    final String fileNameZip = dirPath + "db.zip";
                    String fileNameDB = dirPath + "db";

                    addMes("dirPath: " + dirPath);
                    addMes("fileNameZip: " + fileNameZip);
                    addMes("fileNameDB: " + fileNameDB);

                    // Removes files left by an earlier run so the copy and unzip start from
                    // nothing.
                    File fileZip = new File(fileNameZip);
                    if (fileZip.exists()) fileZip.delete();

                    File fileDB = new File(fileNameDB);
                    if (fileDB.exists()) fileDB.delete();

                    FileOutputStream os = new FileOutputStream(fileZip);
                    InputStream is = act.getResources().openRawResource(dbID);
                    byte[] buffer = new byte[1024];
                    int len;
                    // The finally block closes both streams even when a read or write throws; the
                    // outer catch then logs Error002.
                    try{
                        while ((len = is.read(buffer)) > 0) os.write(buffer, 0, len);
                    } finally {
                        is.close();
                        os.close();
                    }

                    ArbFile.unzip(fileNameZip, dirPath);
                    sleep(1000);

                    fileDB = new File(fileNameDB);
                    // The restore, version update and showProgram happen only if unzip produced a
                    // file named db; otherwise the dialog simply closes.
                    if (fileDB.exists()) {
                        con.restoreDB(fileDB, "The process has been successfully created the database");
                        sleep(1000);
                        if (fileZip.exists()) fileZip.delete();
                        if (fileDB.exists()) fileDB.delete();
                        File dirFile = new File(dirPath);
                        // File.delete on a directory only succeeds when it is empty, so this
                        // depends on both files having been removed first.
                        if(dirFile.isDirectory()) dirFile.delete();
                        Setting.setVersion();
                        // showProgram is posted to the UI thread because this code runs on the
                        // worker thread.
                        act.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    act.showProgram();
                                } catch(Exception e) {
                                    addError(Meg.Error002, e);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    addError(Meg.Error002, e);
                } finally {
                    // Runs on success and on failure, so the progress dialog never stays open.
                    dialog.cancel();
                }
            }
        };
        thread.start();
    }

	// Doubles single quotes so the text can be placed inside an SQL string literal
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Builds an SQL IN list of the word plus three spellings, depending on which alef form it
	 * contains. Only the first branch whose letter occurs is used, and replace changes every
	 * occurrence of it. It returns an empty string when none of the four letters appears, and the
	 * caller then falls back to an exact match.
	 */
	public static String GetListWord(String word){
		String listWord;
		listWord = "";
		if (word.indexOf("ا") >= 0){
			listWord =  "'" + word + "'";
			listWord = listWord + ", '" + word.replace("ا", "أ") + "'";
			listWord = listWord + ", '" + word.replace("ا", "إ") + "'";
			listWord = listWord + ", '" + word.replace("ا", "آ") + "'";
		}else if (word.indexOf("أ") >= 0){
			listWord =  "'" + word + "'";
			listWord = listWord + ", '" + word.replace("أ", "ا") + "'";
			listWord = listWord + ", '" + word.replace("أ", "إ") + "'";
			listWord = listWord + ", '" + word.replace("أ", "آ") + "'";
		}else if (word.indexOf("إ") >= 0){
			listWord =  "'" + word + "'";
			listWord = listWord + ", '" + word.replace("إ", "أ") + "'";
			listWord = listWord + ", '" + word.replace("إ", "ا") + "'";
			listWord = listWord + ", '" + word.replace("إ", "آ") + "'";
		}else if (word.indexOf("آ") >= 0){
			listWord =  "'" + word + "'";
			listWord = listWord + ", '" + word.replace("آ", "أ") + "'";
			listWord = listWord + ", '" + word.replace("آ", "إ") + "'";
			listWord = listWord + ", '" + word.replace("آ", "ا") + "'";
		}
		return listWord;
	}
	
	/**
	 * Translates a word. It first looks for the encrypted word in Latin; if that fails, it looks
	 * in Arabic, also trying the alef spellings. Then it gathers the words on the other side
	 * through Relation. Entries fill from index 0 and the unused slots stay null. If the input is
	 * blank or nothing matches, an all-null array is returned.
	 */
	public static TWord[] excuteDictioary(String word) {
		int intID;
		TWord[] listWord = new TWord[100];
		try {
			word = word.trim();
			if (word.equals("")) return listWord;
			
        	String sql = " select id , word from Latin ";
			// Latin rows hold encrypted text, so the comparison is made on the encrypted form.
			sql = sql + " where word = '" + escapeSql(ArbTextAES.encrypt(word)) + "'";
			ArbDbCursor cur = con.rawQuery(sql);
        	cur.moveToFirst();
        	intID = 0;
        	if (! cur.isAfterLast()) {
           		intID = cur.getInt(cur.getColumnIndex("id"));
           		isRightWord = true;
            }else{
            	// The word is already escaped here, so GetListWord quotes text in which every
            	// apostrophe is doubled.
            	String strArray = GetListWord(escapeSql(word));
            	if (strArray.equals(""))
            		sql = " select id , word from Arabic  where word = '" + escapeSql(word) + "'  order by word";
            	else
            		sql = " select id , word from Arabic  where word in (" + strArray + ")  order by word";
            	ArbDbCursor cur2 = con.rawQuery(sql);
            	cur2.moveToFirst();
            	if (! cur2.isAfterLast()) {
                  	intID = cur2.getInt(cur2.getColumnIndex("id"));
                  	isRightWord = false;
            	} 
            	cur2.close();
            }
        	cur.close();
        	
        	// An id of 0 means no row was found in either table, so no translation query is built.
        	if (intID != 0){
        		currentID = intID;
        		// A Latin match means the results are Arabic words linked by Relation.LatinID; an
        		// Arabic match means Latin words linked by Relation.ArabicID.
        		if (isRightWord)
        			sql = " select Arabic.id , word from Arabic ";
        		else
        			sql = " select Latin.id , word from Latin ";
        		if (isRightWord)
        			sql = sql + " INNER JOIN Relation ON ( Relation.ArabicID = Arabic.id ) ";
        		else
        			sql = sql + " INNER JOIN Relation ON ( Relation.LatinID = Latin.id ) ";
        		if (isRightWord)
        			sql = sql + " where Relation.LatinID = " + Integer.toString(intID) + " ";
        		else
        			sql = sql + " where Relation.ArabicID = " + Integer.toString(intID) + " ";
        		ArbDbCursor curWord = con.rawQuery(sql);
        		curWord.moveToFirst();
        		// Starts at -1 so the first row is stored at index 0.
        		int i = -1;
        		while (! curWord.isAfterLast()) {
        			i = i + 1;
        			word = curWord.getStr(curWord.getColumnIndex("word"));
        			// Only Latin results are encrypted, and those occur when the match was on the
        			// Arabic side.
        			if (! isRightWord)
        				word = ArbTextAES.decrypt(word);
        			listWord[i] = new TWord();
        			listWord[i].word = word;
        			listWord[i].id = curWord.getInt(curWord.getColumnIndex("id"));
        			listWord[i].isRight = isRightWord;
        			curWord.moveToNext();
        		}
        		curWord.close();
            }
        }
        catch (Exception e) {
        	addError(Meg.Error007, e);
        }
        return listWord;
	}
	
	/**
	 * Returns false as soon as some non-null entry has word equal to value, and true otherwise.
	 * Callers use true to mean the value is new. A null value never matches, and null slots are
	 * skipped.
	 */
	public static boolean ChackArray(TWord[] listWord, String value){
		boolean t;
			t = true;
			for (int i = 0; i < listWord.length; i++) {
				if (listWord[i] == null)
					t = true;
				else{
					if (value != null && value.equals(listWord[i].word)){
						t = false;
						break;
					}	
				}
			}
		return t;
	}
	
	/**
	 * Collects up to 16 distinct spelling suggestions from tableName in up to five passes, each
	 * run only while fewer than 16 are stored. Each fragment is encrypted before it is matched
	 * when isEnc is set. Entries get isRight = !isEnc. Count starts at -1 and ends at most at 15,
	 * because the loops stop once count reaches 15.
	 */
	public static TWord[] CorrectTable(String tableName, String word, boolean isEnc){
		int count;
		TWord[] listWord = new TWord[100];
		try {
			String sql;
			String sql2;
			String value;
			word = word.trim();
			if (word.equals(""))
				return listWord;
			// First pass: words starting with the whole input, shortest first.
			sql = " select word from " + tableName + " where word LIKE '";
			if (isEnc)
				sql = sql + escapeSql(ArbTextAES.encrypt(word));
			else
				sql = sql + escapeSql(word);
			sql = sql + "%'  order by length(word)  ";
			sql = sql + " LIMIT " + Integer.toString(15);
	
			ArbDbCursor cur = con.rawQuery(sql);
			cur.moveToFirst();
			count = -1;
			while (! cur.isAfterLast() && (count < 15)) {
				value = cur.getStr(cur.getColumnIndex("word"));
				if (isEnc)
					value =  ArbTextAES.decrypt(value);
				if (ChackArray(listWord, value)){
           			count = count + 1;
           			listWord[count] = new TWord();
           			listWord[count].word = value;
           			listWord[count].isRight = (! isEnc);
           		}
		    	cur.moveToNext();
			}
			cur.close();
			String f1, f2;
			// Second pass: the start and end of the word. For "garden" (six letters) f1 is "gar"
			// and f2 is "en"; for "cat" they are "ca" and "t".
			if ((count < 15) && (word.length() >= 3)){
				if (word.length() >= 5){
					f1 = word.substring(0, 3);
					f2 = word.substring(word.length() - 2, word.length());
				}else{
					f1 = word.substring(0, 2);
					f2 = word.substring(word.length() - 1, word.length());
				} 
				if (isEnc){
					f1 = ArbTextAES.encrypt(f1);
					f2 = ArbTextAES.encrypt(f2);
				}
				sql2 = " select word from  " + tableName + " where (word LIKE '" + escapeSql(f1) + "%') and (word LIKE '%" + escapeSql(f2) + "') ";
				sql2 = sql2 + "order by word";
				sql2 = sql2 + " LIMIT " + Integer.toString(15);
				ArbDbCursor cur2 = con.rawQuery(sql2);
				try{
					cur2.moveToFirst();
					while (! cur2.isAfterLast() && (count < 15)) {
						value = cur2.getStr(cur2.getColumnIndex("word"));
						if (isEnc)
							value =  ArbTextAES.decrypt(value);
						if (ChackArray(listWord, value)){
	           				count = count + 1;
	           				listWord[count] = new TWord();
	           				listWord[count].word = value;
	            			listWord[count].isRight = (! isEnc);
	           			}
		    			cur2.moveToNext();
					}
				}finally {
				  cur2.close();
				}
			}
			// Third pass: everything but the last letter as prefix and the last letter as suffix,
			// for example "garde%" and "%n".
			if ((count < 15) && (word.length() >= 2)){
				f1 = word.substring(0, (word.length() - 1));
				f2 = word.substring(word.length() - 1, word.length());
				if (isEnc){
					f1 = ArbTextAES.encrypt(f1);
					f2 = ArbTextAES.encrypt(f2);
				}
				sql2 = " select word from  " + tableName + " where (word LIKE '" + escapeSql(f1) + "%') and (word LIKE '%" + escapeSql(f2) + "') ";
				sql2 = sql2 + "order by word";
				sql2 = sql2 + " LIMIT " + Integer.toString(15);
				ArbDbCursor cur2 = con.rawQuery(sql2);
				try{
					cur2.moveToFirst();
					while (! cur2.isAfterLast() && (count < 15)) {
						value = cur2.getStr(cur2.getColumnIndex("word"));
						if (isEnc)
							value =  ArbTextAES.decrypt(value);
						if (ChackArray(listWord, value)){
	           				count = count + 1;
	           				listWord[count] = new TWord();
	           				listWord[count].word = value;
	            			listWord[count].isRight = (! isEnc);
	           			}
		    			cur2.moveToNext();
					}
				}finally {
				  cur2.close();
				}
			}
			// Fourth pass: for words longer than 4, drop two trailing letters ("garden" becomes
			// "gard%"); for exactly 4, drop one letter.
			if ((count < 15) && (word.length() > 4)){
				f2 = word.substring(0, (word.length() - 2));
				if (isEnc)
					f2 = ArbTextAES.encrypt(f2);
				sql = " select word from  " + tableName + " where word LIKE '" + escapeSql(f2) + "%' order by length(word) ";
				sql = sql + " LIMIT " + Integer.toString(15);
				ArbDbCursor cur2 = con.rawQuery(sql);
				try{
					cur2.moveToFirst();
					while (! cur2.isAfterLast() && (count < 15)) {
						value = cur2.getStr(cur2.getColumnIndex("word"));
						if (isEnc)
							value =  ArbTextAES.decrypt(value);
						if (ChackArray(listWord, value)){
           					count = count + 1;
           					listWord[count] = new TWord();
           					listWord[count].word = value;
							listWord[count].isRight = (! isEnc);
           				}
		    			cur2.moveToNext();
					}
				}finally {
				  cur2.close();
				}
			}else if ((count < 15) && (word.length() >= 4)){
				f2 = word.substring(0, (word.length() - 1));
				if (isEnc)
					f2 = ArbTextAES.encrypt(f2);
				sql = " select word from  " + tableName + " where word LIKE '" + escapeSql(f2) + "%' ";
				sql = sql + " order by word ";
				sql = sql + " LIMIT " + Integer.toString(15);
				ArbDbCursor cur2 = con.rawQuery(sql);
				
				try{
					cur2.moveToFirst();
					while (! cur2.isAfterLast() && (count < 15)) {
						value = cur2.getStr(cur2.getColumnIndex("word"));
						if (isEnc)
							value =  ArbTextAES.decrypt(value);
						if (ChackArray(listWord, value)){
	           				count = count + 1;
	           				listWord[count] = new TWord();
	           				listWord[count].word = value;
	           				listWord[count].isRight = (! isEnc);
	           			}
		    			cur2.moveToNext();
					}
				}finally {
				  cur2.close();
				 }
			}
			// Fifth pass, for six letters or more: rows containing the word, its middle or its
			// outer four letters. For "garden" the middle is "rd" and the outer letters are
			// "gaen".
			if ((count < 15) && (word.length() >= 6)){
				f1 = word.substring(2, (word.length() - 2));
				f2 = word.substring(0, 2);
				f2 = f2 + word.substring((word.length() - 2), word.length());
				if (isEnc){
					f1 = ArbTextAES.encrypt(f1);
					f2 = ArbTextAES.encrypt(f2);
				}
				sql2 = " select word from  " + tableName + " where (word LIKE '%" + escapeSql(word) + "%') or ";
				sql2 = sql2 + " (word LIKE '%" + escapeSql(f1) + "%') or (word LIKE '%" + escapeSql(f2) + "%') " + " ";
				sql2 = sql2 + " order by word ";
				sql2 = sql2 + " LIMIT " + Integer.toString(15);
				ArbDbCursor cur2 = con.rawQuery(sql2);	
				try{
					cur2.moveToFirst();
					while (! cur2.isAfterLast() && (count < 15)) {
						value = cur2.getStr(cur2.getColumnIndex("word"));
						if (isEnc)
							value =  ArbTextAES.decrypt(value);
						if (ChackArray(listWord, value)){
	           				count = count + 1;
	           				listWord[count] = new TWord();
	           				listWord[count].word = value;
	           				listWord[count].isRight = (! isEnc);
	           			}
		    			cur2.moveToNext();
					}
				}finally{
				  cur2.close();
				 }
			}
		} catch(Exception e) {
			addError(Meg.Error008, e);	
        }
        return listWord;
	}
	
	/**
	 * Tries encrypted suggestions from Latin first. Only when the first slot is empty does it
	 * query Arabic and set isRightCorrect to true.
	 */
	static public TWord[] CorrectDictioary(String word) {
		TWord[] listWord = CorrectTable("Latin", word, true);
		if (listWord[0] == null){
			isRightCorrect = true;
			listWord = CorrectTable("Arabic", word, false);
 		}else
 			isRightCorrect = false;
        return listWord;
	}

    public static boolean showList(AdapterWord adapterWord, String title){
        return showList(adapterWord, null, title);
    }
	
	/**
	 * An adapterSentences argument takes precedence over adapterWord. Errors are only logged, so
	 * the method returns true in every case.
	 */
	public static boolean showList(AdapterWord adapterWord, AdapterSentences adapterSentences, String title){
		try{
			dialogList = new Dialog(act);
			dialogList.setContentView(R.layout.dialog_list);
			
			dialogList.setTitle(title);
			dialogList.setCanceledOnTouchOutside(true);
			
			ListView listView = (ListView)dialogList.findViewById(R.id.listPreview);
			if (adapterSentences != null)
				listView.setAdapter(adapterSentences);	
			else
				listView.setAdapter(adapterWord);	
			listView.setClickable(true);
			listView.setCacheColorHint(0);
			dialogList.show();
		}catch(Exception e){
    		addError(Meg.Error023, e);
		}	
		return true;
	}
	
	/**
	 * A favourite is identified by the pair (id, Type); any matching row counts.
	 */
	public static boolean isFAV(int id, int type){
		boolean t = false;
		try{
	        if (con.getCount("fav", "id = " + Integer.toString(id) + " and Type = " + Integer.toString(type)) > 0)
	        	t = true;
		}catch(Exception e){
    		addError(Meg.Error027, e);
    	}
		return t;
	}
	
	/**
	 * Toggles the favourite: it deletes the row when the pair exists and inserts it otherwise.
	 */
	public static void setFAV(int id, int type){
		try{
	        if (isFAV(id, type)){
	        	String sql = " delete from fav where (id = " + Integer.toString(id) + ") ";
	        	sql = sql + " and (Type = " + Integer.toString(type) + ")";
	        	con.execute(sql);
	        }else{
	        	String sql = " insert into fav (id, Type) values (" + Integer.toString(id) + ", ";
	        	sql = sql + Integer.toString(type) + ")";
	        	con.execute(sql);
	        }
		}catch(Exception e){
    		addError(Meg.Error028, e);
    	}
	}
	
	/**
	 * Lists Type 0 favourites as decrypted Latin words, followed by Type 1 favourites as Arabic
	 * words sorted by word, all in one array. It shows the dialog and returns true only when at
	 * least one favourite exists.
	 */
	public static boolean searchFav(){
		try{
			TWord[] listWord = new TWord[1000];
			String sql;
			sql = " select Latin.word from fav ";
			sql = sql + " inner join Latin on Latin.id = fav.id ";
			sql = sql + " where fav.Type = 0 ";			
			ArbDbCursor cur = con.rawQuery(sql);
			cur.moveToFirst();
			// The index carries on into the Arabic loop, so the Arabic entries follow the Latin
			// ones.
			int i = 0;
			while (! cur.isAfterLast()) {
				listWord[i] = new TWord();
				listWord[i].word = ArbTextAES.decrypt(cur.getStr(cur.getColumnIndex("word")));
				listWord[i].isRight = false;
				cur.moveToNext();
				i = i + 1;
			}
			cur.close();
			
			sql = " select Arabic.word from fav ";
			sql = sql + " inner join Arabic on Arabic.id = fav.id ";
			sql = sql + " where fav.Type = 1 ";
			sql = sql + " order by Arabic.word ";		
			ArbDbCursor cur2 = con.rawQuery(sql);
			cur2.moveToFirst();
			while (! cur2.isAfterLast()) {
				listWord[i] = new TWord();
				listWord[i].word = cur2.getStr(cur2.getColumnIndex("word"));
				listWord[i].isRight = true;
				cur2.moveToNext();
				i = i + 1;
			}
			cur2.close();
			
			AdapterWord adapterWord = new AdapterWord(listWord);
			if (listWord[0] != null){
				showList(adapterWord, "Fav");
				return true;	
			}
		}catch(Exception e){
    		addError(Meg.Error031, e);
    	}
		return false;
	}

    public static void showMes(int _id){
        showMes(act, _id);
    }

	/**
	 * One result row: the id of the matched row, the display text and isRight, which marks Arabic
	 * text.
	 */
	public static class TWord {
		int id = 0;
		String word = "";
		boolean isFav = false;
		boolean isRight = false;
	}
}
