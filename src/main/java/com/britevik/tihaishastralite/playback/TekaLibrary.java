package com.britevik.tihaishastralite.playback;

import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TekaLibrary	{
	
	/**
	 * Shared by the whole app; keys are entry positions in the file, counted from 0.
	 */
	static SparseArray<Teka> tekas = new SparseArray<Teka>();

	public static Teka getTeka( int idx )	{
		return tekas.get(idx);
	}
	public static void loadTekas( InputStream teka_text )
	{
		// Every earlier entry is lost on reload, even if this load fails.
		tekas.clear();
		try
		{
			int i = 0; // keep track of number read for initialization
			BufferedReader tekaLib = new BufferedReader( new InputStreamReader(teka_text ) );		
			// Each call here consumes the first line of a three-line group. A missing line makes
			// the Teka constructor throw, and the entries read so far are kept.
			while( tekaLib.readLine() != null )
			{
				// entries are groups of three lines; the first line of each group is skipped
				String tekaString = tekaLib.readLine();
				String matraString = tekaLib.readLine();					
				Teka teka = new Teka(tekaString, matraString);
				tekas.put(i, teka );
				i++;					
			}
		}
		catch( Exception e )
		{
			System.err.println( "Error in initTekas" );
			System.err.println( "Error: " + e.getMessage() );			
		}						
	}
}
