/*
 * Checks the rules behind the features on a fresh launch. Most tests call Composer, the
 * translators, the teka library and Tihai directly with small inputs; the rest go through the
 * views. Composer keeps its pala in static state, so each test sets it with setup before reading
 * output, displays or exports.
 */
package com.britevik.tihaishastralite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.style.UnderlineSpan;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.britevik.tihaishastralite.playback.BolTranslation;
import com.britevik.tihaishastralite.playback.Composer;
import com.britevik.tihaishastralite.playback.PaddedTeka;
import com.britevik.tihaishastralite.playback.TekaLibrary;
import com.britevik.tihaishastralite.playback.Translator;
import com.britevik.tihaishastralite.playback.Translator.Script;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;

/** The rules the features rest on, related cases grouped. */
public class RulesTest extends AppDriver {

	/**
	 * With tihai true, the tempo and metronome flag are passed on. Otherwise the plain sequence is
	 * exported and the tempo is ignored.
	 */
	String export(boolean tihai, boolean metronome, int tempo) throws Exception {
		File seq = new File(activity.getFilesDir(), "s"), met = new File(activity.getFilesDir(), "m");
		if (tihai)
			Composer.exportWithTempo(tempo, metronome, new FileOutputStream(seq), new FileOutputStream(met));
		else
			Composer.exportSequence(new FileOutputStream(seq), new FileOutputStream(met));
		// The sequence and metronome files are joined with one newline, so splitting on it gives
		// each part.
		return new String(Files.readAllBytes(seq.toPath())) + "\n" + new String(Files.readAllBytes(met.toPath()));
	}

	@Test
	public void composerPlacesTheTihaiToEndBeforeSam() {
		// A five-matra pala at laya 1 fills 16 beats. The tihai begins in the second half of beat
		// index 9, which is matra 10, so the display shows 10½. Its last pair fills index 15, the
		// final beat before sam.
		Composer.setup(0, 1, " Dha | Ti | Te | Dha | - |", 3);
		String[] beats = Composer.getOutput().split("\\|");
		assertEquals(16, beats.length);
		assertEquals("Dha", beats[8].trim());
		assertEquals("- Dha", beats[9].trim());
		assertEquals("Ti Te", beats[15].trim());
		assertEquals("Starting Matra: \n10\u00bd", Composer.buildDisplay(2).toString());
		// Two avartans give 32 beats, and the description adds up as 2+1+1+2+1+1+2 = 10. With sum
		// position -1 it shows three plain repeats, 2+2+2 = 6.
		Composer.setup(0, 0, "Dha | Ti | Dha | - |", 2);
		beats = Composer.getOutput().split("\\|");
		assertEquals(32, beats.length);
		assertEquals("Dha", beats[16].trim());
		assertEquals("Matras: 10 = 2 + 1 + 1 + 2 + 1 + 1 + 2", Composer.buildDisplay(0).toString());
		Composer.setup(0, 1, "Dha | Ti | Te | Dha |", -1);
		assertEquals("Matras: 6 = 2 + 2 + 2", Composer.buildDisplay(0).toString());
	}

	@Test
	public void queueFilesCarryTheSyllablesTimesAndMetronome() throws Exception {
		Composer.setup(0, 0, "Dha | Ti | Dha | - |", 2);
		String plain = export(true, false, 150);
		// Each entry is a delay in ms, a play command and a running number. At 150 bpm a matra is
		// 60000 / 150 = 400 ms, so the first bol waits 0.0 and the next 400.0.
		assertTrue(plain.startsWith("0.0 playdha 0;400.0 playdhin 1;"));
		assertTrue(plain.contains("400.0 playdha 16;0 sqavar 1;"));
		assertTrue(plain.endsWith(";400.0;\n400;0 sqlist 1;"));
		String ticks = export(true, true, 150).split("\n")[1];
		// With the metronome on, the second part lists ticks 400 ms apart instead of one bare
		// duration.
		assertTrue(ticks.startsWith("0 playghung 1;400 playghung 1;0 sqlist 1;400 playghung 2;0 sqlist 1;"));
		assertTrue(ticks.endsWith("400;0 sqlist 1;"));
		// The three compound bols give six syllables 200 ms apart, two in each 400 ms matra. Dha
		// then takes the full 400.
		Composer.setup(0, 0, "tir | kit | taka | Dha |", -1);
		assertEquals("0.0 playti 0;200.0 playre 1;200.0 playki 2;200.0 playte 3;200.0 playre 4;200.0 playki 5;"
				+ "200.0 playdha 6;400.0;0 sqlist 1;\n", export(false, false, 0));
	}

