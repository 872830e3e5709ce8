package com.britevik.tihaishastralite.playback;

/*
 * Any teka that is musically padded, begin padded before tihai to match cycle
 */
public class PaddedTeka extends Teka	{
	
	int fullLength = 0;		// expected length of teka
	int activeLength = 0;	// current length of teka
	int trailingDashes = 0;	// trailing dashes
	
	/**
	 * Sum position -1 means there is no expected length, so trailing dashes stay 0 and getDeficit
	 * returns 0.
	 */
	public PaddedTeka(String text, int sumPosition)	{	super(text);	
		fullLength = sumPosition;
		if( sumPosition == -1 )
			trailingDashes = 0;
		else
		{
			// Counts "-" bols backwards from the last one.
			for( int i=getBolCount()-1; i>=0 && getText(i).trim().equals("-"); i-- )
				trailingDashes++;
		}
		activeLength = getBolCount() - trailingDashes;
	}	
	
	/*
	 * access the current length of the teka
	 */
	public int getActiveLength()	{	return activeLength;	}
	
	/*
	 * access the number of trailing dashes in the teka
	 */
	public int getTrailingDashes()	{	return trailingDashes;	}

	/*
	 * get the deficit in length (positive number w/ negative effect)
	 */
	public int getDeficit()	{	
		if( fullLength == -1 )	return 0;
		// For example, an active length of 7 against a full length of 8 gives -1.
		return (activeLength - fullLength);
	}
}
