/*
 * Shows the priced items of one category. onCreateView reads the category id and name that
 * newInstance stored and keeps each entry of AppService.pricelistList whose comma-separated
 * "categoryid" holds that id. It hands the result to PricelistAdapter in a vertical list, and when
 * nothing matches it also shows an error crouton with AppService.noitems.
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
import java.util.Arrays;
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;

public class PricelistFragment extends Fragment {
	private String TAG = "App";
    View view;
	String categoryId;
	String categoryName;
	public static PricelistFragment newInstance(String catid, String catname) {
		PricelistFragment fragment = new PricelistFragment();
		Bundle args = new Bundle();
		args.putString("catid", catid);
		args.putString("catname", catname);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    view = inflater.inflate(R.layout.fragment_pricelist, container, false);
		// getArguments is used without a null check, so this fragment must be created through
		// newInstance.
		categoryId = getArguments().getString("catid");
		categoryName = getArguments().getString("catname");
		MenuActivity.setTitleToolBar(AppService.applicationname, categoryName);
		MenuActivity.showFavoriteIcon(false);
	    RecyclerView rv = (RecyclerView) view.findViewById(R.id.recyclerView);
	    ArrayList<HashMap<String, String>> pricelistList = AppService.pricelistList;
	    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	    for (int i = 0; i < pricelistList.size(); i++) {
	    	String categoryid = pricelistList.get(i).get("categoryid");
			// Tokens are not trimmed, so matching is exact: "4,12" matches ids "4" and "12" but
			// not "1", and " 12" with a space does not match "12". An entry lacking "categoryid"
			// throws.
			if (Arrays.asList(categoryid.split(",")).contains(categoryId)) {
				list.add(pricelistList.get(i));
			}
	    }
		if(list.size() == 0) {
			MenuActivity.setCrouton(AppService.noitems, "error");
		}
	    PricelistAdapter adapter = new PricelistAdapter(list);
	    rv.setHasFixedSize(true);
	    rv.setLayoutManager(new LinearLayoutManager(App.getContext()));
	    rv.setAdapter(adapter);
		return view;
	} 

    
}
