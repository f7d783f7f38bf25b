/*
 * Shows the authors that belong to one category. It reads the category id and name from its
 * arguments and sets the toolbar title. It then keeps the entries of the shared
 * AppService.authorsList whose comma-separated "categoryid" contains that id as a whole token. The
 * filtered list feeds an AuthorsAdapter in a vertical RecyclerView; an empty result shows the
 * no-items message, and the empty adapter is still attached.
 */
package usa.radio.fpcradio.Authors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;

public class AuthorsFragment extends Fragment {

    private String TAG = "App";
    View view;
    String categoryId;
    String categoryName;

    /**
     * Stores the "catid" and "catname" keys that onCreateView reads. onCreateView calls
     * getArguments() without a null check, so the fragment must be created here rather than with
     * the bare constructor.
     */
    public static AuthorsFragment newInstance(String catid, String catname ) {
        AuthorsFragment fragment = new AuthorsFragment();
        Bundle args = new Bundle();
        args.putString("catid", catid);
        args.putString("catname", catname);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_authors, container, false);
        categoryId = getArguments().getString("catid");
        categoryName = getArguments().getString("catname");

        // SET TOOLBAR TITLE
        MenuActivity.setTitleToolBar(AppService.applicationname, categoryName);

        // HIDE TOOLBAR FAVORITE ICON
        MenuActivity.showFavoriteIcon(false);

        // POPULATE AUTHORS LIST
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        ArrayList<HashMap<String, String>> authorsList = AppService.authorsList;
        ArrayList<HashMap<String, String>> filteredAuthorsList = new ArrayList<>();

        for(int i=0; i < authorsList.size(); i++){

            // Example: with categoryId "5", "2,5,9" matches but "15,25" does not, because
            // List.contains compares whole split tokens with equals.
            String catids = authorsList.get(i).get("categoryid");
            String [] catIds = catids.split(",");

            List<String> catList = Arrays.asList(catIds);

            if (catList.contains(categoryId)) {
                filteredAuthorsList.add(authorsList.get(i));
            }

        }

        if(filteredAuthorsList.size() == 0){
            MenuActivity.setCrouton(AppService.noitems, "error");
        }

        AuthorsAdapter adapter = new AuthorsAdapter(filteredAuthorsList);
        // Tells RecyclerView that adapter changes never alter its own size.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(App.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        LinearLayout backbtn = (LinearLayout) view.findViewById(R.id.backBtn);
        // This screen hides the back row from its layout.
        backbtn.setVisibility(View.GONE);

        return view;
    }


}
