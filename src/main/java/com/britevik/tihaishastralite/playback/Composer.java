/*
 * Turns a pala string and a teka from TekaLibrary into a timed syllable list, a bar-marked text
 * line and summary figures, all kept in static fields. setup stores the teka index, laya index,
 * pala and sum position, then runs composeTihai at tempo 60 so that buildDisplay has the start
 * position and part lengths to show. The export methods recompose into the shared syllables and
 * durations lists and write them out as semicolon-ended commands. Every method reads and rewrites
 * the same static state. exportSequence depends on setup having run first, because sectionSize is
 * set only by composeTihai and is used as a divisor.
 */
package com.britevik.tihaishastralite.playback;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.britevik.tihaishastralite.PatternText;
import com.britevik.tihaishastralite.RoundedTagSpan;
import com.britevik.tihaishastralite.playback.Translator.Script;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Composer	{
	
	public static String pala;
	private static int tekaIndex;
	private static int layaIndex;
	private static int sectionSize;
	private static int sumPosition;
	/**
	 * These are parallel lists. After composing, durations has one more entry than syllables,
	 * because a leading 0 is inserted. Entry i is the wait in milliseconds before syllable i, and
	 * the last entry is the length of the final syllable.
	 */
	static ArrayList<String> syllables = new ArrayList<String>();
	static ArrayList<Double> durations = new ArrayList<Double>();
	private static String output;
	/**
	 * Holds the tihai start (0-based beat within the teka) and the lengths in beats of the pala,
	 * the trailing gap and the deficit. composeTihai fills these and buildDisplay reads them.
	 */
	private static double startPosition, primaryPart, secondaryPart, tailPart;
	
	/**
	 * Keeps the whole part as digits and cuts the remainder to four decimals. It then scales the
	 * remainder by 720 and picks a fraction character by threshold. For example, 2.5 gives rInt
	 * 360, so the result is "2" followed by the character of the 340 branch. A whole number
	 * returns only its digits, and a zero whole part is dropped. A remainder below 100/720 returns
	 * only "?", without the whole part.
	 */
	private static String formatFraction( double value )	{
		int firstPart = (int)value;
		double rest = (int)(value*10000.0)/10000.0 - firstPart;
		String tmp = String.valueOf(firstPart);
		if( rest == 0 )	return tmp;		
		if( firstPart == 0 )	tmp = "";
		
		// fractional part in 720ths, mapped to the nearest common fraction
		int rInt = (int)(rest*2.0*3.0*4.0*5.0*6.0);
		if( rInt >= 590 )	return tmp + "\u215a";
		if( rInt >= 556 )	return tmp + "\u2158";
		if( rInt >= 520 )	return tmp + "\u00be";
		if( rInt >= 460 )	return tmp + "\u2154";
		if( rInt >= 412 )	return tmp + "\u2157";
		if( rInt >= 340 )	return tmp + "\u00bd";
		if( rInt >= 268 )	return tmp + "\u2156";
		if( rInt >= 220 )	return tmp + "\u2153";
		if( rInt >= 160 )	return tmp + "\u00bc";
		if( rInt >= 124 )	return tmp + "\u2155";	
		if( rInt >= 100 )	return tmp + "\u2159";
		return "?";	
	}
	
	private static void composeSimple( int tempo )	{
		
		// Milliseconds per beat, rounded. At the tempo 150 that exportSequence uses, this is 400.
		double duration = Math.round(60000.0/tempo);	
		syllables.clear();
		durations.clear();
		// Here each bol of the pala, not of a teka, takes one full beat.
		PaddedTeka teka = new PaddedTeka(pala, sumPosition);
		output = "";
		int bolCount = teka.getBolCount();
		for( int i=0; i<bolCount; i++ )	{
			output += teka.getText(i).trim() + " ";

			addSyllables( teka.getVariants(i), duration );
			output = output + "|";
		}
		
		// solve jitter problem
		double sum = 0.0;
		// Snaps the running total onto a beat boundary when it lies 1 to 9 ms away from one. With
		// 400 ms beats, a sum of 403 gives remainder 3, so 3 is taken off this syllable. A sum of
		// 797 gives remainder 397; the distance up is 3, so 3 is added. The same pass converts
		// each syllable to its PDCMD form.
		for( int i=0; i<durations.size(); i++ )	{	
			syllables.set(i, Translator.translateBol(syllables.get(i), Script.PDCMD ));			
			sum = sum + durations.get(i);	
			double remainder = sum%duration;
			int ccrOffset = (int)remainder;
			int possibleCCR = (int)(duration-remainder);
			possibleCCR = (possibleCCR<ccrOffset) ? possibleCCR : ccrOffset;
			if( possibleCCR > 0 && possibleCCR < 10 )	{
				double scaleFactor = (possibleCCR == remainder ) ? -1.0 : 1.0;
				durations.set(i, durations.get(i)+scaleFactor*possibleCCR);
				sum += scaleFactor*possibleCCR;
			}
		}
		// Prepending 0 shifts each length onto the following syllable. The exports therefore write
		// each syllable with the wait since the previous one, starting at 0, and keep the last
		// length for the closing stop note.
		durations.add(0, 0.0 );
	}
	
	private static void composeTihai( int tempo )	{
		
		// ------------------
		// laya initializations:
		
		int cycleLength = getCycleLength();
		
		// ------------------
		// teka / tihai initializations:
		
		syllables.clear();
		durations.clear();
		PaddedTeka padded = new PaddedTeka(pala,sumPosition);
		// tekaIndex must name a loaded teka. Its bol count is both the number of beats per cycle
		// and the section size used by the exports.
		Teka teka = TekaLibrary.getTeka(tekaIndex);
		setSectionSize(teka.getBolCount());
		
		// ------------------
		// composer mainline:
		
		output = "";
		// total number of counts in tihai
		int fullTihaiLength = 3*padded.getActiveLength()
				+ 2*padded.getTrailingDashes()
				- padded.getDeficit(); 
		// beat of the teka at which the tihai starts
		double startBeat = teka.getBolCount() - (double)fullTihaiLength/cycleLength;
		// lengths of the pala, the gap and the deficit in beats
		primaryPart = padded.getActiveLength()/(double)cycleLength;
		secondaryPart = padded.getTrailingDashes()/(double)cycleLength;
		tailPart = padded.getDeficit()/(double)cycleLength;
		
		while( startBeat < 1 )	startBeat += teka.getBolCount();
		startPosition = startBeat;
		// fix any off-by-one errors
		int tekaPosition = (int) startBeat;
		// flush is 1 only when startBeat is whole. Otherwise tekaPosition is lowered by one more,
		// so the bol that holds the fractional start goes to the transition block. Example: a
		// 16-bol teka, laya index 1 (2 sub-beats per beat) and a 5-bol pala with sum position -1
		// give a 15 sub-beat tihai. That makes startBeat 8.5 and tekaPosition 7. Bols 0 to 6 play
		// whole, bol 7 plays plus half a beat of dash, and the three palas fill the last 7.5
		// beats.
		int flush = ((startBeat - tekaPosition)>0) ? 0 : 1;
		tekaPosition -= flush^1;
		
		// This is milliseconds per beat. Each padded bol in the phases below gets
		// duration/cycleLength.
		double duration = Math.round(60000.0/tempo);
		// handle scenarios, based on where the tihai is being played
		if( startBeat < teka.getBolCount()/2 )	{		
			// early start: play one full teka first
			for( int i=0; i<teka.getBolCount(); i++ )	{
				output += teka.getText(i) + " |";
				addSyllables(teka.getVariants(i), duration);
			}
		}
		// first part (bols before the dash bols)
		for( int i=0; i<tekaPosition; i++ )	{
			output += teka.getText(i) + " |";
			addSyllables(teka.getVariants(i), duration);
		}
		int subBeatCount = 0; // counts the sub-beats written so far
		if( flush == 0 )	{	// if there's a transition block, deal with it
			output += teka.getText(tekaPosition) + " |";
			addSyllables(teka.getVariants(tekaPosition), duration);
			String[] matchDash = {"-"};
			// Equals the fractional part of startBeat, because tekaPosition was floored and then
			// lowered by one. The dash adds this fraction of a beat to the previous syllable.
			double dashCount = startBeat-tekaPosition-1;
			addSyllables(matchDash, dashCount*duration);
			// pull from last count to first to fill in dashes
			int dashes = (int)(dashCount*cycleLength);
			// Transition dashes also advance subBeatCount, so the bar marks line up with sub-beats.
			for( int i=0; i<dashes; i++ )	{
				// Writes one dash per whole sub-beat in that fraction. Half a beat at 2 sub-beats
				// per beat gives one dash.
				output += "- ";	
				subBeatCount++;
			}
		}
		// transition block over, now we go to full counts
		for( int phase=1; phase<=3; phase++ )	{
			int endSize;
			// The last pala stops after activeLength - deficit bols. When a sum position is set,
			// this equals the sum position, so the trailing gap is not played. The first two palas
			// play every bol, gap included.
			if( phase == 3 )	endSize = padded.getActiveLength()-padded.getDeficit();
			else endSize = padded.getBolCount();
			
			for( int i=0; i<endSize; i++ )	{
				output += padded.getText(i).trim() + " ";
				String[] tmp = padded.getVariants(i);
				addSyllables( tmp, duration/cycleLength );
				subBeatCount++;
				// A bar mark follows each full beat's worth of sub-beats, and the transition
				// dashes count toward it.
				if( subBeatCount%cycleLength == 0 )
					output += "|";
			}
		}

		// Applies the same beat-boundary snapping and leading 0 as composeSimple, measured against
		// a whole beat.
		double sum = 0.0;
		for( int i=0; i<durations.size(); i++ )	{
			syllables.set(i, Translator.translateBol(syllables.get(i), Script.PDCMD ));			
			sum = sum + durations.get(i);	
			double remainder = sum%duration;
			int ccrOffset = (int)remainder;
			int possibleCCR = (int)(duration-remainder);
			possibleCCR = (possibleCCR<ccrOffset) ? possibleCCR : ccrOffset;
			if( possibleCCR > 0 && possibleCCR < 10 )	{
				double scaleFactor = (possibleCCR == remainder ) ? -1.0 : 1.0;
				durations.set(i, durations.get(i) + scaleFactor*possibleCCR);
				sum += scaleFactor*possibleCCR;
			}
		}
		durations.add(0, 0.0 );
	}

	/**
	 * Sub-beats per beat; layaIndex 0 gives 1.
	 */
	private static int getCycleLength()	{	return layaIndex + 1;	}

	// -- Accessor methods
	
	public static int getLayaIndex()	{	return layaIndex;	}
	public static String getPala()	{	return pala;	}
	public static int getSumPosition()	{	return sumPosition;	}
	public static int getTekaIndex()	{	return tekaIndex;	}
	public static int getSectionSize()	{	return sectionSize;	}
	public static String getOutput()	{	return output;	}

	/**
	 * Index 0 builds the sum as pala, gap, pala, gap, final pala, with a total of 3 primary + 2
	 * secondary - tail beats. Index 1 shows only that total, and index 2 shows the start beat
	 * counted from 1. Any other index gives "?". All values come from the most recent composeTihai
	 * run.
	 */
	public static PatternText buildDisplay(int i)	{
		PatternText tmp;
		if( i == 0 )	{
			tmp = new PatternText("Matras: ");
			tmp.appendWithSpan(formatFraction(primaryPart+secondaryPart+primaryPart+secondaryPart+primaryPart-tailPart)+" = ",
					new ForegroundColorSpan(Color.RED) );
			// With no sum position, the gap and the deficit are both 0, so each pala is shown as a
			// single figure.
			if( sumPosition == -1 )	{
				tmp.appendWithSpan(formatFraction(primaryPart), new RoundedTagSpan(Color.LTGRAY));
				tmp.append(" + ");				
				tmp.appendWithSpan(formatFraction(primaryPart), new RoundedTagSpan(Color.LTGRAY));
			}
			else if( "0".equals(formatFraction(secondaryPart)) )	{
				tmp.appendWithSpan(formatFraction(primaryPart-tailPart)+" + "+formatFraction(tailPart), new RoundedTagSpan(Color.LTGRAY));
				tmp.append(" + ");
				tmp.appendWithSpan(formatFraction(primaryPart-tailPart)+" + "+formatFraction(tailPart), new RoundedTagSpan(Color.LTGRAY));
			}
			else	{
				tmp.appendWithSpan(formatFraction(primaryPart-tailPart)+" + "+formatFraction(tailPart)+" + "+formatFraction(secondaryPart), new RoundedTagSpan(Color.LTGRAY));
				tmp.append(" + ");
				tmp.appendWithSpan(formatFraction(primaryPart-tailPart)+" + "+formatFraction(tailPart)+" + "+formatFraction(secondaryPart), new RoundedTagSpan(Color.LTGRAY));
			}
			tmp.append(" + ");
			tmp.appendWithSpan(formatFraction(primaryPart-tailPart), new RoundedTagSpan(Color.LTGRAY));
		}
		else if( i == 1 )	{
			tmp = new PatternText("Tihai Length: \n", new StyleSpan(Typeface.ITALIC));
			tmp.appendWithSpan(formatFraction(primaryPart+secondaryPart+primaryPart+secondaryPart+primaryPart-tailPart), new ForegroundColorSpan(Color.RED) );
		}
		else if( i == 2 )	{
			tmp = new PatternText("Starting Matra: \n", new StyleSpan(Typeface.ITALIC));
			tmp.appendWithSpan(formatFraction(startPosition+1.0), new ForegroundColorSpan(Color.RED) );	
		}
		else
			tmp = new PatternText("?");
		return tmp;
	}
	
	/**
	 * Splits duration evenly across the variants, rounding each share to whole milliseconds. tir,
	 * kit and taka each become two syllables of half a share, so 400 ms over {Dha, tir} gives Dha
	 * 200, Ti 100, Re 100. A dash adds its share to the previous entry, so an entry must already
	 * exist.
	 */
	private static void addSyllables( String[] syl, double duration)	{
		
		double segmentDuration = Math.round(duration/syl.length);
		for( int i=0; i<syl.length; i++ )	{
			if( syl[i].equals("-"))
				durations.set(durations.size()-1, durations.get(durations.size()-1)+segmentDuration );				
			else if( syl[i].equals("tir"))	{
				syllables.add("Ti");
				durations.add(0.5*segmentDuration);
				syllables.add("Re");
				durations.add(0.5*segmentDuration);
			}
			else if( syl[i].equals("kit"))	{
				syllables.add("Ki");
				durations.add(0.5*segmentDuration);
				syllables.add("Te");
				durations.add(0.5*segmentDuration);			
			}
			else if( syl[i].equals("taka"))	{
				syllables.add("Re");
				durations.add(0.5*segmentDuration);
				syllables.add("Ki");
				durations.add(0.5*segmentDuration);
			}
			else	{
				syllables.add( syl[i] );
				durations.add(segmentDuration);
			}
		}
	}
	
	public static void setup( int tekaIdx, int layaIdx, String palaText, int sumPos )
	{
		tekaIndex = tekaIdx;
		layaIndex = layaIdx;		
		sumPosition = sumPos;
		pala = palaText;
		composeTihai(60); // computes the values shown by buildDisplay
	}
	
	public static void setSectionSize( int size )	{	sectionSize = size;	}
	
	public static void exportSequence( FileOutputStream seqStream,
			FileOutputStream tempoStream)	{
		
		composeSimple(150);	// manually compose this to the correct tempo
		
		try
		{
			// getSectionSize is the bol count of the teka used in the last composeTihai, so a
			// marker follows every sectionSize notes. It stays 0 until setup has run.
			for( int i=0; i<syllables.size(); i++ )
			{
				String tmp = String.valueOf(durations.get(i));
				tmp += " play";
				tmp += syllables.get(i);
				tmp += " ";
				// Each note is written as its wait, "play" joined to the syllable, a space and its
				// index, ending in a semicolon.
				seqStream.write( (tmp + Integer.toString(i) + ";").getBytes() );
				
				// print check char after n notes -- new bar
				if( i != 0 && i%getSectionSize() == 0 )
					seqStream.write("0 sqlist 1;".getBytes() );
			}
			// write end (stop) note
			seqStream.write( (durations.get(durations.size()-1) + ";").getBytes() );
			// list index always 1 for now
			seqStream.write("0 sqlist 1;".getBytes() );			
			// close
			seqStream.close();
		}
		catch( IOException ex )
		{
			
		}
		
		try
		{
			// The tempo stream receives no data and is only closed.
			tempoStream.write("".getBytes());
			
			tempoStream.close();
		}
		catch( IOException ex )
		{
			
		}		
	}
	
	public static void exportWithTempo( int tempo, boolean useMetronome,
			FileOutputStream seqStream,
			FileOutputStream tempoStream)	{
		
		// Recomposes at the requested tempo. This also refreshes the display values and
		// sectionSize.
		composeTihai(tempo);
		
		try
		{
			for( int i=0; i<syllables.size(); i++ )
			{
				String tmp = String.valueOf(durations.get(i));
				tmp += " play";
				tmp += syllables.get(i);
				tmp += " ";
				seqStream.write( (tmp + Integer.toString(i) + ";").getBytes() );
				
				// print check char after n notes -- new bar
				if( i != 0 && i%getSectionSize() == 0 )
					seqStream.write("0 sqavar 1;".getBytes() );				
			}			
			// write end stop note
			seqStream.write( (durations.get(durations.size()-1) + ";").getBytes() );
			seqStream.close();
		}
		catch( IOException ex )
		{
			
		}
		
		try
		{
			// Beat length for the metronome, truncated rather than rounded as in composing. For
			// example, 60000/90 gives 666.
			int duration = (int)(60000.0f/tempo);
			String metroStream = "";
			if( useMetronome == true )
			{
				metroStream = "0 play" + "ghung";
				metroStream += " 1;";				
				// Writes one tick for each syllable after the first, each one beat after the
				// previous, and each followed by a list marker.
				for( int i=1; i<syllables.size(); i++ )
				{
					metroStream += duration + " play" + "ghung" + " " + 
						Integer.toString(i) + ";";
					metroStream += "0 sqlist 1;";
				}				
			}
			// This closing entry is written whether or not the metronome is on, so the tempo
			// stream always ends with a duration and a marker.
			metroStream += duration + ";";
			metroStream += "0 sqlist 1;";
			tempoStream.write(metroStream.getBytes());
			
			tempoStream.close();
		}
		catch( IOException ex )
		{
			
		}		
	}
}
