/*
 * Shows an RSS feed as a pull-to-refresh list. newInstance packs the feed link, title, date flag
 * and home flag into the arguments, onCreate reads them back, and onCreateView sets up the toolbar
 * and list, then starts fetchNews. fetchNews downloads the feed on a worker thread, and parseFeed
 * with readText turns each item element into a NewsItem, with dates normalised by parseDate. The
 * finished list replaces newsList on the UI thread. A row tap publishes newsList through
 * App.newsItemArrayList and opens NewsItemActivity at the tapped position.
 */
package usa.radio.fpcradio.News;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.DateTimeFormat;
import usa.radio.fpcradio.widgets.InternetAvailability;
import usa.radio.fpcradio.widgets.JSONRetriever;

public class NewsFragment extends Fragment {

	/**
	 * Argument keys shared by newInstance and onCreate; both sides must use these same strings.
	 */
	private static final String RESPONSELINK = "rsslink";
	private static final String RESPONSETITLE = "title";
	private static final String RESPONSEDATETIME = "enabledatetime";
	private static final String RESPONSEHOME = "ishome";

	private String TAG = "App";
	private String rssLink;
	private String title;
	private String enableDatetime;
	private boolean isHome;
	/**
	 * Becomes true only when AppService.enableshare is exactly "yes". It is passed to each
	 * NewsAdapter built later.
	 */
	private boolean hasShare = false;

	View view;
	ListView listView;
	SwipeRefreshLayout swipeRefreshLayout;
	ArrayList<NewsItem> newsList = new ArrayList<NewsItem>();

	public static NewsFragment newInstance(String rssLink, String title, String enableDatetime, boolean isHome) {
		NewsFragment fragment = new NewsFragment();
		Bundle args = new Bundle();
		args.putString(RESPONSELINK, rssLink);
		args.putString(RESPONSETITLE, title);
		args.putString(RESPONSEDATETIME, enableDatetime);
		args.putBoolean(RESPONSEHOME, isHome);
		// The values travel in the arguments Bundle rather than in fields. That way they come back
		// when the framework recreates the fragment through the empty constructor below.
		fragment.setArguments(args);
		return fragment;
	}

	public NewsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the fields keep their defaults. The link stays null, so fetchNews
		// shows the no-items message, and isHome stays false.
		if (getArguments() != null) {
			rssLink = getArguments().getString(RESPONSELINK);
			title = getArguments().getString(RESPONSETITLE);
			enableDatetime = getArguments().getString(RESPONSEDATETIME);
			isHome = getArguments().getBoolean(RESPONSEHOME);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_news, container, false);

		// the home screen and the menu entries own the toolbar; a station tab (no title) leaves it alone
		if (isHome || (title != null && title.length() > 0)) {
			MenuActivity.setTitleToolBar(AppService.applicationname, title);
			MenuActivity.showFavoriteIcon(false);
		}

		String enableshare = AppService.enableshare;
		if (enableshare != null && enableshare.equals("yes")) {
			hasShare = true;
		}

