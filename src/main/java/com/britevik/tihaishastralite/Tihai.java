package com.britevik.tihaishastralite;

import android.graphics.Color;
import android.text.style.RelativeSizeSpan;
import android.text.style.SubscriptSpan;
import android.text.style.UnderlineSpan;

import com.britevik.tihaishastralite.playback.Translator;
import com.britevik.tihaishastralite.playback.Translator.Script;

/**
 * One library tihai; palaMatras 0 marks an entry with only an expression and no pala to spell out.
 */
public class Tihai	{

	/*
	 * Represents a tihai in the library
	 */	
	private boolean simpleForm = false;	// no closing 'dha' and no gap
	private String matras;
	private String expression;
	private int palaMatras;
	private int gapCount;
	private int tihaiType;
	
	public Tihai(boolean simple, String postfix, String matras,  int palaMatras, int gap, int tihaiType)	{	
		simpleForm = simple;		
		this.matras = matras;
		this.expression = postfix;
		this.palaMatras = palaMatras;
		this.gapCount = gap;
		this.tihaiType = tihaiType;
	}
	
	/*
	 * used to get the bols ( simple English ) for a tihai given the pala length
	 */
	private String buildBols(int pala, boolean dhaTi )	{
		
		// base case, just dha
		if( pala == 1 )
			return "Dha ";
		// base case, just dha ti
		if( pala == 2 )
			return "Dha Ti " + (dhaTi ? "" : "");
		// base case, just dha ti te
		if( pala == 3 )
			return "Dha Ti Te " + (dhaTi ? "" : "");
		// base case, just dha dha ti te
		if( pala == 4 )
			return "Dha Dha Ti Te " + (dhaTi ? "" : "");
		// general case, symmetrical
		if( pala % 2 == 0 )	{
			// Splits the pala until the hard-coded 1 to 4 cases, so the result always holds pala
			// words, each followed by a space. For example, 6 gives "Dha Ti Te Dha Ti Te ".
			int half = pala/2;
			return buildBols(half,false) + buildBols(half,false);		
		}
		else
		{	// general case, asymmetrical 
			// The odd matra goes to the second half. For example, 5 gives "Dha Ti " + "Dha Ti Te
			// ".
			int half = pala/2 ;
			return buildBols(half,false) + buildBols(half+1,false);
		}
	}

	/*
	 * Converts to a Spannable piece using the given script
	 */
	public PatternText toSpannable(Script script)	
	{		
		// Entries without a pala show their raw expression.
		if( this.palaMatras == 0 )	return new PatternText(expression);
		
		String contiguousBols = buildBols(this.palaMatras, true);
		String translation = Translator.translatePhrase(contiguousBols, script);
		
		// The trim drops the trailing space that translatePhrase always leaves.
		PatternText spantext = new PatternText(translation.trim(), new RoundedTagSpan(0xFFCCCCCC) );
		spantext.appendWithSpans(""+this.palaMatras, new SubscriptSpan(), new RelativeSizeSpan(0.75f));
		
		if( this.simpleForm == true )
			return spantext;

		spantext.appendWithSpan(Translator.translatePhrase("Dha", script).trim(), new UnderlineSpan());
		spantext.appendWithSpans("1", new SubscriptSpan(), new RelativeSizeSpan(0.75f));
		String tmp = "";
		for( int i=0; i<gapCount; i++ )
			tmp += "S ";
		spantext.append(tmp);
		// The rest-count subscript is shown only when there are rests.
		if( gapCount > 0 )
			spantext.appendWithSpans(""+gapCount, new SubscriptSpan(), new RelativeSizeSpan(0.75f));
		return spantext;
	}
	
	/*
	 * Converts to a simple bar pattern to display in the tihai library
	 */
	public String toBarPattern()	{	
		if( this.palaMatras == 0 )	return "";
		
		String tmp = buildBols(this.palaMatras, false);
		if( this.simpleForm == true )
			return tmp.replaceAll(" ", "|");
		// For example, pala 3 with gap 2 gives "Dha|Ti|Te|Dha|-|-|".
		tmp = tmp + "Dha ";
		for( int i=0; i<gapCount; i++ )
			tmp += "- ";
		tmp = tmp.replaceAll(" ","|" );
		return tmp;		
	}
	
	/*
	 * Get the pala matras (-1 if simple, i.e. unavailable)
	 */
	public int getPalaMatras()	{
		if( simpleForm == true )
			return -1;
		return palaMatras;
	}
	
	/*
	 * Show a plain text description for reference
	 */
	public String describe()	{	
		if( this.palaMatras == 0 )	return "";		
		String tmp = "";
		if( tihaiType == 1 )
			tmp += "Short Tihai , ";	
		else
			tmp += "Long Tihai , ";			
		tmp += "Tihai matras: " + matras;
		tmp += " ,  Pala matras: " + palaMatras;
		return tmp;
	}

	/*
	 * Show a spannable derivation of postfix expression
	 */
	public PatternText toFormulaSpannable()	{
		String tmp = expression;
		// Needs "(", ")" and a "+" in the expression, or substring throws
		// StringIndexOutOfBoundsException. The text inside the first parentheses is shown twice.
		String base = tmp.substring(0, tmp.indexOf("("));
		String parenth = tmp.substring(tmp.indexOf("(")+1, tmp.indexOf(")"));
		// The +2 skips the "+" and the character after it.
		String closing = tmp.substring(tmp.lastIndexOf("+")+2);
			
		PatternText tmpSt = new PatternText( base );
		
		tmpSt.appendWithSpan(parenth, new RoundedTagSpan(Color.argb(150, 180, 180, 180)));
		tmpSt.append(" + ");
		tmpSt.appendWithSpan(parenth, new RoundedTagSpan(Color.argb(150, 180, 180, 180)));
		tmpSt.append(" + ");
		tmpSt.appendWithSpan(closing, new RoundedTagSpan(Color.argb(150, 180, 180, 180)));
		
		return tmpSt;
	}
	
	/*
	 * standard overload, get the postfix expression
	 */
	public String toString()	{	return expression;	}
}
