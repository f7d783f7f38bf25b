/*
 * Lists the subcategories of a general-views category and drills down on tap. The arguments carry
 * the category id, its name and an enabledatetime value. If the tapped row has subcategories of
 * its own, a new GViewsListFragment opens with the names joined by " - ". Otherwise the row's
 * items are loaded: one opens GeneralViewsItemActivity, several open a GeneralViewsFragment, and
 * none shows an error crouton.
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
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.db.GVCategoriesDM;
import usa.radio.fpcradio.db.GeneralViewsDM;

/**
 * General views list Fragment
 * Showing list of subcategories
 *
 */
public class GViewsListFragment extends Fragment{
    /**
     * Argument keys. The tap handler reuses them to build child fragments.
     */
    private static final String RESPONSECATID = "catid";
    private static final String RESPONSENAME = "catname";
    private static final String RESPONSEENBALEDATETIME = "enabledatetime";
    /**
     * Not used on this screen. It is passed unchanged to child list fragments and to
     * GeneralViewsFragment.
     */
    private String enabledatetime;
    static String TAG = "App";
    private String categoryname;
    private String categoryid;
    View view;


    public GViewsListFragment(){
    }

    public static GViewsListFragment newInstance(String catid, String catname, String enable_datetime){
        GViewsListFragment fragment = new GViewsListFragment();
        Bundle b = new Bundle();
        b.putString(RESPONSECATID, catid);
        b.putString(RESPONSENAME, catname);
        b.putString(RESPONSEENBALEDATETIME, enable_datetime);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryid = getArguments().getString(RESPONSECATID);
            categoryname = getArguments().getString(RESPONSENAME);
            enabledatetime = getArguments().getString(RESPONSEENBALEDATETIME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_gv_list, container, false);

        //Showing categoryname on subtitle
        MenuActivity.setTitleToolBar(AppService.applicationname, categoryname);
        MenuActivity.showFavoriteIcon(false);

        GVCategoriesDM gvDM = new GVCategoriesDM(App.getContext());
        gvDM.open();
        //Getting all categories info
        final ArrayList<HashMap<String, String>> gvChildList = gvDM.getInfo(AppService.getLanguageSelection(), categoryid);
        gvDM.close();

        //get Background for blurred listview
        String hasBlur = AppService.blurredbackground;

        ListView list = (ListView)view.findViewById(R.id.listView);
        GViewsListAdapter adapter = new GViewsListAdapter(App.getContext(), R.layout.gv_listview_row, gvChildList, hasBlur);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id){
                final String catid = gvChildList.get(position).get("catid");
                final String catname = gvChildList.get(position).get("name");
                GVCategoriesDM gvCatDM = new GVCategoriesDM(App.getContext());
                gvCatDM.open();
                ArrayList<HashMap<String, String>> gvNewChildList = gvCatDM.getInfo(AppService.getLanguageSelection(), catid);
                gvCatDM.close();
                // A null or empty result marks the tapped category as a leaf. Only then are its
                // items queried.
                if(gvNewChildList != null && gvNewChildList.size() > 0){
                    // Builds the same arguments newInstance would, so the child fragment reads
                    // them in its onCreate.
                    GViewsListFragment gvf = new GViewsListFragment();
                    Bundle b = new Bundle();
                    b.putString(RESPONSECATID, catid);
                    // Builds a breadcrumb subtitle. Parent "A" and child "B" give "A - B", and one
                    // more level down gives "A - B - C".
                    b.putString(RESPONSENAME, categoryname + " - " + catname);
                    b.putString(RESPONSEENBALEDATETIME, enabledatetime);
                    gvf.setArguments(b);
                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, gvf).addToBackStack(null).commit();
                } else {
                    GeneralViewsDM gvDM = new GeneralViewsDM(App.getContext());
                    gvDM.open();
                    //Getting items of the category
                    ArrayList<GeneralViewsItem> gvChildList = gvDM.getGvInfo(AppService.getLanguageSelection(), catid, "");
                    gvDM.close();
                    if (gvChildList.size() == 1) {
                        if(getActivity()!=null) {
                            // Unlike the calendar path, no selected_date extra is added.
                            Intent intent = new Intent(getActivity(), GeneralViewsItemActivity.class);
                            intent.putExtra("list", gvChildList.get(0));
                            intent.putExtra("categoryId", catid);
                            startActivity(intent);
                        }
                    } else if (gvChildList.size() > 1) {
                        // An empty date is passed because these items are not tied to a day.
                        GeneralViewsFragment gvf = GeneralViewsFragment.newInstance(catid, "", categoryname + " - " + catname, enabledatetime);
                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, gvf).addToBackStack(null).commit();
                    } else {
                        // Zero items shows the noitems text with the "error" style.
                        MenuActivity.setCrouton(AppService.noitems, "error");
                    }
                }
            }
        });
        return view;
    }
}
