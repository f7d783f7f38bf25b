/*
 * Lists the entries of one category, optionally filtered by a date, and opens an entry's detail
 * screen on tap. Arguments written by newInstance are read back in onCreate. onCreateView then
 * queries the local database synchronously and either wires a GeneralViewsAdapter and click
 * listener or shows an error message when there are no entries.
 */
package usa.radio.fpcradio.GeneralViews;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.db.GeneralViewsDM;

public class GeneralViewsFragment extends Fragment
{
	String TAG = "App";
	View view;
	String categoryid;
	String selectedDate;
	String categoryEnableDateTime;
	/**
	 * Only ever switched to true, and only when the global share setting is exactly "yes"; a
	 * recreated view of the same fragment keeps an earlier true.
	 */
	private boolean hasShare = false;

	String categoryName;

	/**
	 * Keys written here must match those read in onCreate; any argument left out reads back as
	 * null.
	 */
	public static GeneralViewsFragment newInstance(String catid, String date, String categName, String categEnableDateTime)
	{
		GeneralViewsFragment fragment = new GeneralViewsFragment();
		Bundle args = new Bundle();
		args.putString("catid", catid);
		args.putString("date", date);
		args.putString("catname", categName);
		args.putString("enabledatetime", categEnableDateTime);
		fragment.setArguments(args);
		return fragment;
	}

	public GeneralViewsFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			categoryid = getArguments().getString("catid");
			selectedDate = getArguments().getString("date");
			categoryName = getArguments().getString("catname");
			categoryEnableDateTime = getArguments().getString("enabledatetime");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_general_views, container, false);

		MenuActivity.setTitleToolBar(AppService.applicationname,categoryName);

		GeneralViewsDM gvDM = new GeneralViewsDM(App.getContext());
		gvDM.open();

		final ArrayList<GeneralViewsItem> list = gvDM.getGvInfo(AppService.getLanguageSelection(), categoryid,selectedDate);

		gvDM.close();

		// A null or empty result leaves the list without an adapter and shows the no-items message
		// instead.
		if (list != null && list.size() > 0)
		{
			String shareStatus = AppService.enableshare;

			if(shareStatus != null )
			{
				if(shareStatus.equals("yes"))
				{
					hasShare = true;
				}
			}

			String blurBackground = AppService.blurredbackground;

			// The adapter keeps the activity to start the share chooser, so it is only built while
			// the fragment is attached.
			if (getActivity() != null)
			{
				ListView listView = (ListView) view.findViewById(R.id.listView);
				listView.setAdapter(new GeneralViewsAdapter(getActivity(), App.getContext(), R.layout.generalviews_row,list, blurBackground,hasShare,categoryEnableDateTime));

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						if (getActivity() != null)
						{
							Intent itemIntent = new Intent(getActivity(), GeneralViewsItemActivity.class);
							// The selected item travels as a Serializable extra under "list", with
							// the category id alongside.
							itemIntent.putExtra("list", list.get(position));
							itemIntent.putExtra("categoryId", categoryid);
							startActivity(itemIntent);
						}
					}
				});
			}
		}
		else
		{
			MenuActivity.setCrouton(AppService.noitems,"error");
		}

		return view;
	}

}
