/*
 * Supplies a ViewPager with one padded ImageView per photo URL, fetching each image through
 * Universal Image Loader the first time its page is built and keeping the loaded Bitmap for reuse.
 * arrayPic stays index-aligned with url, and a null slot means that photo has not been loaded yet.
 * A single shared ProgressBar is shown when a load starts and hidden when a load finishes, fails
 * or is cancelled. Failures and cancellations are reported with a toast.
 */
package com.project.islamap.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.project.islamap.menu.R;

import java.util.ArrayList;

public class PlaceDetailsGalleryPhotoAdapter extends PagerAdapter {

	private Context context;
	private int position;
	private ArrayList<String> url;
	private ProgressBar pb;
	private ArrayList<Bitmap> arrayPic;
	private int size;
	
	/**
	 * PlaceDetailsGalleryPhotoAdapter constructor
	 * @param context activity
	 * @param url a list of photo URLs
	 * @param position position of the adapter
	 * @param pb progress bar shown while a photo loads
	 */
	public PlaceDetailsGalleryPhotoAdapter(Context context, ArrayList<String> url, int position, ProgressBar pb)
	{
		this.context = context;
		this.url = url;
		this.position = position;
		this.pb = pb;
		// Pre-filling with nulls gives arrayPic the same length as url, so the get and set calls
		// by page index in instantiateItem and onLoadingComplete stay in range; an empty url list
		// leaves it empty.
		arrayPic = new ArrayList<Bitmap>();
		size = url.size();
		for(int i=0; i<url.size(); i++)
		{
			arrayPic.add(null);
		}
		
		// The loader singleton is initialised here because fetchImg calls displayImage on the same
		// instance.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
	    ImageLoader imageLoader = ImageLoader.getInstance();
	    imageLoader.init(config);
	}
	
	@Override
	public int getCount() {
		return url.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the ImageView objects returned by instantiateItem, so identity comparison
		// matches a view to its page.
		return view == ((ImageView) object);
	}
	
	@Override
    public Object instantiateItem(ViewGroup container, int position)
	{
        ImageView imgView = new ImageView(context);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dimen5dp);
        imgView.setPadding(padding, padding, padding, padding);
        // A page rebuilt after destroyItem reuses the cached Bitmap instead of loading again; for
        // example, going back to page 2 after its load completed sets the stored image directly.
        if(arrayPic.get(position) == null)
        {
	        fetchImg(url.get(position), imgView, pb, position);
        }
        else
        {
        	imgView.setImageBitmap(arrayPic.get(position));
        }
        ((ViewPager) container).addView(imgView, 0);
        return imgView;
    }
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		 ((ViewPager) container).removeView((ImageView) object);
	}
	
	/**
	 * The page index is passed in and captured so the completion callback stores the Bitmap in the
	 * slot of the page that asked for it.
	 */
	private void fetchImg(String url, final ImageView img, final ProgressBar progressbar, final int position)
	{
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, img, new ImageLoadingListener()
		{
			// onLoadingStarted()  -- Called when image loading task was started
			// onLoadingFailed()  -- Called when image loading task was failed
			// onLoadingComplete()  -- Called when image is loaded and displayed
			// onLoadingCancelled()  -- Called when image loading task was cancelled because View for image was 
			//                          reused in newer task
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
				progressbar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				progressbar.setVisibility(View.GONE);
				// With no cause attached, the toast names the image URI; otherwise it shows the
				// cause's text.
				if(failReason.getCause() == null)
				{
					Toast.makeText(context, "Failure while get picture of " + imageUri, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(context, failReason.getCause().toString(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				progressbar.setVisibility(View.GONE);
				// Only successful loads are cached; after a failure or cancel the slot stays null,
				// so the next instantiateItem for that page loads it again.
				arrayPic.set(position, loadedImage);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{
				progressbar.setVisibility(View.GONE);
				Toast.makeText(context, imageUri, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
