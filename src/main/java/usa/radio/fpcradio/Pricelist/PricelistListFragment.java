/*
 * Lists price-list categories passed in as a serialized list. On a tap it asks
 * PricelistCategoriesDM for subcategories of the tapped "catid" in the current language. If any
 * rows come back, a new instance of this fragment shows them, and they become its list. Otherwise
 * PricelistFragment shows the priced items of that category. Both screens replace content_frame
 * through MenuActivity.fm and go on the back stack, so each level of the tree is one Back step.
 */
package usa.radio.fpcradio.Pricelist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.db.PricelistCategoriesDM;

public class PricelistListFragment extends Fragment {	
	private String TAG = "App";
    View view;
	ArrayList<HashMap<String, String>> categoriesList;
	String categoryId;
	String categoryName;
	public static PricelistListFragment newInstance(String catid, String catname, ArrayList<HashMap<String, String>> items) {	
		PricelistListFragment fragment = new PricelistListFragment();
		Bundle args = new Bundle();
		// ArrayList and HashMap are Serializable, which lets the category rows travel in the
		// argument Bundle.
		args.putSerializable("list", items);
		args.putString("catid", catid);
		args.putString("catname", catname);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    view = inflater.inflate(R.layout.fragment_pricelist_list, container, false);
		// Unchecked cast that relies on newInstance having stored this list under "list".
		categoriesList = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("list");
		categoryId = getArguments().getString("catid");
		categoryName = getArguments().getString("catname");
		MenuActivity.setTitleToolBar(AppService.applicationname, categoryName);
		MenuActivity.showFavoriteIcon(false);
	    RecyclerView rv = (RecyclerView) view.findViewById(R.id.recyclerView);
	    PricelistListAdapter adapter = new PricelistListAdapter(categoriesList, new PricelistItemClickListener() {	    	
            @Override
            public void onItemClick(View v, int position) {
            	// Set to 1 only when the query returned a non-null, non-empty list.
            	int mycategories = 0;
            	PricelistCategoriesDM ds = new PricelistCategoriesDM(App.getContext());
    			// The database is opened and closed around this one query on each tap, on the
    			// thread that delivers the click.
    			ds.open();
    			ArrayList<HashMap<String, String>> items = ds.getInfo(AppService.getLanguageSelection(), categoriesList.get(position).get("catid"));
    			ds.close();			
    			if (items != null && items.size() > 0) {
    				mycategories = 1;
                }
    				if(mycategories == 1) {				
    					// The subcategory rows found here become the next level's categoriesList.
    					// For example, a tapped "catid" "7" with two child rows opens a list of
    					// those two.
    					PricelistListFragment fragment = PricelistListFragment.newInstance(categoriesList.get(position).get("catid"), categoriesList.get(position).get("name"), items);
    					MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    				} else {
    					PricelistFragment fragment = PricelistFragment.newInstance(categoriesList.get(position).get("catid"), categoriesList.get(position).get("name"));
    					MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    				}
            }
        });
	    rv.setHasFixedSize(true);
	    rv.setLayoutManager(new LinearLayoutManager(App.getContext()));
	    rv.setAdapter(adapter);	    
		return view;
	}   
}
