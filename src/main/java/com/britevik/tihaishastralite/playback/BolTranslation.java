package com.britevik.tihaishastralite.playback;

import android.os.Build;

public class BolTranslation {
	
	String exact,simple,pdcmd,translit,initial;
	String devanagari; // depends on the platform version
	
	/**
	 * Needs at least nine tab-separated columns, or this throws ArrayIndexOutOfBoundsException and
	 * loadBols stops at this line.
	 */
	public BolTranslation(String[] parts )	{
		this.exact = parts[0];
		this.pdcmd = parts[1];
		this.simple = parts[2];
		// API level 10 and below read column 3; later levels read column 4.
		if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 )
			this.devanagari = parts[3];
		else
			this.devanagari = parts[4];
		this.translit = parts[5];
		this.initial = parts[6];
		// columns 7 and 8 must be present but are not used
		String unusedSeventh = parts[7];
		String unusedEighth = parts[8];
		
		// "S" is kept literally; any other value is a run of hex codes, each prefixed by "u".
		if( !this.devanagari.equals("S") )	{
			// remove backslashes
			this.devanagari = this.devanagari.replace("\\","");
			
			// convert hexadecimal codes separated by 'u' into characters
			String[] bols = this.devanagari.split("u");
			this.devanagari = "";
			// Starts at 1 because the piece before the first "u" is empty. For example, two codes
			// split into three pieces.
			for( int i=1; i<bols.length; i++ )	{
				int code = Integer.parseInt(bols[i],16);
				char myChar = (char)code;
				this.devanagari += myChar;			
			}
		}

		int idx = 0;
		String tmp = "";
		idx = this.translit.indexOf("\\");
		if( idx == -1 ) // no escaped characters
			return;			

		while( idx != -1 )	{
			if( idx != 0 )
				tmp += this.translit.substring(0,idx);
			// Each escape takes six characters: a backslash, one marker character and four hex
			// digits.
			String nibble = this.translit.substring(idx+2,idx+6);
			int code = Integer.parseInt(nibble,16);
			char myChar = (char)code;
			tmp += myChar;

			this.translit = this.translit.substring(idx+6);
			idx = this.translit.indexOf("\\");				
		}
		this.translit = tmp + this.translit;
	}
	
	// called to get the translation in the user-selected form
	public String getForm(Translator.Script option )	{
		switch (option) {
		case EXACT:	return this.exact; 
		case SIMPLE: return this.simple;
		case DEVAN:	return this.devanagari;
		case TRANSL: return this.translit;
		case INITIAL: return this.initial;
		case PDCMD: return this.pdcmd;
		default:
			return this.exact;			
		}		
	}
}
