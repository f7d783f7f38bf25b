/*
 * Lists the author categories passed in its arguments and drills down when one is tapped. For the
 * tapped category it queries AuthorsCategoriesDM for children in the current language. If there
 * are any, it pushes another AuthorsListFragment holding them; otherwise it pushes an
 * AuthorsFragment with that category's authors. Each step replaces content_frame through
 * MenuActivity.fm and is added to the back stack, so Back returns to the previous level.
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
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.db.AuthorsCategoriesDM;

public class AuthorsListFragment extends Fragment {

    private String TAG = "App";
    View view;
    ArrayList<HashMap<String, String>> authorsList;
    String categoryId;
    String categoryName;
    String categoryParentId;
    Boolean categoryShowBack;

    /**
     * The list goes into the Bundle with putSerializable; an ArrayList of HashMaps of Strings is
     * serializable. The keys match those read in onCreateView.
     */
    public static AuthorsListFragment newInstance( String parent_id, String catid, String catname, ArrayList<HashMap<String, String>> list, boolean showBack  ) {
        AuthorsListFragment fragment = new AuthorsListFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", list);
        args.putString("catid", catid);
        args.putString("catname", catname);
        args.putString("parent_id", parent_id);
        args.putBoolean("showBack", showBack);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_authors_list, container, false);
        // This unchecked cast holds because newInstance stored exactly this list type under
        // "list".
        authorsList = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("list");
        categoryId = getArguments().getString("catid");
        categoryName = getArguments().getString("catname");
        categoryParentId = getArguments().getString("parent_id");
        categoryShowBack = getArguments().getBoolean("showBack");

        // SET TOOLBAR TITLE
        MenuActivity.setTitleToolBar(AppService.applicationname, categoryName);

        // HIDE TOOLBAR FAVORITE ICON
        MenuActivity.showFavoriteIcon(false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        AuthorsListAdapter adapter = new AuthorsListAdapter(authorsList, new AuthorsItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // The helper is opened for each tap and closed right after its single query,
                // before any fragment transaction runs.
                AuthorsCategoriesDM cat = new AuthorsCategoriesDM(App.getContext());
                cat.open();
                // The tapped row's "catid" acts as the parent id for the child lookup, in the
                // language from AppService.getLanguageSelection.
                ArrayList<HashMap<String, String>> child = cat.getInfo(AppService.getLanguageSelection(), authorsList.get(position).get("catid"));
                cat.close();

                if(child != null && child.size() > 0){
                    // For a child level, passes the current categoryId as the parent, the tapped
                    // category's id and name, its children, and showBack true.
                    Fragment fragment = AuthorsListFragment.newInstance(categoryId, authorsList.get(position).get("catid"), authorsList.get(position).get("name"), child, true);
                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }else {
                    // For a leaf category, AuthorsFragment filters AppService.authorsList by the
                    // tapped category's id.
                    Fragment fragment = AuthorsFragment.newInstance(authorsList.get(position).get("catid"), authorsList.get(position).get("name"));
                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }

            }
        });
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(App.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        LinearLayout backbtn = (LinearLayout) view.findViewById(R.id.backBtn);
        // The back row stays hidden; moving up a level relies on the fragment back stack.
        backbtn.setVisibility(View.GONE);

        return view;
    }

}
