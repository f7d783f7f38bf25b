/*
 * Shows one image gallery: it takes a JSON string, a title and a short description through its
 * arguments, parses the JSON into a list of title and URL maps, and shows them in a GridView
 * backed by PhotoGalleryAdapter. Tapping a cell opens PhotoGalleryItemActivity with the tapped
 * position and the whole list. The parsed list lives in a static field, so every instance of this
 * fragment shares it, and it is rebuilt on each onCreateView.
 */
package usa.radio.fpcradio.Galleries;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;

public class PhotoGalleryFragment extends Fragment {
    /**
     * Argument keys that newInstance writes and onCreate reads; the two must stay in step.
     */
    private static final String RESPONSEJSON = "photogallery";
    private static final String TITLEPARAM = "title";
    private static final String SHORTDESCRIPTIONPARAM = "shortdescription";

    View view;
    private String photoGalleryJson;
    private String title;
    private String shortdescription;
    static ArrayList<HashMap<String, String>> photoGalleryList;
    static String TAG = "App";

    public PhotoGalleryFragment() {
    }

    /**
     * Stores the values in the argument bundle, so they survive the framework recreating the
     * fragment.
     */
    public static PhotoGalleryFragment newInstance(String pgjson, String title, String sdesc) {
        PhotoGalleryFragment fragment = new PhotoGalleryFragment();
        Bundle args = new Bundle();
        args.putString(RESPONSEJSON, pgjson);
        args.putString(TITLEPARAM, title);
        args.putString(SHORTDESCRIPTIONPARAM, sdesc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read in onCreate, before onCreateView uses them; without arguments all three stay
            // null.
            photoGalleryJson = getArguments().getString(RESPONSEJSON);
            title = getArguments().getString(TITLEPARAM);
            shortdescription = getArguments().getString(SHORTDESCRIPTIONPARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photo_gallery, container, false);
        view.setBackgroundColor(Color.parseColor(AppService.itembackground));
        // Sets the host toolbar through MenuActivity's static methods, with the application name
        // and this gallery's title.
        MenuActivity.setTitleToolBar(AppService.applicationname, title);
        MenuActivity.showFavoriteIcon(false);
        TextView descView = (TextView)view.findViewById(R.id.desc);
        // An empty description hides the text view entirely.
        if(shortdescription.length()>0) {
            descView.setTextColor(Color.parseColor(AppService.itemtitle));
            descView.setTextSize(18);
            descView.setTypeface(App.font_light);
            descView.setText(shortdescription);
            descView.setVisibility(View.VISIBLE);
        }else{
            descView.setVisibility(View.GONE);
        }
        // A fresh list each time the view is created, so returning from the back stack does not
        // append the entries twice.
        photoGalleryList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(photoGalleryJson);
            // The JSON object is keyed by string indices, one per image; keys "0", "1" and "2"
            // give length 3 and three entries, and a missing index throws JSONException, ending
            // the loop.
            for (int i = 0; i < jsonObject.length(); i++) {
                JSONObject object = jsonObject.getJSONObject(String.valueOf(i));
                HashMap<String, String> map = new HashMap<>();
                String url_image = object.getString("url_image");
                // Relative paths get the app domain prepended; an empty path stays "" so the
                // adapter shows its empty-URI placeholder.
                url_image = (url_image!=null && url_image.length()>0) ? AppService.getAppDomain()+url_image : "";

                map.put("title", object.getString("title"));
                map.put("url_image", url_image);

                photoGalleryList.add(map);
            }

            // Grid setup sits inside the try, so a parse error leaves the grid with no adapter and
            // an empty view is returned.
            GridView gallery = (GridView) view.findViewById(R.id.gridView);
            if(App.getContext().getResources().getBoolean(R.bool.isTablet)) {
                // Tablets get three columns; other devices keep the layout's column count.
                gallery.setNumColumns(3);
            }
            gallery.setAdapter(new PhotoGalleryAdapter(getActivity(), photoGalleryList));
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i = new Intent(getActivity(), PhotoGalleryItemActivity.class);
                    // The position travels as a String and PhotoGalleryItemActivity parses it back
                    // with Integer.parseInt.
                    i.putExtra("position", String.valueOf(position));
                    // ArrayList and HashMap are Serializable, so the whole list goes as one
                    // serializable extra.
                    i.putExtra("list", photoGalleryList);
                    startActivity(i);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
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