	@Test
	public void fractionsShowAsGlyphs() throws Exception {
		// formatFraction is private, so it is reached by reflection. A value with no glyph, 0.1
		// here, gives a question mark.
		Method format = Composer.class.getDeclaredMethod("formatFraction", double.class);
		format.setAccessible(true);
		double[] values = {3, 2.5, 0.25, 1 / 3.0, 2 / 3.0, 0.75, 1.8, 5 / 6.0, 1 / 6.0, 0.2, 0.4, 0.6, 0.1};
		String[] glyphs = {"3", "2\u00bd", "\u00bc", "\u2153", "\u2154", "\u00be", "1\u2158", "\u215a", "\u2159",
				"\u2155", "\u2156", "\u2157", "?"};
		for (int i = 0; i < values.length; i++)
			assertEquals(glyphs[i], format.invoke(null, values[i]));
	}

	@Test
	public void bolLinesGiveEachScript() {
		// A bol line is tab-separated, and each script reads its own column: PDCMD column 1,
		// SIMPLE 2, DEVAN 4, TRANSL 5, INITIAL 6. Escape text in a column comes back as the
		// character.
		BolTranslation dha = new BolTranslation("Dha\tdha\tDa\t-\t\\u0927\\u093E\tDh\\u0101\tD\t-\t-".split("\t"));
		assertEquals("\u0927\u093E", dha.getForm(Script.DEVAN));
		assertEquals("Dh\u0101", dha.getForm(Script.TRANSL));
		assertEquals("dha", dha.getForm(Script.PDCMD));
		assertEquals("Da", dha.getForm(Script.SIMPLE));
		assertEquals("D", dha.getForm(Script.INITIAL));
		assertEquals("\u1E6Ce", new BolTranslation("Te\tte\tTe\t-\tS\t\\u1E6Ce\tT\t-\t-".split("\t")).getForm(Script.TRANSL));
		assertEquals("S", new BolTranslation("-\trest\t-\t-\tS\t-\t-\t-\t-".split("\t")).getForm(Script.DEVAN));
		// translatePhrase drops the bar marks and ends each bol with a space. Kat, which is not in
		// the loaded lines, is kept as written. Ge, whose line holds only two fields, gives Ge
		// back.
		Translator.loadBols(new ByteArrayInputStream("Na\t\tna\tNa\t-\tS\tN\tN\t-\t-\nGe\tge\n".getBytes()));
		assertEquals("na Kat ", Translator.translatePhrase(" Na | Kat |", Script.PDCMD));
		assertEquals("Ge", Translator.translateBol("Ge", Script.PDCMD));
	}

	@Test
	public void tekasComeInThreeLineGroups() {
		// Tekas come as name, bols and matra types. The third group has no types line, so index 2
		// is null. Teka 1 has three types, so index 3 gives -1.
		TekaLibrary.loadTekas(new ByteArrayInputStream("A\nDha | Ta |\n0 4\nB\nTa | Dha | Ge |\n4 5 0\nC\nDha |\n".getBytes()));
		assertEquals(5, TekaLibrary.getTeka(1).getMatraType(1));
		assertEquals(-1, TekaLibrary.getTeka(1).getMatraType(3));
		assertNull(TekaLibrary.getTeka(2));
		// With 1, the two trailing dashes are counted, leaving 2 active matras and a deficit of 1.
		// With -1 nothing is counted.
		PaddedTeka padded = new PaddedTeka("Dha | Ti | - | - |", 1);
		assertEquals(2, padded.getTrailingDashes());
		assertEquals(2, padded.getActiveLength());
		assertEquals(1, padded.getDeficit());
		padded = new PaddedTeka("Dha | Ti | - | - |", -1);
		assertEquals(0, padded.getTrailingDashes());
		assertEquals(0, padded.getDeficit());
	}

