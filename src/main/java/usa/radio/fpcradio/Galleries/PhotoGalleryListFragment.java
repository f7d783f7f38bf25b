/*
 * Shows one level of the gallery category tree as a vertical list and navigates on tap. The rows
 * come from the arguments. A tap looks up subcategories of the tapped "catid" in the local
 * GalleriesCategoriesDM store, and if any exist another instance of this fragment is pushed on the
 * back stack for them. Otherwise galleries in AppService.galleryList whose comma-separated "catid"
 * contains the tapped id are collected. One match opens directly as an image gallery or web
 * content, several open PhotoGalleryListItemsFragment, and none does nothing.
 */
package usa.radio.fpcradio.Galleries;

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
import usa.radio.fpcradio.WebView.WebViewDataFragment;
import usa.radio.fpcradio.db.GalleriesCategoriesDM;

public class PhotoGalleryListFragment extends Fragment {
    View view;
    String categoryId;
    String categoryName;
    private String TAG = "App";
    ArrayList<HashMap<String, String>> photogalleryList;

    public PhotoGalleryListFragment() {
    }

    /**
     * The rows go into the arguments serialized, so they survive fragment recreation.
     */
    public static PhotoGalleryListFragment newInstance(String catid, String catname, ArrayList<HashMap<String, String>> photogallery) {
        PhotoGalleryListFragment fragment = new PhotoGalleryListFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", photogallery);
        args.putString("catid", catid);
        args.putString("catname", catname);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photogallery_list, container, false);
        // Read in onCreateView; getArguments must be non-null here, so instances come from
        // newInstance.
        photogalleryList = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("list");
        categoryId = getArguments().getString("catid");
        categoryName = getArguments().getString("catname");
        MenuActivity.setTitleToolBar(AppService.applicationname, categoryName);
        MenuActivity.showFavoriteIcon(false);

        RecyclerView recyclerView = (RecyclerView) this.view.findViewById(R.id.recyclerView);
        PhotoGalleryListAdapter mAdapter = new PhotoGalleryListAdapter(photogalleryList, new PhotoGalleryItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                GalleriesCategoriesDM dataManager = new GalleriesCategoriesDM(App.getContext());
                // The data manager is opened and closed around the single query made on each tap.
                dataManager.open();
                ArrayList<HashMap<String, String>> catlist = dataManager.getInfo(AppService.getLanguageSelection(), photogalleryList.get(position).get("catid"));
                dataManager.close();

                if(catlist!=null && catlist.size()>0){
                    // The tapped row's name becomes the toolbar title of the next level.
                    PhotoGalleryListFragment photoGallery = PhotoGalleryListFragment.newInstance(photogalleryList.get(position).get("catid"), photogalleryList.get(position).get("name"), catlist);
                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, photoGallery).addToBackStack(null).commit();

                }else{
                    ArrayList<HashMap<String, String>> galleriesList = AppService.galleryList;
                    ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String,String>>();
                    for(int i=0; i<galleriesList.size(); i++){
                        // Empty catid strings are skipped; the split match is exact, so catid
                        // "3,12" matches a tapped id of "3" or "12" but not "1".
                        if(galleriesList.get(i).get("catid").length()>0 &&
                           Arrays.asList(galleriesList.get(i).get("catid").split(",")).contains(photogalleryList.get(position).get("catid"))){
                            mList.add(galleriesList.get(i));
                        }
                    }
                    // A single gallery replaces this fragment without addToBackStack, so Back does
                    // not return to this list, unlike the other branches.
                    if(mList.size()==1){
                        String type = mList.get(0).get("type");
                        String content = mList.get(0).get("content");
                        String title = mList.get(0).get("title");
                        String shortdescription = mList.get(0).get("shortdescription");

                        // Any type other than "image" goes to the web view fragment with the same
                        // content, title and description.
                        if(type.equals("image")){
                            PhotoGalleryFragment gallery = PhotoGalleryFragment.newInstance(content, title, shortdescription);
                            MenuActivity.fm.beginTransaction().replace(R.id.content_frame, gallery).commit();
                        }else{
                            WebViewDataFragment webdatafrag = WebViewDataFragment.newInstance(content, title, shortdescription);
                            MenuActivity.fm.beginTransaction().replace(R.id.content_frame, webdatafrag).commit();
                        }

                    }else if(mList.size()>1){
                        // The items fragment gets this level's categoryName, not the tapped row's
                        // name.
                        PhotoGalleryListItemsFragment plt = PhotoGalleryListItemsFragment.newInstance(categoryName, mList);
                        MenuActivity.fm.beginTransaction().replace(R.id.content_frame, plt).addToBackStack(null).commit();
                    }
                }
            }
        });
        // Lets RecyclerView skip a relayout of itself when only the adapter contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(App.getContext()));
        recyclerView.setAdapter(mAdapter);

        return this.view;
    }
}
