package com.britevik.tihaishastralite.playback;

import java.util.ArrayList;

/*
 * Represents a teka as a list of bols
 */
public class Teka	{	
	
	/**
	 * Stays null for the one-argument constructor, so getMatra on such a teka throws
	 * NullPointerException for any in-range index.
	 */
	ArrayList<Integer> matras = null; // only set by the two-argument constructor
	Bol[] bols;	// all bols

	/*
	 * Constructor for elaborate tekas in library
	 */
	public Teka(String tekaText)	{
		// handle the bolStream, removing double/multiple
		// whitespace and delimiting at the |		
		tekaText = tekaText.replaceAll("\\s+", " ");
		tekaText = tekaText.trim();
		// String.split drops trailing empty pieces, so "a|b|" yields two bols.
		String rawBolList[] = tekaText.split("\\|");
		int size = rawBolList.length;
		bols = new Bol[size];
		for( int i=0; i<size; i++ )
			bols[i] = new Bol(rawBolList[i]);
	}
	
	/*
	 * Constructor for tekas with a matra list
	 */
	public Teka(String bolStream, String matraStream)	{

		matras = new ArrayList<Integer>();
		
		// handle the bolStream, removing double/multiple
		// whitespace and delimiting at the |		
		bolStream = bolStream.replaceAll("\\s+", " ");
		bolStream = bolStream.trim();
		String rawBolList[] = bolStream.split("\\|");
		int size = rawBolList.length;
		bols = new Bol[size];
		for( int i=0; i<size; i++ )
			bols[i] = new Bol(rawBolList[i]);
		
		// read one matra per bol
		String rawMatraList[] = matraStream.trim().split("\\s+");
		for( int i=0; i<size; i++ )	// read in the matras
			matras.add(Integer.parseInt(rawMatraList[i]));
	}


	public int getMatraType(int idx)	{	
		// Out-of-range indexes return -1 instead of throwing.
		if( idx < 0 || idx >= bols.length )	return -1;
		else return matras.get(idx);	
	}
	public int getBolCount()	{	return bols.length;	}
	public String[] getVariants(int idx)	{	return bols[idx].getVariants();	}
	public String getText( int idx )	{	return bols[idx].getText();	}
}
