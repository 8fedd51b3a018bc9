/*
 * Gives subclasses a shared options menu whose three entries each start ShowTextActivity with two
 * string resource ids, one for the body text and one for the title.
 */
package com.soltelor.r1_remote;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

public class ActivityWithMenu extends Activity {

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, pMenu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem)  {
		// Stays true for the three handled items, which consumes the selection; any other id takes
		// the superclass's answer instead.
		boolean retVal = true;
		
		switch (pItem.getItemId()) { 
		case R.id.show_imprint :
			Intent intentImprint = new Intent(this, ShowTextActivity.class);
			intentImprint.putExtra(ShowTextActivity.EXTRA_STRING_ID, R.string.imprint_text);
			intentImprint.putExtra(ShowTextActivity.EXTRA_TITLE_ID, R.string.imprint);
			startActivity(intentImprint);
			break;
		case R.id.show_license :
			Intent intentLicense = new Intent(this, ShowTextActivity.class);
			intentLicense.putExtra(ShowTextActivity.EXTRA_STRING_ID, R.string.license_text);
			intentLicense.putExtra(ShowTextActivity.EXTRA_TITLE_ID, R.string.license);
			startActivity(intentLicense);
			break;
		case R.id.show_help :
			Intent intentHelp = new Intent(this, ShowTextActivity.class);
			intentHelp.putExtra(ShowTextActivity.EXTRA_STRING_ID, R.string.help_text);
			intentHelp.putExtra(ShowTextActivity.EXTRA_TITLE_ID, R.string.help);
			startActivity(intentHelp);
			break;
		default :
			retVal = super.onOptionsItemSelected(pItem);
		}
		
		return retVal;
	}	
	
	
}
