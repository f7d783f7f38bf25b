/*
 * Shows the entries of one category as markers on a Google map, and opens an entry's detail screen
 * when a marker's info window is tapped. newInstance packs the category id and name into
 * arguments, and onCreate reads them back. onCreateView then finds the nested map fragment and
 * asks for the map asynchronously. Once the map is ready, setUpMap loads the entries from the
 * local database and adds a marker for each entry whose location splits into at least two parts;
 * after the map loads, it animates the camera to fit all markers.
 */
package usa.radio.fpcradio.GeneralViews;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.db.GeneralViewsDM;

public class GViewsMapFragment extends Fragment
{
	static String TAG = "App";
	/**
	 * Null until onMapReady runs; setUpMap dereferences it, so setUpMap must only be called from
	 * that callback.
	 */
	GoogleMap map;
	FragmentManager fm;
	SupportMapFragment supportMapFragment;

	private static final String RESPONSECATID = "catid";
	private static final String RESPONSENAME = "catname";

	private String categoryid;
	private String categoryname;
	View view;
	public static GViewsMapFragment newInstance(String catid, String catname) 
	{
		GViewsMapFragment fragment = new GViewsMapFragment();
		Bundle args = new Bundle();
		args.putString(RESPONSECATID, catid);
		args.putString(RESPONSENAME, catname);
		fragment.setArguments(args);
		return fragment;
	}
	public GViewsMapFragment() 
	{
		// Required empty public constructor
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null) 
		{
			categoryid = getArguments().getString(RESPONSECATID);
			categoryname = getArguments().getString(RESPONSENAME);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.fragment_gviews_map, container, false);

		MenuActivity.setTitleToolBar(AppService.applicationname, categoryname);
		MenuActivity.showFavoriteIcon(false);

		fm = getChildFragmentManager();
		// The layout must hold a SupportMapFragment with id map; it is looked up through the child
		// fragment manager because it is nested inside this fragment.
		supportMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
		supportMapFragment.getMapAsync(new OnMapReadyCallback() 
		{
			@Override
			public void onMapReady(GoogleMap googleMap) 
			{
				map = googleMap;
				setUpMap();
			}
		});
		return view;
	}

	public void setUpMap() 
	{
		GeneralViewsDM gvDM = new GeneralViewsDM(App.getContext());
		gvDM.open();
		// The database is opened, queried and closed on the calling thread before any map work. An
		// empty date argument is passed here, where the list screen passes its selected date.
		final ArrayList<GeneralViewsItem> gvList = gvDM.getGvInfo(AppService.getLanguageSelection(), categoryid,"");
		gvDM.close();

		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.setTrafficEnabled(true);
		map.setIndoorEnabled(true);
		map.setBuildingsEnabled(true);

		map.getUiSettings().setZoomControlsEnabled(true);

		// The my-location layer is turned on only when fine location is already granted at setup
		// time; otherwise a request with code 0 is sent through the hosting activity.
		if (ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 0);
		}
		else
		{
			map.setMyLocationEnabled(true);
		}

		final LatLngBounds.Builder builder = new LatLngBounds.Builder();
		boolean hasMarkers = false;
		for (int i = 0; i < gvList.size(); i++)
		{
			String loc_title = gvList.get(i).getTitle();
			String rawLocation = gvList.get(i).getRawLocation();
			if (rawLocation != null && rawLocation.length() > 0)
			{
				// raw location is "latitude,longitude"
				String[] coord = rawLocation.split(",");

				// Entries with no comma are skipped and anything after the second field is
				// ignored, so "40.7,-74.0" gives latitude 40.7 and longitude -74.0; a non-numeric
				// part makes parseDouble throw.
				if (coord.length > 1)
				{
					Double lat = Double.parseDouble(coord[0]);
					Double lon = Double.parseDouble(coord[1]);

					LatLng position = new LatLng(lat,lon);

					// Converts 30 dp to pixels for the current screen, so at a density of 2.0 the
					// icon is scaled to 60 by 60 pixels.
					float size =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30, App.getContext().getResources().getDisplayMetrics());
					MarkerOptions marker = new MarkerOptions()
							.position(position)
							.title(loc_title)

							.icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("mapiconk",Math.round(size), Math.round(size))));
					// Set again on every loop pass, each time replacing the previous listener; all
					// copies read the same gvList, so the last one behaves like any other. Every
					// entry whose title equals the tapped marker's title starts a detail activity,
					// so two entries sharing a title open two screens.
					map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
					{
						@Override
						public void onInfoWindowClick(Marker marker)
						{
							for (int i = 0; i < gvList.size(); i++)
							{
								if(marker.getTitle().equals(gvList.get(i).getTitle()))
								{
									Intent itemIntent = new Intent(getActivity(), GeneralViewsItemActivity.class);
									itemIntent.putExtra("list", gvList.get(i));
									itemIntent.putExtra("categoryId", categoryid);
									startActivity(itemIntent);
								}
							}
						}
					});

					map.addMarker(marker);
					builder.include(marker.getPosition());
					// Records that the builder got at least one point, since
					// LatLngBounds.Builder.build throws when nothing was included.
					hasMarkers = true;
				}
			}
		}

		if (hasMarkers)
		{
			final LatLngBounds bounds = builder.build();
			if (bounds != null)
			{
				// The bounds camera update is applied once the map has loaded because it needs the
				// map view's size; 60 is the padding in pixels around the markers.
				map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
				{
					@Override
					public void onMapLoaded()
					{
						CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 60);
						map.animateCamera(cu);
					}
				});
			}
		}
	}

	public Bitmap resizeMapIcons(String iconName,int width, int height)
	{
		// Looks the drawable up by name at runtime, so a drawable with that name must exist in the
		// app package; scaling uses no filtering.
		Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "drawable", App.getContext().getPackageName()));
		return Bitmap.createScaledBitmap(imageBitmap, width, height, false);
	}

}
