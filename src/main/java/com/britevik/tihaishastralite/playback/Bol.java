package com.britevik.tihaishastralite.playback;

/*
 * One matra of a teka: its text as given, and the syllables it holds
 */
public class Bol	{

	private String text;

	public Bol(String text)	{	this.text = text;	}

	public String getText()	{	return text;	}

	// The space-separated syllables of the matra, for example "Dha Ge" gives Dha and Ge.
	public String[] getVariants()	{	return text.trim().split(" +");	}
}
