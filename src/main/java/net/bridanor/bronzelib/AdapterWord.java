/*
 * Feeds a list of words in which tapping a row searches for that word in the main activity and
 * closes any open list dialog, while a speak button reads the word aloud. The constructor copies
 * the given words into a 1000-slot array, getView binds one row through a cached holder, and both
 * click listeners recover the row from the position stored in the clicked view's tag.
 */
package net.bridanor.bronzelib;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdapterWord extends BaseAdapter {
	private Global.TWord[] word=new Global.TWord[1000];
	private int rowCount=0;

	private class WordView {
		TextView textWord;
		LinearLayout layoutWord;
		ImageButton buttonSpeak;
	}
	/**
	 * Each non-null entry is copied into a new TWord at the same index, and rowCount becomes the
	 * last non-null index plus one, so gaps stay null: with entries only at 0 and 3, rowCount is 4
	 * and rows 1 and 2 show blank.
	 */
	public AdapterWord(Global.TWord[] _word){
		try{
			rowCount=0;
			for (int i=0;i<_word.length;i++){
				if (_word[i]!=null){
					word[i]=new Global.TWord();
					word[i].word=_word[i].word;
					word[i].id=_word[i].id;
					word[i].isFav=_word[i].isFav;
					word[i].isRight=_word[i].isRight;
					rowCount=i+1;			
				}
			}
			Global.addMes("rowCount: "+Integer.toString(rowCount));
		}catch(Exception e){
			Global.addError(Meg.Error029,e);
		}
	}

	@Override
	public int getCount(){
		return rowCount;
	}

	@Override
	public Object getItem(int position){
		return position;
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		WordView holder;
		View vi=convertView;
		try{
			LayoutInflater inflater = Global.act.getLayoutInflater();
			// Only a fresh row is inflated and given listeners; a recycled row reuses the holder
			// stored in its tag.
			if(convertView==null){
				holder=new WordView();
				vi=inflater.inflate(R.layout.box_word, null);
				holder.textWord=(TextView)vi.findViewById(R.id.textWord);
				holder.textWord.setTextAppearance(Global.act, Setting.getSizeText());
				holder.layoutWord=(LinearLayout)vi.findViewById(R.id.layoutWord);
				holder.layoutWord.setOnClickListener(new word_click());
				holder.buttonSpeak=(ImageButton)vi.findViewById(R.id.buttonSpeak);
				holder.buttonSpeak.setOnClickListener(new speak_click());
				vi.setTag(holder);
			}else{
				holder=(WordView)convertView.getTag();
				vi=convertView;
			}
			if (word[position]!=null){
				holder.textWord.setText(word[position].word);
				holder.layoutWord.setTag(position);
				holder.buttonSpeak.setTag(position);
				// Right alignment with a hidden speak button needs both the word's isRight flag
				// and the app-wide TypeApp.isLanguageRight, while the text colour below depends on
				// isRight alone.
				if (word[position].isRight && TypeApp.isLanguageRight){
					holder.textWord.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
					holder.buttonSpeak.setVisibility(View.GONE);
				}else{
					holder.textWord.setGravity(Gravity.CENTER_VERTICAL);	
					holder.buttonSpeak.setVisibility(View.VISIBLE);
				}
				if (word[position].isRight){
					holder.textWord.setTextColor(-3608065);
				}else{
					holder.textWord.setTextColor(Color.WHITE);
				}
			}else{
				// A null slot inside rowCount clears the text and hides the speak button, so a
				// recycled view shows no leftover word.
				holder.textWord.setText("");
				holder.buttonSpeak.setVisibility(View.GONE);
			}
			// The textSpeak view always takes the speak button's visibility, whether shown or
			// gone.
			vi.findViewById(R.id.textSpeak).setVisibility(holder.buttonSpeak.getVisibility());
			return vi;
		}catch(Exception e){
			Global.addMes("position: "+Integer.toString(position));
			Global.addError(Meg.Error019,e);
			return vi;
		}
	}
	class word_click implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View v){
			try{
				// Rows with no tag or with a null word are ignored.
				if (v.getTag()==null) return;
				int position=(Integer)v.getTag();
				if (word[position]==null) return;
				// The search text is set before executeSearch runs so the search uses it; the list
				// dialog is dismissed only if one exists.
				Global.act.editInput.setText(word[position].word);
				Global.act.executeSearch();
				if (Global.dialogList!=null) Global.dialogList.dismiss();
			}catch(Exception e){
				Global.addError(Meg.Error006, e);
			}
		}
	}
	class speak_click implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View v){
			try{
				int position=(Integer)v.getTag();
				// The isRight flag is passed along with the text so the speech call knows which
				// kind of word it reads.
				Global.act.speakOutMain(word[position].word,word[position].isRight);
			}catch(Exception e){
				Global.addError(Meg.Error006, e);
			}
		}
	}
}
