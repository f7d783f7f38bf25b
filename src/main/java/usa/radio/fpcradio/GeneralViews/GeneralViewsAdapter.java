/*
 * Fills each row of a list with one GeneralViewsItem: title, short description, date and time from
 * the item's epoch-seconds timestamp, a remote image, and icons marking photo, video and link
 * content. Rows are recycled through a ViewHolder kept in the row's tag. Fonts, sizes and theme
 * colors are set once when a row is inflated, while per-item content and visibility are reset on
 * every bind. Images go through the shared Universal Image Loader instance, with a placeholder for
 * the loading, empty and failed cases. When sharing is enabled, tapping a row's share icon builds
 * a text message off the UI thread and opens the system share chooser.
 */
package usa.radio.fpcradio.GeneralViews;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Date;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.DateTimeFormat;
import usa.radio.fpcradio.widgets.TinyUrl;

public class GeneralViewsAdapter extends ArrayAdapter<GeneralViewsItem>
{
	private Context context;
	private int layoutResourceId;
	private ArrayList<GeneralViewsItem> data;
	private String hasBlur;
	private boolean hasShare;
	private Activity activity;
	/**
	 * The row's date/time strip is shown only when this is exactly "yes"; null or any other value
	 * hides it.
	 */
	private String enableDateTime;

	private int textSizeSmall, textSize;

