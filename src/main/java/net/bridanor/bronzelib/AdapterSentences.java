/*
 * Supplies rows for a list that pairs each Latin sentence with its Arabic counterpart and a speak
 * button. The constructor copies both arrays into fixed 100-slot arrays. getView fills each row
 * through a cached holder, and the speak button's position tag lets one listener read the matching
 * Latin text aloud.
 */
package net.bridanor.bronzelib;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

public class AdapterSentences extends BaseAdapter
{
	/**
	 * Both arrays hold at most 100 rows, and index i in one matches index i in the other.
	 */
	private String wordLatin[]=new String[100];
	private String wordArabic[]=new String[100];
	private int rowCount=0;

	private class WordView 
	{
		TextView textLatin;
		TextView textArabic;
		ImageButton buttonSpeak;
	}
	/**
	 * Copies exactly the first 100 entries of each array, so both inputs need at least 100
	 * entries; rowCount is set only after the copy, so if copying throws, the adapter reports zero
	 * rows.
	 */
	public AdapterSentences(String[] Latin,String[] Arabic,int _rowCount){
		try{
			for (int i=0;i<wordLatin.length;i++){
				wordLatin[i]=Latin[i];
				wordArabic[i]=Arabic[i];
			}
			rowCount=_rowCount;
		}catch(Exception e){
			Global.addError(Meg.Error001, e);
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
	public View getView(int position, View convertView, ViewGroup parent){
		WordView holder;
		View vi=convertView;
		try{
			LayoutInflater inflater = Global.act.getLayoutInflater();
			// Only a fresh row is inflated and wired up; a recycled row reuses the holder stored
			// in its tag.
			if(convertView==null){
				holder=new WordView();
				vi=inflater.inflate(R.layout.box_sentences, null);
				holder.textLatin=(TextView)vi.findViewById(R.id.textLatin);
				holder.textLatin.setTextAppearance(Global.act, Setting.getSizeText());
				holder.textLatin.setTextColor(Color.WHITE);
				holder.textArabic=(TextView)vi.findViewById(R.id.textArabic);
				holder.textArabic.setTextAppearance(Global.act, Setting.getSizeText());
				holder.textArabic.setTextColor(-4133889);
				holder.buttonSpeak=(ImageButton)vi.findViewById(R.id.buttonSpeak);
				holder.buttonSpeak.setOnClickListener(new speak_click());
				vi.setTag(holder);
			}else{
				holder=(WordView)convertView.getTag();
				vi=convertView;
			}
			if (wordLatin[position]!=null){
				holder.textLatin.setText(wordLatin[position]);
				holder.textArabic.setText(wordArabic[position]);
				// The position tag tells the shared speak listener which sentence to read.
				holder.buttonSpeak.setTag(position);
			}
			return vi;
		}catch(Exception e){
			Global.addError(Meg.Error003, e);
			return vi;
		}
	}
	private class speak_click implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View v){
			try{
				int position=(Integer)v.getTag();
				Global.act.speakOutMain(wordLatin[position],false);
			}catch(Exception e){
				Global.addError(Meg.Error004, e);
			}
		}
	}
}