	@Test
	public void tihaiFormsSpellOutThePala() {
		Tihai descending = new Tihai(false, "16 = (4+\u00bd+1\u00bd) + (4+\u00bd+1\u00bd) + 4", "16", 3, 2, 2);
		// The bar pattern gives the three-bol pala and its 3 matras, followed by two rests. In the
		// spanned text each group is followed by its count: pala 3, Dha 1, rests 2.
		assertEquals("Dha|Ti|Te|Dha|-|-|", descending.toBarPattern());
		assertEquals(3, descending.getPalaMatras());
		assertEquals("Long Tihai , Tihai matras: 16 ,  Pala matras: 3", descending.describe());
		PatternText text = descending.toSpannable(Script.EXACT);
		assertEquals("Dha Ti Te3Dha1S S 2", text.toString());
		assertEquals(1, text.getSpans(0, text.length(), UnderlineSpan.class).length);
		PatternText formula = descending.toFormulaSpannable();
		// The formula loses its brackets and gets one tag span for each of its three parts.
		assertEquals("16 = 4+\u00bd+1\u00bd + 4+\u00bd+1\u00bd + 4", formula.toString());
		assertEquals(3, formula.getSpans(0, formula.length(), RoundedTagSpan.class).length);
		Tihai sum = new Tihai(true, "9 = (3) + (3) + 3", "9", 5, 0, 1);
		assertEquals("Dha|Ti|Dha|Ti|Te|", sum.toBarPattern());
		// The sum form reports -1 pala matras.
		assertEquals(-1, sum.getPalaMatras());
		assertEquals("Dha Ti Dha Ti Te5", sum.toSpannable(Script.EXACT).toString());
		// Zero matras give an empty bar pattern.
		assertEquals("", new Tihai(false, "x", "0", 0, 0, 1).toBarPattern());
	}

	@Test
	public void generatorListsSumAndDescendingTihaisUpToTheFifthBeat() {
		section(1);
		// Sum fills the list with formula rows. The other tihai kinds, laya 2 and a second avartan
		// are refused with lite messages, and each spinner falls back to 1 and 0 in turn.
		click(R.id.gen_btnsum);
		ListView list = activity.findViewById(R.id.gen_tihaipatterns);
		assertEquals(activity.getString(R.string.tlist_on), text(R.id.gen_tihailist_title));
		TextView row = (TextView) list.getAdapter().getView(0, null, list);
		assertEquals("16 = 4+\u00bd+1\u00bd + 4+\u00bd+1\u00bd + 4", row.getText().toString());
		click(R.id.gen_btnbedum);
		assertEquals(MainActivity.getLiteMessage(6), ShadowToast.getTextOfLatestToast());
		click(R.id.gen_btnchakradhar);
		assertEquals(MainActivity.getLiteMessage(4), ShadowToast.getTextOfLatestToast());
		Spinner laya = select(R.id.gen_spinner_laya, 2);
		assertEquals(MainActivity.getLiteMessage(1), ShadowToast.getTextOfLatestToast());
		assertEquals(1, laya.getSelectedItemPosition());
		select(R.id.gen_spinner_laya, 0);
		Spinner avartans = select(R.id.gen_spinner_avcnt, 1);
		assertEquals(MainActivity.getLiteMessage(5), ShadowToast.getTextOfLatestToast());
		assertEquals(0, avartans.getSelectedItemPosition());
		// Four presses bring the start to matra 5, where the title shows its limit and a lite
		// message appears. One step back returns it to matra 4 and turns the list back on.
		for (int i = 0; i < 4; i++)
			click(R.id.guide_btn_incstart);
		assertEquals("Tihai starts on matra 5", text(R.id.gen_tvtihaistart));
		assertEquals(activity.getString(R.string.tlist_limit), text(R.id.gen_tihailist_title));
		assertEquals(MainActivity.getLiteMessage(8), ShadowToast.getTextOfLatestToast());
		click(R.id.guide_btn_decstart);
		assertEquals("Tihai starts on matra 4", text(R.id.gen_tvtihaistart));
		assertEquals(activity.getString(R.string.tlist_on), text(R.id.gen_tihailist_title));
	}