	/**
	 * Caches the row's child views so that a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder
	{
		TextView item_title, item_date, item_description, item_time;
		ImageView image,shareBtn,item_photos,item_videos,item_link;
		LinearLayout headerLt, datetimeView;
	}

	public GeneralViewsAdapter(Activity activity,Context context, int resource, ArrayList<GeneralViewsItem> objects,String hasBlur, boolean hasShare, String enableDateTime )
	{
		super(context, resource, objects);
		this.layoutResourceId = resource;
		this.context = context;
		this.activity = activity;
		this.data = objects;
		this.hasShare = hasShare;
		this.hasBlur = hasBlur;
		this.enableDateTime = enableDateTime;

		// Gets the process-wide loader and initializes it with a default configuration from the
		// application context before any displayImage call.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_news)
				.showImageForEmptyUri(R.drawable.no_news)
				.showImageOnFail(R.drawable.no_news)
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int densityDpi = metrics.densityDpi;
		// Screens above 240 dpi get larger text: at 320 dpi titles use 18 and descriptions 16,
		// while at 240 dpi they use 16 and 14, both in scaled pixels.
		textSize = (densityDpi > 240 ? 18 : 16);
		textSizeSmall = (densityDpi > 240 ? 16 : 14);
	}

	DisplayImageOptions options;
	public ImageLoader imageLoader;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		ViewHolder holder = null;
		// Inflates a new row only when there is no view to recycle. The styling done here carries
		// over to every later reuse because it depends on adapter-wide settings, not on the item.
		if(row == null)
		{
			holder = new ViewHolder();
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = vi.inflate(layoutResourceId, null);

			holder.item_title = (TextView)row.findViewById(R.id.item_text);
			holder.image = (ImageView)row.findViewById(R.id.item_image);

			holder.item_date = (TextView)row.findViewById(R.id.item_date);
			holder.item_description = (TextView)row.findViewById(R.id.item_description);
			holder.item_time = (TextView)row.findViewById(R.id.item_time);
			holder.headerLt = (LinearLayout)row.findViewById(R.id.headerLt);
			holder.shareBtn = (ImageView)row.findViewById(R.id.shareBtn);

			holder.item_link = (ImageView)row.findViewById(R.id.item_link);

			holder.item_photos = (ImageView)row.findViewById(R.id.item_photos);
			holder.item_videos = (ImageView)row.findViewById(R.id.item_videos);
			holder.datetimeView = (LinearLayout)row.findViewById(R.id.datetimeView);

			holder.item_title.setTypeface(App.font_bold);
			holder.item_date.setTypeface(App.font_light);
			holder.item_time.setTypeface(App.font_light);
			holder.item_description.setTypeface(App.font_light);

			holder.item_description.setTextSize(textSizeSmall);
			holder.item_title.setTextSize(textSize);

			// Theme colors are strings parsed by Color.parseColor, which throws
			// IllegalArgumentException on a value it cannot read.
			holder.headerLt.setBackgroundColor(Color.parseColor(AppService.listbackground));

			holder.item_date.setBackgroundColor(Color.parseColor(AppService.mainbackground));
			holder.item_time.setBackgroundColor(Color.parseColor(AppService.maintitle));

			holder.item_date.setTextColor(Color.parseColor(AppService.maintitle));
			holder.item_time.setTextColor(Color.parseColor(AppService.mainbackground));

			holder.item_title.setTextColor(Color.parseColor(AppService.listtitle));
			holder.item_description.setTextColor(Color.parseColor(AppService.listtitle));

			row.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)row.getTag();
		}

		if(enableDateTime != null && enableDateTime.equals("yes"))
		{
			holder.datetimeView.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.datetimeView.setVisibility(View.GONE);
		}

		GeneralViewsItem item = data.get(position);

		holder.item_title.setTextColor(Color.parseColor(AppService.listtitle));
		holder.item_title.setText(item.getTitle());

		String description = item.getShortDescription();

		holder.item_description.setTextColor(Color.parseColor(AppService.listtitle));
		holder.item_description.setText(description);

		// The item date is whole seconds since the epoch, scaled to milliseconds, so "60" becomes
		// 60000 ms; a null or non-numeric date makes parseLong throw.
		Date timestamp = new Date(Long.parseLong(item.getDate())*1000L);
		holder.item_date.setText(DateTimeFormat.parseDate(timestamp, false));

		holder.item_time.setText(DateTimeFormat.parseTime(timestamp));

		// A non-empty image path is treated as relative and prefixed with the app domain. A null
		// or empty value is passed as is, which makes the loader show the empty-URI placeholder.
		String url = item.getImage();

		if(url != null)
		{
			if(url.length()>0)
			{
				url = AppService.getAppDomain() + item.getImage();
			}
		}

		imageLoader.displayImage(url, holder.image, options);

		// hasShare is fixed per adapter, so either every row is hidden in the else branch or every
		// row keeps its share icon. The click listener is replaced on each bind so that it
		// captures the current item.
		if(hasShare)
		{
			holder.shareBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.share_bg));
			holder.shareBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// the short link is fetched over the network, so build the message off the UI thread
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							String applicationUrl = "https://play.google.com/store/apps/details?id=" + App.getContext().getPackageName();
							String newstitle = item.getTitle();

							// The message is the app name, then the item title when non-empty,
							// then a shortened store link, each on its own line.
							StringBuilder messageBuilder = new StringBuilder(AppService.applicationname + "\n");

							if(newstitle.length() > 0)
							{
								messageBuilder.append(newstitle + "\n");
							}
							messageBuilder.append("Google Play: "  + TinyUrl.getTinyUrl(applicationUrl));
							try
							{
								Intent shareIntent = new Intent();
								shareIntent.setAction(Intent.ACTION_SEND);
								shareIntent.putExtra(Intent.EXTRA_TEXT, messageBuilder.toString());
								shareIntent.setType("text/plain");
								activity.startActivity(Intent.createChooser(shareIntent,""));
							}
							catch (ActivityNotFoundException ex)
							{
								// When no app can handle the send intent, the exception is only
								// logged.
								ex.printStackTrace();
							}
						}
					}).start();
				}
			});
		}
		else
		{
			holder.shareBtn.setVisibility(View.GONE);
		}

		// Gallery icons are reset on every bind, since a recycled row keeps the visibility its
		// last item left.
		String photogallery  = item.getPhotogallery();
		String videogallery  = item.getVideogallery();

		if(photogallery!= null && photogallery.length() > 0)
		{
			holder.item_photos.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.item_photos.setVisibility(View.GONE);
		}

		if(videogallery!= null && videogallery.length() > 0)
		{
			holder.item_videos.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.item_videos.setVisibility(View.GONE);
		}

		String urlString = item.getUrls();

		if(urlString != null && urlString.length()>0)
		{
			holder.item_link.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE rather than GONE keeps the link icon's space in the layout.
			holder.item_link.setVisibility(View.INVISIBLE);
		}

		return row;
	}
}
