/*
 * Displays one HTML string resource under a resource title, both picked by integer intent extras.
 * Image sources resolve to drawables through ResourceImageGetter, and a missing resource shows a
 * toast and ends the activity.
 */
package com.soltelor.r1_remote;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows any text given through an intent.
 */
public class ShowTextActivity extends Activity
{
	public static final String EXTRA_STRING_ID = "com.soltelor.r1_remote.STRING_ID";
	public static final String EXTRA_TITLE_ID = "com.soltelor.r1_remote.TITLE_ID";


	/**
	 * Gets all information from the intent, sets the title of the Activity and
	 * sets up the text.
	 */
	@Override
	protected void onCreate(Bundle pSavedInstanceState)
	{
		super.onCreate(pSavedInstanceState);
		try {
			Intent intent = getIntent();

			setContentView(R.layout.text_layout);

			// A missing extra yields id 0, which getString rejects with
			// Resources.NotFoundException, caught below.
			setTitle(getString(intent.getIntExtra(EXTRA_TITLE_ID, 0)));

			TextView tv = (TextView) findViewById(R.id.legal_text_view);
			tv.setMovementMethod(new ScrollingMovementMethod());
			// Replaces the method set above; LinkMovementMethod extends ScrollingMovementMethod,
			// so links become clickable and scrolling still works.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			String text = getResources().getString(intent.getIntExtra(EXTRA_STRING_ID, 0));
			tv.setText(Html.fromHtml(text, new ResourceImageGetter(this), null));
		}
		catch (Resources.NotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.resource_error, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
