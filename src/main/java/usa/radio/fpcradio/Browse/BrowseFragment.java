/*
 * Browses station categories one level at a time, with id "0" as the top level. It loads the
 * current category's subcategories from StationsCategoriesDM and lists them with BrowseAdapter;
 * tapping one pushes a new BrowseFragment for that child. A category without subcategories instead
 * lists stations from StationsDM filtered by its id. Tapping a station stores it with
 * AppService.setSelectedStation and opens StationFragment. Below the top level, a back row
 * rebuilds the parent level from getParentInfo. Every move replaces content_frame through
 * MenuActivity.fm and is added to the back stack.
 */
package usa.radio.fpcradio.Browse;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.Stations.StationFragment;
import usa.radio.fpcradio.Stations.StationsListAdapter;
import usa.radio.fpcradio.db.StationsCategoriesDM;
import usa.radio.fpcradio.db.StationsDM;

public class BrowseFragment extends Fragment {

    private static String TAG = "App";
    View view;

    /**
     * These Bundle keys match the keys of the category maps, so a tapped row's values can be
     * copied straight into the next fragment's arguments.
     */
    private static final String RESPONSEID = "id";
    private static final String RESPONSENAME = "name";
    private static final String RESPONSEPARENTID = "parent_id";

    private String idParam;
    private String nameParam;
    private String parentIdParam;

    /**
     * Static, so one list is shared by every BrowseFragment instance and replaced each time
     * onCreateView runs. The row click listener reads it when a row is tapped.
     */
    static ArrayList<HashMap<String, String>> stationsCategories;

    public static BrowseFragment newInstance(String id, String name, String parent_id) {
        BrowseFragment fragment = new BrowseFragment();
        Bundle args = new Bundle();
        args.putString(RESPONSEID, id);
        args.putString(RESPONSENAME, name);
        args.putString(RESPONSEPARENTID, parent_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null, and onCreateView calls idParam.equals, so an id
        // argument is required.
        if (getArguments() != null) {
            idParam = getArguments().getString(RESPONSEID);
            nameParam = getArguments().getString(RESPONSENAME);
            parentIdParam = getArguments().getString(RESPONSEPARENTID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_browse, container, false);

        // SET TOOLBAR TITLE
        MenuActivity.setTitleToolBar(AppService.applicationname, nameParam);

        // HIDE TOOLBAR FAVORITE ICON
        MenuActivity.showFavoriteIcon(false);

        LinearLayout backbtn = (LinearLayout) view.findViewById(R.id.backBtn);
        // Id "0" is the top level and gets no back row; any other id shows one styled from the
        // list theme.
        if(!idParam.equals("0")) {
            backbtn.setVisibility(View.VISIBLE);
            backbtn.setBackgroundColor(Color.parseColor(AppService.listbackground));
            TextView titleBtnField = (TextView) view.findViewById(R.id.titleBtn);
            titleBtnField.setTextColor(Color.parseColor(AppService.listtitle));
            titleBtnField.setTextSize(16);
            titleBtnField.setText(nameParam);
            // The back arrow follows mobilelisttheme, while BrowseAdapter's icon follows
            // maintheme.
            String theme = AppService.mobilelisttheme;
            ImageView img = (ImageView) view.findViewById(R.id.imgBtn);
            if(theme != null && theme.equals("light")){
                img.setImageResource(R.drawable.back_dark);
            }else{
                img.setImageResource(R.drawable.back_light);
            }

            backbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // RETURN TO PREVIOUS CATEGORY
                    StationsCategoriesDM cat = new StationsCategoriesDM(App.getContext());
                    cat.open();
                    // Looks up this category's parent. The returned map gives the grandparent id
                    // under "parent_id" and the display name under "parent_name". Example: at a
                    // category whose parent is 4, Back opens id 4 with 4's own parent id and name.
                    HashMap<String, String> parent = cat.getParentInfo(parentIdParam);
                    cat.close();
                    // Built with a Bundle directly, using the same keys as newInstance.
                    BrowseFragment fragment = new BrowseFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(RESPONSEPARENTID, parent.get(RESPONSEPARENTID));
                    bundle.putString(RESPONSEID, parentIdParam);
                    bundle.putString(RESPONSENAME, parent.get("parent_name"));
                    fragment.setArguments(bundle);
                    // Going back pushes a new forward transaction onto the back stack rather than
                    // popping it.
                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                }
            });
        }else{
            backbtn.setVisibility(View.GONE);
        }

        // SHOW CATEGORIES SUBCATEGORIE OR STATIONS (IF NO CATEGORIE)
        stationsCategories = new ArrayList<HashMap<String,String>>();
        StationsCategoriesDM cat = new StationsCategoriesDM(App.getContext());
        cat.open();
        stationsCategories = cat.getParentCategory(idParam, AppService.getLanguageSelection());
        cat.close();

        String blurredbackground = AppService.blurredbackground;
        // Subcategories take priority: a category that has any never lists its stations here.
        if(stationsCategories.size() > 0) {
            ListView catsLV = (ListView) view.findViewById(R.id.listView);
            // The blurredbackground setting is passed as BrowseAdapter's hasBlur.
            catsLV.setAdapter(new BrowseAdapter(App.getContext(), R.layout.browse_row, stationsCategories, blurredbackground));
            catsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    BrowseFragment fragment = new BrowseFragment();
                    Bundle bundle = new Bundle();
                    // Copies the tapped row's parent_id, id and name into the arguments of the
                    // next level down.
                    bundle.putString(RESPONSEPARENTID, stationsCategories.get(position).get(RESPONSEPARENTID));
                    bundle.putString(RESPONSEID, stationsCategories.get(position).get(RESPONSEID));
                    bundle.putString(RESPONSENAME, stationsCategories.get(position).get(RESPONSENAME));
                    fragment.setArguments(bundle);
                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();

                }
            });
        }else{

            StationsDM db = new StationsDM(getActivity());
            db.open();
            final ArrayList<HashMap<String, String>> filteredList = db.getStationsByFilter(idParam, AppService.getLanguageSelection());
            db.close();

            String enableshare = AppService.enableshare;
            // Share controls in station rows are on only when enableshare is exactly "yes".
            boolean enableShare = enableshare != null && enableshare.equals("yes");

            if(filteredList != null && filteredList.size() > 0) {
                ListView list = (ListView) view.findViewById(R.id.listView);
                list.setAdapter(new StationsListAdapter(getActivity(), App.getContext(), R.layout.stationslist_row, filteredList, enableShare));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                        // StationFragment.newInstance takes no arguments here; the tapped station
                        // is stored in AppService before the fragment is created.
                        AppService.setSelectedStation(filteredList.get(position));
                        Fragment fragment = StationFragment.newInstance();
                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                    }
                });
            }else{
                // Reached when the category has neither subcategories nor stations.
                MenuActivity.setCrouton(AppService.noitems, "error");
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
