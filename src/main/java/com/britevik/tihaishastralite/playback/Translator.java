package com.britevik.tihaishastralite.playback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class Translator {

	public enum Script { EXACT, SIMPLE, DEVAN, TRANSL, INITIAL, PDCMD }
	
	/**
	 * Null until loadBols runs, so either translate method called before it throws
	 * NullPointerException.
	 */
	static HashMap<String,BolTranslation> bolMap;
	
	public static void loadBols(InputStream bolStream)	{
		bolMap = new HashMap<String,BolTranslation>();
		
		try
		{				
			String line = "";
			BufferedReader bolReader = new BufferedReader( new InputStreamReader(bolStream ) );
			line = bolReader.readLine();
			while( line != null )
			{
				// collapse runs of tabs and split at each tab
				line = line.replaceAll("\\t+", "\t");
				String [] chunks = line.split("\t"); // chunks will be strings chunked by tab char
				BolTranslation bolEntry = new BolTranslation( chunks );
				// With a duplicate first column, the later line wins.
				bolMap.put(chunks[0], bolEntry );
				line = bolReader.readLine();
			}
		}
		catch( Exception e )
		{
			System.err.println( "Error in Translator::initBols" );
			System.err.println( "Error: " + e.getMessage() );
		}		
	}
	
	public static String translatePhrase(String bolPhrase, Script key)	{
		
		String returnValue = "";
		// Both "|" and spaces separate bols. Unknown bols pass through unchanged, and every bol is
		// followed by a space.
		String[] morae = bolPhrase.split("\\|");
		
		for( int i=0; i<morae.length; i++ )	{
			morae[i] = morae[i].trim();
			String[] bols = morae[i].split(" ");
			// ~~~ bolPhrase has been string-partitioned, so the actual thing
			// that we need to translate is bols[0], bols[1], ..., bols[n]
			for( int j=0; j<bols.length; j++ )	{
				bols[j] = bols[j].trim();
				if( bols[j].length() == 0 )	continue; // skip empty tokens
				if( bolMap.containsKey(bols[j]) )
					returnValue += bolMap.get(bols[j]).getForm(key);
				else
					returnValue += bols[j];
				returnValue += " ";
			}
		}
		return returnValue;
	}
	
	public static String translateBol( String bolPhrase, Script key )
	{
		// Looks up the whole argument as a single key; it is never split.
		if( bolMap.containsKey(bolPhrase))
			return bolMap.get(bolPhrase).getForm(key);
		else
			return bolPhrase;		
	}
}
