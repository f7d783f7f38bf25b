/*
 * Shows one gallery category's items as a vertical list and opens the tapped item. newInstance
 * packs the item maps and the category name into the arguments Bundle, and onCreateView reads them
 * back and puts the name in the toolbar subtitle. The click callback of the
 * PhotoGalleryListItemsAdapter looks at the tapped item's "type": "image" opens a
 * PhotoGalleryFragment, and any other value opens a WebViewDataFragment. Both replace
 * content_frame and are added to the back stack.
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
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.WebView.WebViewDataFragment;

/**
 * Photogallery Items
 * Fragment
 */
public class PhotoGalleryListItemsFragment extends Fragment{
    /**
     * Filled from the arguments in onCreateView. It is the same list the adapter displays, so a
     * tapped position indexes the same map here.
     */
    ArrayList<HashMap<String, String>> listItems;
    String categoryName;
    String TAG = "App";
    View view;

    /**
     * Constructor of Class
     */
    public PhotoGalleryListItemsFragment(){}

    /**
     * Create new instance of class with arrayList transaction
     * @param catname category name shown as subtitle
     * @param photogalleryItems items of the list
     * @return new fragment
     */
    public static PhotoGalleryListItemsFragment newInstance(String catname, ArrayList<HashMap<String, String>> photogalleryItems){
        PhotoGalleryListItemsFragment fragment = new PhotoGalleryListItemsFragment();
        Bundle args = new Bundle();
        // ArrayList and HashMap are Serializable, so the list fits in the Bundle and comes back
        // when the fragment is recreated.
        args.putSerializable("items", photogalleryItems);
        args.putString("catname", catname);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_photo_gallery_list_items, container, false);
        // The unchecked cast relies on newInstance having stored this exact type. Without those
        // arguments, getArguments() returns null here.
        listItems = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("items");
        categoryName = getArguments().getString("catname");

        //Showing categoryname on subtitle
        MenuActivity.setTitleToolBar(AppService.applicationname, categoryName);
        MenuActivity.showFavoriteIcon(false);

        //Photo gallery list
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recyclerView);
        PhotoGalleryListItemsAdapter adapter = new PhotoGalleryListItemsAdapter(listItems, new PhotoGalleryItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Every item must carry "type", because type.equals below is called on the value.
                // "content", "title" and "shortdescription" are only forwarded.
                String type = listItems.get(position).get("type");
                String content = listItems.get(position).get("content");
                String title = listItems.get(position).get("title");
                String shortdescription = listItems.get(position).get("shortdescription");
                // Only the exact string "image" goes to the photo gallery. For example, "Image" or
                // any other value falls through to the web view.
                if(type.equals("image")) {
                    PhotoGalleryFragment photoGalleryFragment = PhotoGalleryFragment.newInstance(content, title, shortdescription);
                    // addToBackStack lets Back return to this list instead of leaving the screen.
                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, photoGalleryFragment).addToBackStack(null).commit();
                }else{
                    WebViewDataFragment webViewDataFragment = WebViewDataFragment.newInstance(content, title, shortdescription);
                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, webViewDataFragment).addToBackStack(null).commit();
                }
            }
        });

        // The list's own size does not depend on its contents, so item changes need no relayout of
        // the RecyclerView itself.
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(App.getContext()));
        rv.setAdapter(adapter);
        return view;
    }
}