		listView = (ListView) view.findViewById(R.id.listView);
		listView.setBackgroundColor(Color.parseColor(AppService.listbackground));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() != null) {
					// The shared list is refreshed right before launching, so the position extra
					// matches a row of the list currently shown.
					App.newsItemArrayList = newsList;
					try {
						Intent intent = new Intent(getActivity(), NewsItemActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("src", "news");
						getActivity().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});

		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_2, R.color.refresh_progress_1, R.color.refresh_progress_3);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				fetchNews();
			}
		});

		fetchNews();

		return view;
	}

	private void fetchNews() {
		// Work starts only with a network connection and a non-empty link. Otherwise the else
		// branch stops the spinner and reports which of the two was missing.
		if (InternetAvailability.isNetworkAvailable() && rssLink != null && rssLink.length() > 0) {
			// Posted to the view's queue, so the spinner is switched on after the current UI work
			// ends. This also covers the first call, made from inside onCreateView.
			swipeRefreshLayout.post(new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(true);
				}
			});
			new Thread(new Runnable() {
				public void run() {
					// Items are collected in a local list and swapped into newsList only on the UI
					// thread, so the adapter never sees a half-built list. After a parse error,
					// the items read before it are still shown.
					final ArrayList<NewsItem> list = new ArrayList<NewsItem>();
					try {
						String link = rssLink;
						if (!link.startsWith("http")) link = "http://" + link;
						String resp = JSONRetriever.mainGet(link);
						if (resp != null) {
							parseFeed(resp, list);
						}
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Results are posted only while the fragment is attached. The check is
						// repeated inside the Runnable because the fragment can detach before it
						// runs. A null response leaves the list empty, which ends in the no-items
						// message.
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									swipeRefreshLayout.setRefreshing(false);
									if (getActivity() == null) return;
									newsList = list;
									App.newsItemArrayList = newsList;
									// A new adapter is built on every fetch, pull-to-refresh
									// included.
									listView.setAdapter(new NewsAdapter(getActivity(), App.getContext(), R.layout.news_row, newsList, hasShare, AppService.blurredbackground, enableDatetime));
									if (newsList.size() == 0) {
										MenuActivity.setCrouton(AppService.noitems, "error");
									}
								}
							});
						}
					}
				}
			}).start();
		} else {
			swipeRefreshLayout.setRefreshing(false);
			// If the network is present here, the link must have been null or empty.
			if (!InternetAvailability.isNetworkAvailable()) {
				MenuActivity.setCrouton(AppService.nointernet, "error");
			} else {
				MenuActivity.setCrouton(AppService.noitems, "error");
			}
		}
	}

	// RSS 2.0 <item>: title, link, description, content:encoded, pubDate, comments, image from enclosure / media:content / media:thumbnail
	private void parseFeed(String xml, ArrayList<NewsItem> list) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// With namespace processing off, prefixed tags keep their full names. That is why the
		// checks below compare against "content:encoded" and "media:content".
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		// A byte-order mark or whitespace before the XML declaration would make the parser reject
		// the document, so both are removed first.
		parser.setInput(new StringReader(xml.replace("\uFEFF", "").trim()));

		boolean inItem = false;
		String itemTitle = "", itemLink = "", description = "", contentEncoded = "", pubDate = "", comments = "", image = "";
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				if (name.equals("item")) {
					inItem = true;
					// Every field is reset at each item element, so values never carry over from
					// the previous item. Tags outside an item, such as the channel title, are
					// ignored because inItem is false.
					itemTitle = ""; itemLink = ""; description = ""; contentEncoded = ""; pubDate = ""; comments = ""; image = "";
				} else if (inItem) {
					if (name.equals("title")) {
						itemTitle = readText(parser);
					} else if (name.equals("link")) {
						itemLink = readText(parser);
					} else if (name.equals("description")) {
						description = readText(parser);
					} else if (name.equals("content:encoded")) {
						contentEncoded = readText(parser);
					} else if (name.equals("pubDate")) {
						pubDate = readText(parser);
					} else if (name.equals("comments")) {
						comments = readText(parser);
					} else if (name.equals("enclosure") || name.equals("media:content") || name.equals("media:thumbnail")) {
						String url = parser.getAttributeValue(null, "url");
						String type = parser.getAttributeValue(null, "type");
						String medium = parser.getAttributeValue(null, "medium");
						// A type attribute decides on its own; without one, the medium must be
						// absent or "image". For example, type image/jpeg gives true and type
						// audio/mpeg gives false. With no type, medium video gives false, and no
						// attributes at all gives true.
						boolean isImage = (type != null) ? type.startsWith("image") : (medium == null || medium.equals("image"));
						// The first image candidate in an item wins; later ones are ignored.
						if (image.length() == 0 && isImage && url != null) image = url;
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (name.equals("item")) {
					inItem = false;
					// no explicit image: NewsAdapter falls back to the first <img> of the body for the list

					String cdate = pubDate;
					String ctime = "";
					// If pubDate cannot be parsed, the raw string is kept as the date and the time
					// stays empty.
					Date date = parseDate(pubDate);
					if (date != null) {
						cdate = DateTimeFormat.parseDate(date, false);
						ctime = DateTimeFormat.parseTime(date);
					}

					list.add(new NewsItem(image, itemTitle, cdate, ctime, description, itemLink, "", comments, contentEncoded, 0, 0, ""));
				}
			}
			eventType = parser.next();
		}
		Log.d(TAG, "news items: " + list.size());
	}

	// text of the current element (CDATA included), child elements skipped
	private String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
		// The start tag's depth marks the stop point: the loop ends at the END_TAG of that same
		// depth. This leaves the parser on the element's own closing tag, so the next() in
		// parseFeed moves past it.
		int depth = parser.getDepth();
		StringBuilder text = new StringBuilder();
		int eventType = parser.next();
		while (eventType != XmlPullParser.END_DOCUMENT && !(eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			// Text inside nested elements is appended too, since every TEXT event before the
			// closing tag is collected. The result is trimmed, so a title element holding " News "
			// gives "News".
			if (eventType == XmlPullParser.TEXT) text.append(parser.getText());
			eventType = parser.next();
		}
		return text.toString().trim();
	}

	private Date parseDate(String pubDate) {
		if (pubDate == null || pubDate.length() == 0) return null;
		// Patterns are tried in order: full form with weekday, form without weekday, then form
		// without seconds. Locale.ENGLISH keeps day and month names parseable whatever the device
		// language.
		String[] patterns = {"EEE, dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm Z"};
		for (String pattern : patterns) {
			try {
				// A new SimpleDateFormat is made for each attempt because the class is not
				// thread-safe and this code runs on the worker thread. The first pattern that
				// parses wins; a ParseException moves on to the next.
				return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(pubDate);
			} catch (ParseException e) {
			}
		}
		return null;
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
