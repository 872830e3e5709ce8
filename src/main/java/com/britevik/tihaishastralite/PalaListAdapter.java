/*
 * Binds rows from getPalas' cursor to list items, showing the tihai length as a whole number plus
 * a fraction glyph, the pala length, the gun value plus one, and the pala text translated into the
 * chosen script in a Hindi font. newView inflates a row and bindView fills it from the cursor's
 * current row. Columns are read by position, so the query's column order matters, and setScript
 * redraws every row in a new script.
 */
package com.britevik.tihaishastralite;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.britevik.tihaishastralite.playback.Translator;

public class PalaListAdapter extends CursorAdapter {
    private Typeface hindiTypeface;
    private Typeface serifTypeface;
    private Translator.Script script;

    public PalaListAdapter(Context context, Cursor cursor, Translator.Script scriptpar) {
        super(context, cursor, false);
        hindiTypeface = FontCache.getTypeface("fonts/DroidHindi.ttf", context);
        serifTypeface = FontCache.getTypeface("FreeSerif.ttf", context);
        script = scriptpar;
    }

    // Returns a pretty formatted string: the whole part followed by the closest vulgar fraction glyph
    private static String formatFraction(double v) {
        int x = (int)v;

        // Cuts to four decimal places before taking the fraction, so float error below 0.0001
        // drops out: 3.00001 gives a fraction of 0 and prints "3", while 2.99999 keeps 0.9999.
        double fraction = (int)(v*10000.0)/10000.0 - x;
        String str = String.valueOf(x);
        if (fraction==0)
            return str;
        else if (x==0)
            str = "";

        // fraction expressed in 720ths
        int scaled = (int) (fraction*2*3*4*5*6);
        if (scaled>=590) { str = str+"\u215A"; }
        else if (scaled>=556) { str = str+"\u2158"; }
        else if (scaled>=520) { str = str+"\u00BE"; }
        else if (scaled>=460) { str = str+"\u2154"; }
        else if (scaled>=412) { str = str+"\u2157"; }
        else if (scaled>=340) { str = str+"\u00BD"; }
        else if (scaled>=268) { str = str+"\u2156"; }
        else if (scaled>=220) { str = str+"\u2153"; }
        else if (scaled>=160) { str = str+"\u00BC"; }
        else if (scaled>=124) { str = str+"\u2155"; }
        else if (scaled>=100) { str = str+"\u2159"; }
        else { return "?"; }

        return str;
    }

    public void setScript(Translator.Script scriptpar) {
        script = scriptpar;
        notifyDataSetChanged();
    }

    @Override
    public void bindView(View convertView, Context context, Cursor c) {

        // Columns are read by position, skipping _id at 0; looking up each name gives back the
        // same index. The float column is widened to double for formatFraction.
        double tihaiLength = c.getFloat(c.getColumnIndex(c.getColumnName(1)));
        int palaLength = c.getInt(c.getColumnIndex(c.getColumnName(2)));
        int palaGun = c.getInt(c.getColumnIndex(c.getColumnName(3)));
        String pala = c.getString(c.getColumnIndex(c.getColumnName(4)));
        int sumPos = c.getInt(c.getColumnIndex(c.getColumnName(5)));

        TextView tihaimcnt = (TextView) convertView.findViewById(R.id.pala_list_tihaimcnt);
        tihaimcnt.setText(formatFraction(tihaiLength));
        tihaimcnt.setTypeface(serifTypeface);

        TextView palamcnt = (TextView) convertView.findViewById(R.id.pala_list_palamcnt);
        palamcnt.setText(("" + palaLength));

        TextView palagun = (TextView) convertView.findViewById(R.id.pala_list_palagun);
        // The stored gun value is shown plus one, so 0 displays as 1.
        palagun.setText(("" + (palaGun + 1)));

        TextView palastr = (TextView) convertView.findViewById(R.id.pala_list_palastr);
        palastr.setTypeface(hindiTypeface);
        String s = Translator.translatePhrase(pala, script);
        // A SumPos of -1 marks a pala without a sum, which gets a "[no sum]" prefix.
        palastr.setText( sumPos==-1 ? "[no sum] " + s : s);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the ListView adds the row itself.
        return inflater.inflate(R.layout.pala_list_item, parent, false);
    }

}
