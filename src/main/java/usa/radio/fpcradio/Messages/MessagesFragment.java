/*
 * Shows push messages from the server in a swipe-to-refresh list and opens a tapped message in the
 * news detail screen. When the view is created, it sets the toolbar, wires the refresh gesture,
 * starts a fetch, reads the share flag and zeroes the stored unread count. Each fetch posts a form
 * on a background thread and builds one map per message holding date, title and description. Then,
 * on the UI thread, it replaces messagesList and sets a new adapter. A tap converts every stored
 * message to a NewsItem and passes the whole list with the tapped position.
 */
package usa.radio.fpcradio.Messages;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.News.NewsItem;
import usa.radio.fpcradio.News.NewsItemActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.DateTimeFormat;
import usa.radio.fpcradio.widgets.InternetAvailability;
import usa.radio.fpcradio.widgets.JSONRetriever;

public class MessagesFragment extends Fragment {

	public static MessagesFragment newInstance() {
		return new MessagesFragment();
	}
	
	/**
	 * Passed to each new adapter, and true only when AppService.enableshare equals "yes".
	 */
	private boolean hasShare = false; 
	
	private String TAG = "App";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	 
	
	/**
	 * Replaced as a whole on the UI thread after each fetch, and the click listener reads it at
	 * tap time rather than capturing it.
	 */
	ArrayList<HashMap<String, String>>  messagesList;
	MessagesAdapter adapter;
	
	View view;
	ListView listView;
	SwipeRefreshLayout swipeRefreshLayout;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_messages, container, false);
    	
		MenuActivity.setTitleToolBar(AppService.applicationname, AppService.messages);
		MenuActivity.showFavoriteIcon(false);
		
		listView = (ListView) view.findViewById(R.id.listView);
		
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_2, R.color.refresh_progress_1, R.color.refresh_progress_3);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh items
                fetchNewMessages();
            }
        });
		
		// hasShare is set below after this call, but it is still ready when the adapter is built,
		// because the UI callback is posted to the main thread and runs only after this method
		// returns.
		fetchNewMessages();
		
		String enableshare = AppService.enableshare;
		if (enableshare != null) {
			if (enableshare.equals("yes")){
				hasShare = true;
			}
		}
		
		// reset the unread message counter
		SharedPreferences pref3ds = App.getContext().getSharedPreferences("prefs3ds", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor3ds = pref3ds.edit();
		// Zeroing msgcount marks messages as read as soon as the view is created, before the fetch
		// has finished or even if it fails.
		editor3ds.putInt("msgcount", 0);
		editor3ds.apply();
		
        return view;
    }

	
	private void fetchNewMessages() {
		// With no network, no request is made and only the spinner is stopped, so the list keeps
		// its previous contents.
		if (InternetAvailability.isNetworkAvailable()) {
		// Results gather in a separate list, so messagesList is never changed off the UI thread.
		final ArrayList<HashMap<String, String>> newMessages = new ArrayList<HashMap<String, String>>();
		new Thread(new Runnable() {
			public void run() {
				
				String givePermission = App.getContext().getResources().getString(R.string.give_permission);
				
				String domain = AppService.getAppDomain() + getResources().getString(R.string.app_domain_prsr);
				
				String url = domain + "PushNotifications/" + App.getContext().getResources().getString(R.string.app_domain_ext);
				try {
					// Seconds, not milliseconds: 5999 ms becomes 5.
					long unixTime = System.currentTimeMillis() / 1000L;
					
					String postData = "give_permission=" + URLEncoder.encode(givePermission, "UTF-8") + 
							"&code=" + URLEncoder.encode(AppService.getLanguageSelection(), "UTF-8") +
							"&dt=" + URLEncoder.encode(String.valueOf(unixTime), "UTF-8");
					
					// A null response counts as an HTTP failure and is thrown as an IOException,
					// so control still reaches the finally block, which publishes whatever was
					// collected.
					String resp = JSONRetriever.main(url, postData);
					
					Log.d(TAG, "resp (Messages): " + resp);
					
					if (resp == null) throw new IOException("Messages: HTTP error status");
					JSONObject items = new JSONObject(resp); // items are keyed by their index as a string
					
					if (items.length() > 0) {
						// Keys "0", "1", … are read in order. A missing index throws
						// JSONException, and the messages gathered before it are still shown.
						for (int i = 0; i < items.length(); i++) {
							JSONObject jObj = items.getJSONObject(String.valueOf(i));
							HashMap<String, String> map = new HashMap<String, String>();
							
							// Kept as a string and parsed later as Unix seconds in the click
							// handler.
							map.put("date", jObj.getString("modifiedAt"));
							map.put("title", jObj.getString("title"));
							map.put("description", jObj.getString("shortdescription"));
							newMessages.add(map);
						}
					}
					
				} catch (IOException e) {
					e.printStackTrace();

				} catch (JSONException e) {
					e.printStackTrace();

				} finally {
					
					// Runs after success or failure. If the fragment is detached, the result is
					// dropped and the spinner is not stopped.
					if (getActivity() != null) {
					
						getActivity().runOnUiThread(new Runnable() {
						    @Override 
						    public void run() {
		            
						    	messagesList = newMessages;
						    	swipeRefreshLayout.setRefreshing(false);
		            
						    	String blurredbackground = AppService.blurredbackground;
		            
						    	// With no messages, an error crouton appears and an adapter is
						    	// still set with the empty list, so old rows are cleared.
						    	if(messagesList.size() > 0) {
		            			
		            				adapter = new MessagesAdapter(getActivity(), App.getContext(), R.layout.messages_row, messagesList, hasShare, blurredbackground);
		            			
		            				listView.setAdapter(adapter);
		            			
		            				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            				
		            					@Override
		            					public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		            				
		            						ArrayList<NewsItem> list = new ArrayList<NewsItem>();
		            						for (int i=0; i < messagesList.size(); i++) {
		            							// Seconds become milliseconds, so "60" gives 60000
		            							// ms. A non-numeric date throws
		            							// NumberFormatException.
		            							Date date = new Date(Long.parseLong(messagesList.get(i).get("date")) * 1000L);
		            							// Only title, formatted date and time, and
		            							// description are carried over; the other NewsItem
		            							// fields get empty strings or zeros.
		            							list.add(new NewsItem("", messagesList.get(i).get("title"), DateTimeFormat.parseDate(date, true), DateTimeFormat.parseTime(date), "", "", messagesList.get(i).get("description"), "" , "", 0, 0, ""));
		            						}
		            				
		            						try {
		            							// The full list and the tapped index are sent rather
		            							// than a single item.
		            							Intent i = new Intent(getActivity(), NewsItemActivity.class);
		            							i.putExtra("position", position);
		            							i.putExtra("list", list);
		            							i.putExtra("src", "program");
		            							getActivity().startActivity(i);
		            						} catch (ActivityNotFoundException err) {
		            			
		            							// A launch failure is only logged, and the tap does
		            							// nothing.
		            							err.printStackTrace();
		            						}
		            					}
		            				});
		            			
		            			} else {
		            			
		            				MenuActivity.setCrouton(AppService.noitems, "error");
		            			
		            				adapter = new MessagesAdapter(getActivity(), App.getContext(), R.layout.messages_row, messagesList, hasShare, blurredbackground);
		            				listView.setAdapter(adapter);
		            			
		            			}
		            
		            		}
	    
		            	});
						
					}
					
				}
				
			}
		}).start();
		} else {
			// Clears the spinner a pull-to-refresh may have started while offline.
			swipeRefreshLayout.setRefreshing(false);	
		}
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
