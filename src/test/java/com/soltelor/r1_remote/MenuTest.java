/*
 * Uses the device list as the host of the options menu and opens each item in turn, checking that
 * the text screen it starts has the right title, shows the heading from the raw string resource,
 * and holds exactly as many images as the source has img tags. A second test starts
 * ShowTextActivity directly with a string id that must fail, and expects a toast and finishing.
 */
package com.soltelor.r1_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import robot.Phone;

/** The options menu's help, imprint and licence texts. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void menuItemsShowTheirTextsWithImages() throws Exception {
		Activity list = Phone.next(Phone.launch().get()).get();
		int[][] items = {
				{R.id.show_help, R.string.help, R.string.help_text},
				{R.id.show_imprint, R.string.imprint, R.string.imprint_text},
				{R.id.show_license, R.string.license, R.string.license_text}};
		for (int[] item : items) {
			// True means the item was handled. Phone.next then builds the text activity it
			// started.
			assertTrue(shadowOf(list).clickMenuItem(item[0]));
			Activity text = Phone.next(list).get();
			assertEquals(list.getString(item[1]), text.getTitle());
			Spanned shown = (Spanned) ((TextView) text.findViewById(R.id.legal_text_view)).getText();
			String source = list.getString(item[2]);
			// Adding 4 skips the characters of "<h1>" itself, leaving the heading text that must
			// appear in the rendered text.
			assertTrue(shown.toString().contains(source.substring(source.indexOf("<h1>") + 4, source.indexOf("</h1>"))));
			ImageSpan[] images = shown.getSpans(0, shown.length(), ImageSpan.class);
			// One ImageSpan if the source has an img tag, otherwise none. Each image must load
			// with a width above zero.
			assertEquals(source.contains("<img") ? 1 : 0, images.length);
			for (ImageSpan image : images) {
				assertTrue(image.getDrawable().getIntrinsicWidth() > 0);
			}
		}
	}

	@Test
	public void missingTextSaysResourceError() throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("com.soltelor.r1_remote", ShowTextActivity.class.getName())
				.putExtra(ShowTextActivity.EXTRA_STRING_ID, 0x7f06ffff).putExtra(ShowTextActivity.EXTRA_TITLE_ID, R.string.help);
		// Built straight from the intent, bypassing MainActivity and the menu.
		Activity text = Phone.start(intent).get();
		assertEquals(text.getString(R.string.resource_error), ShadowToast.getTextOfLatestToast());
		assertTrue(text.isFinishing());
	}
}