	@Test
	public void composeKeysEditTheMatras() {
		section(2);
		// Positions in the bol keyboard grid.
		int dha = 0, ti = 11, tra = 14, comma = 20, back = 21, del = 22;
		// The sum button toggles the position between -1 and 6.
		click(R.id.comp_btn_sumon);
		assertEquals(-1, Composer.getSumPosition());
		click(R.id.comp_btn_sumon);
		assertEquals(6, Composer.getSumPosition());
		pick(R.id.comp_gridview_tabla_bols, tra);
		assertEquals(MainActivity.getLiteMessage(7), ShadowToast.getTextOfLatestToast());
		Spinner laya = select(R.id.comp_spinner_laya, 3);
		assertEquals(MainActivity.getLiteMessage(1), ShadowToast.getTextOfLatestToast());
		assertEquals(1, laya.getSelectedItemPosition());
		select(R.id.comp_spinner_laya, 0);
		assertEquals(0, Composer.getLayaIndex());
		// After the confirmed delete, Dha, comma and Ti type three matras, the comma as a rest.
		// Two backspaces leave Dha and the rest.
		pick(R.id.comp_gridview_tabla_bols, del);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		for (int key : new int[] {dha, comma, ti})
			pick(R.id.comp_gridview_tabla_bols, key);
		assertEquals("Dha |- |Ti |", Composer.getPala());
		pick(R.id.comp_gridview_tabla_bols, back);
		pick(R.id.comp_gridview_tabla_bols, back);
		assertEquals("Dha |- |", Composer.getPala());
		GridView pala = activity.findViewById(R.id.comp_gridview_pala_str);
		// Matra 0 is tapped before each Dha. Starting from one Dha, seven are added; the eighth
		// attempt passes the limit and is refused with a toast.
		for (int i = 0; i < 8; i++) {
			pala.performItemClick(null, 0, 0);
			pick(R.id.comp_gridview_tabla_bols, dha);
		}
		assertEquals("Maximum of 8 bols per matra is supported by TihaiShastra composer", ShadowToast.getTextOfLatestToast());
		assertEquals("Dha Dha Dha Dha Dha Dha Dha Dha |- |", Composer.getPala());
		// Playing the tihai without a sum position is refused, and a long press on matra 0 sets
		// it.
		click(R.id.com_btn_play_tihai);
		assertEquals("sum matra has not been specified. long press matra to specify.", ShadowToast.getTextOfLatestToast());
		pala.getOnItemLongClickListener().onItemLongClick(pala, null, 0, 0);
		assertEquals(0, Composer.getSumPosition());
	}

	@Test
	public void leavingComposeOrLibraryWithoutPlayRestoresTheTihai() {
		section(2);
		pick(R.id.comp_gridview_tabla_bols, 0);
		section(3);
		assertEquals("Dha | Dha | Dhin | Na | Dha | Ti | Dha | - |", Composer.getPala());
		pick(R.id.lib_list, 0);
		section(0);
		assertEquals("Dha | Dha | Dhin | Na | Dha | Ti | Dha | - |", Composer.getPala());
	}

	@Test
	public void leavingComposeWithoutPlayAfterAnEarlierPlayRestoresThePala() {
		// Here the restored pala is the one last played from Compose, not the launch pala.
		section(2);
		pick(R.id.comp_gridview_tabla_bols, 3);
		click(R.id.com_btn_play_tihai);
		String played = Composer.getPala();
		section(2);
		pick(R.id.comp_gridview_tabla_bols, 7);
		pick(R.id.comp_gridview_tabla_bols, 7);
		section(0);
		assertEquals(played, Composer.getPala());
	}

	@Test
	public void sharingOnlineWritesTheFileAndOffersMail() throws Exception {
		section(3);
		// Sharing while online starts an email chooser and writes a 26-byte pattern file to
		// external storage.
		pick(R.id.lib_list, 1);
		click(R.id.lib_btn_share_pala);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		File tsf = new File(android.os.Environment.getExternalStorageDirectory(), "tihaipattern.tsf");
		assertEquals(26, Files.readAllBytes(tsf.toPath()).length);
	}

	@Test
	public void metronomeToggleWritesTicksAndTheRatePromptButtonsAnswer() throws Exception {
		// With the metronome toggled on, play writes a tick file that opens with two ticks and a
		// sqlist.
		click(R.id.play_btn_gorc);
		click(R.id.play_btn_play_tihai);
		assertTrue(file("qlistmet.txt").matches("0 playghung 1;\\d+ playghung 1;0 sqlist 1;.*"));
		// The Rate button opens the market link and dismisses the dialog.
		AppRater.showRateDialog(activity, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRate).performClick();
		assertEquals("market://details?id=com.example.tihaishastra", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
