package com.soltelor.r1_remote;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Image getter for Html.fromHtml() that loads images from drawable resources.
 */
public class ResourceImageGetter implements Html.ImageGetter
{
	private Context mContext;
	public ResourceImageGetter(Context pContext)
    {
		mContext = pContext;
    }
	
	/**
	 * Returns a drawable for the passed name that will be displayed by everything that CAN display Drawables
	 * 
	 * @param pId the name of the drawable resource given as source of the HTML img element
	 * @return a drawable representation of the image
	 */
    @Override
    public Drawable getDrawable(String pId) {

    	Resources resources = mContext.getResources();
    	// pId is a drawable name looked up in this app's package. An unknown name yields 0, and
    	// getDrawable then throws Resources.NotFoundException.
    	int resourceId = resources.getIdentifier(pId, "drawable", mContext.getPackageName());
        Drawable d = resources.getDrawable(resourceId);
        // Bounds must be set or the image is drawn with zero size. Intrinsic size shows it at its
        // natural size.
        d.setBounds(0,0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }
}
