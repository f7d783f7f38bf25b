/*
 * Shows one level of a category tree kept in the shared AppService.rssList. When its view is built
 * it keeps the entries whose "parent" equals the category id given to newInstance and lists them
 * with NewsListAdapter. Tapping a row checks whether any entry names that row's "catid" as its
 * parent. If one does, another instance of this fragment opens one level deeper; if none does, a
 * NewsFragment opens with the row's link, name and enabledatetime. Both screens replace
 * content_frame through MenuActivity.fm and go on the back stack, so Back returns to the level
 * before.
 */
package usa.radio.fpcradio.News;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;

public class NewsListFragment extends Fragment {
	private String TAG = "App";
    View view;
	/**
	 * These argument keys are used by newInstance, by onCreate and by the click handler, which
	 * builds its arguments by hand with the same keys.
	 */
	private static final String RESPONSECATID = "catid";
	private static final String RESPONSENAME = "name";
	private String categoryid;
	private String categoryname;
	ArrayList<HashMap<String, String>> list;
	
	public static NewsListFragment newInstance(String catid, String catname) {
		NewsListFragment fragment = new NewsListFragment();
		Bundle args = new Bundle();
		args.putString(RESPONSECATID, catid);
		args.putString(RESPONSENAME, catname);
		fragment.setArguments(args); 
		return fragment;
	}
	public NewsListFragment() {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are absent only when the public constructor is used without setArguments, and
		// then categoryid and categoryname stay null.
		if (getArguments() != null) {
			categoryid = getArguments().getString(RESPONSECATID);
			categoryname = getArguments().getString(RESPONSENAME);  
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_news_list, container, false);
		MenuActivity.setTitleToolBar(AppService.applicationname, categoryname);
		MenuActivity.showFavoriteIcon(false);

		final String blurredbackground = AppService.blurredbackground;		 
	    final ArrayList<HashMap<String, String>> rssList = AppService.rssList;
	    // A field, so the click listener reads the same filtered rows the adapter shows, and a
	    // tapped position indexes straight into it.
	    list = new ArrayList<HashMap<String, String>>();	    
	    for (int i = 0; i < rssList.size(); i++) {
	    	 // Calls equals on each entry's "parent" value, so every rssList entry needs that key.
	    	 // With categoryid "3", only entries whose parent is "3" are kept, in rssList order.
	    	 if (rssList.get(i).get("parent").equals(categoryid)) {
	    		 list.add(rssList.get(i));
	    	 }
	    }
		ListView lv = (ListView)  view.findViewById(R.id.listView);  
		lv.setAdapter(new NewsListAdapter(App.getContext(), R.layout.news_list_row, list, blurredbackground));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
          	  String catid = list.get(position).get("catid");
          	  // The scan does not stop at the first hit; match only says whether the tapped entry
          	  // has children of its own.
          	  boolean match =  false;
          	  for (int i = 0; i < rssList.size(); i++) {
      	    	 if (catid.equals(rssList.get(i).get("parent"))) {
      	    		 match = true;
      	    	 } 
      	      }
          	  if (match) {
          		    // Built without newInstance but with the same keys, so onCreate reads it the
          		    // same way.
          		    NewsListFragment fragment = new NewsListFragment();
          		    Bundle args = new Bundle();
        			args.putString(RESPONSECATID, list.get(position).get("catid"));
        			args.putString(RESPONSENAME, list.get(position).get("name"));
        			fragment.setArguments(args); 
        			MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
          	  } else {
					NewsFragment fragment = NewsFragment.newInstance(list.get(position).get("link"), list.get(position).get("name"), list.get(position).get("enabledatetime"), false);
					MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
          	  }
            }
        });
        return view;
	} 

}
