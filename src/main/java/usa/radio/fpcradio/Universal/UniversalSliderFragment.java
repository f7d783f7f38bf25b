/*
 * Shows one slider page: the image of the slide at its position in the slide list passed in its
 * arguments, and opens a detail view when tapped. newInstance stores the position and the list in
 * the argument bundle, onCreate reads them back, and onCreateView loads the image and wires up the
 * click. A tap finds the GeneralViewsItem whose id matches the slide. It then opens that item's
 * slider URL externally when the URL starts with http, and otherwise opens
 * GeneralViewsItemActivity with the item.
 */
package usa.radio.fpcradio.Universal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.GeneralViews.GeneralViewsItem;
import usa.radio.fpcradio.GeneralViews.GeneralViewsItemActivity;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.InternetAvailability;

public class UniversalSliderFragment extends Fragment {
    /**
     * Index into sliderArray, read from the pos argument.
     */
    int position = 0;
    View view;
    /**
     * Starts empty and is replaced by the list from the arguments in onCreate.
     */
    ArrayList<HashMap<String,String>> sliderArray = new ArrayList<>();
    static ImageLoader imageLoader;
    static DisplayImageOptions options;
    static String TAG = "App";


    public static UniversalSliderFragment newInstance(int pos,ArrayList<HashMap<String,String>> sliderArr) {
        UniversalSliderFragment fragment = new UniversalSliderFragment();
        Bundle args = new Bundle();
        args.putInt("pos",pos);
        // The list goes into the bundle as Serializable, so it is kept with the fragment's
        // arguments when the fragment is recreated.
        args.putSerializable("item",sliderArr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, position stays 0 and sliderArray stays empty.
        if(args != null){
            position = args.getInt("pos");
            sliderArray = (ArrayList<HashMap<String,String>>)args.getSerializable("item");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profiler_slider, container, false);
        //==========================================================================//
        // Item layout
        //=========================================================================//
        ImageView image = (ImageView)view.findViewById(R.id.image);

        //Image Loader
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
        // Same options as the parent screen, plus a 300 ms fade-in when an image is shown.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .displayer(new FadeInBitmapDisplayer(300))
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        //Load images
        final HashMap<String,String> item = sliderArray.get(position);
        // The image value already holds the full domain-prefixed URL built by the parent screen.
        imageLoader.displayImage(item.get("image"),image,options);

        //Detail
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<GeneralViewsItem> list = AppService.generalViewsList;
                if(list.size()>0) {


                    // Looks up the current item by the slide's id instead of relying on the slide
                    // map, which holds only image, title and id.
                    for (int a = 0; a < list.size(); a++) {
                        if (list.get(a).getId().equals(item.get("id"))) {
                            final String sliderurl  = list.get(a).getSliderurl();

                            // Only a non-empty URL starting with http is opened externally, after
                            // a connectivity check; any other value opens the item's detail screen
                            // with categoryId 0.
                            if(sliderurl != null && sliderurl.length() > 0 && sliderurl.startsWith("http")) {
                                if (InternetAvailability.isNetworkAvailable()) {
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sliderurl));
                                            startActivity(i);
                                        }
                                    });

                                    thread.start();

                                } else {
                                    MenuActivity.setCrouton(AppService.nointernet, "error");
                                }
                            }else {
                                Intent i = new Intent(App.getContext(), GeneralViewsItemActivity.class);
                                i.putExtra("list", list.get(a));
                                i.putExtra("categoryId", "0");
                                startActivity(i);
                            }



                        }
                    }
                }
            }
        });

        return view;
    }
}
