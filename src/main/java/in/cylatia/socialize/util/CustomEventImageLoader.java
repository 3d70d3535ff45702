/*
 * Picasso target that shows a downloaded image as the background of a given RelativeLayout and
 * logs failed loads with their URL.
 */
package in.cylatia.socialize.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class CustomEventImageLoader implements Target{
	private final String LOG_TAG = CustomEventImageLoader.class.getSimpleName();

	RelativeLayout relativeLayout = null;
	Context context = null;
	/**
	 * Used only in the failure log message.
	 */
	String imageUrl = null;
	
	public CustomEventImageLoader(RelativeLayout layout, Context mcontext, String imageUrl){
		relativeLayout = layout;
		context = mcontext;
		this.imageUrl = imageUrl;
    }
	@Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		// Wrapping the bitmap with the context's resources makes the drawable use the display
		// density; a failed load leaves the existing background as it is.
		relativeLayout.setBackground(new BitmapDrawable(context.getResources(), bitmap));	    
	}
	
	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
		Log.d(LOG_TAG, "Failed loading image from url: " + imageUrl);
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
		Log.d(LOG_TAG, "Prepare Load image");		
	}
	
}
