/*
 * Lets the user turn on a one-shot wake-up alarm and a one-shot sleep timer, each scheduled
 * through AlarmManager as a broadcast to AlarmReceiver or AlarmSleepReceiver. onCreateView styles
 * the screen, restores the shown time and switch state from the shared preferences file, builds
 * the two PendingIntents and attaches listeners. The set buttons hand off to MenuActivity's
 * picker, while each switch schedules or cancels its own alarm. Target times, views and alarm
 * handles live in static fields, so other classes, including both receivers, can update and reset
 * them through the static setters and reset methods.
 */
package usa.radio.fpcradio.Alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;

public class AlarmFragment extends Fragment {

	String TAG = "App";
	
	/**
	 * Toolbar subtitle passed in through newInstance; it stays null when the fragment was created
	 * without arguments.
	 */
	private String nameParam;
	SharedPreferences settings;
	/**
	 * Shared with both receivers, which clear the same keys after their alarm fires.
	 */
	public static final String PREFS_NAME = "prefs3ds";
	/**
	 * Values read back in onCreateView: the text shown for each time ("00:00" when unset or
	 * cleared) and whether each switch was on.
	 */
	String prefDatetime;
	boolean prefSwitchChecked;
	String prefDatetimeSleep;
	boolean prefSwitchCheckedSleep;
	
	/**
	 * Rebuilt on every onCreateView. The switch listeners schedule and cancel through these, and
	 * cancel only removes an alarm set with an equal PendingIntent, meaning the same component and
	 * request code.
	 */
	static PendingIntent pendingIntent;
	static AlarmManager alarmManager;
	static PendingIntent pendingIntentSleep;
	static AlarmManager alarmManagerSleep;

	private static final String RESPONSENAME = "name";

	/**
	 * Trigger times in wall-clock milliseconds, as RTC_WAKEUP reads them. 0 means unset, and the
	 * switch listeners refuse to schedule unless the value is above 0. Only the shown text and the
	 * checked flag are persisted, not these times.
	 */
	public static long wakeUpTime;
	public static long sleepTime;
	
	/**
	 * Static view references let the receivers change the screen from outside; they hold the views
	 * of the most recently created view hierarchy.
	 */
	static TextView wakeUpText;
	static SwitchCompat wakeUpSwitch;
	static TextView sleepTimeText;
	static SwitchCompat sleepTimeSwitch;
	
	View view;

	/**
	 * The name is stored in the arguments bundle, which the framework keeps across fragment
	 * re-creation, rather than in a constructor parameter.
	 */
	public static AlarmFragment newInstance(String name) {
		AlarmFragment fragment = new AlarmFragment();
		Bundle args = new Bundle();
		args.putString(RESPONSENAME, name);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			nameParam = getArguments().getString(RESPONSENAME);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_alarm, container, false);
		MenuActivity.setTitleToolBar(AppService.applicationname, nameParam);
		MenuActivity.showFavoriteIcon(false);
		LinearLayout wakeUpLinearLayout = (LinearLayout) view.findViewById(R.id.wakeUpLnr);
		LinearLayout sleepLinearLayout = (LinearLayout) view.findViewById(R.id.sleepLnr);
		wakeUpSwitch = (SwitchCompat) view.findViewById(R.id.wakeUpSwitch);
		sleepTimeSwitch = (SwitchCompat) view.findViewById(R.id.sleepTimerSwitch);
		wakeUpText = (TextView) view.findViewById(R.id.wakeUpText);
		sleepTimeText = (TextView) view.findViewById(R.id.sleepTimeText);
		TextView wakeUpLabel = (TextView) view.findViewById(R.id.wakeupLabel);
		TextView sleepTimerLabel = (TextView) view.findViewById(R.id.sleepTimerLabel);
		ImageButton wakeUpImageBtn = (ImageButton) view.findViewById(R.id.wakwUpBtn);
		Button wakeUpBtn = (Button) view.findViewById(R.id.wakwUpBtn2);
		ImageButton sleepTimeImageBtn = (ImageButton) view.findViewById(R.id.sleepTimerBtn);
		Button sleepTimeBtn = (Button) view.findViewById(R.id.sleepTimerBtn2);

		// Color.parseColor throws IllegalArgumentException for any AppService string that is not a
		// valid color, so these values must be set before the view is built.
		wakeUpLinearLayout.setBackgroundColor(Color.parseColor(AppService.maintitle));
		sleepLinearLayout.setBackgroundColor(Color.parseColor(AppService.maintitle));
		wakeUpLabel.setText(AppService.wakeupnotification);
		wakeUpLabel.setTextSize(18);
		wakeUpLabel.setTypeface(App.font_bold);
		wakeUpLabel.setTextColor(Color.parseColor(AppService.mainbackground));
		wakeUpLabel.setBackgroundColor(Color.parseColor(AppService.maintitle));
		sleepTimerLabel.setText(AppService.sleeptimer);
		sleepTimerLabel.setTextSize(18);
		sleepTimerLabel.setTypeface(App.font_bold);
		sleepTimerLabel.setTextColor(Color.parseColor(AppService.mainbackground));
		sleepTimerLabel.setBackgroundColor(Color.parseColor(AppService.maintitle));
		wakeUpBtn.setText(AppService.set);
		wakeUpBtn.setTypeface(App.font_bold);
		wakeUpBtn.setTextColor(Color.parseColor(AppService.maintitle));
		wakeUpBtn.setBackgroundColor(Color.parseColor(AppService.mainbackground));
		sleepTimeBtn.setText(AppService.set);
		sleepTimeBtn.setTypeface(App.font_bold);
		sleepTimeBtn.setTextColor(Color.parseColor(AppService.maintitle));
		sleepTimeBtn.setBackgroundColor(Color.parseColor(AppService.mainbackground));
		sleepTimeSwitch.setBackgroundColor(Color.WHITE);
		wakeUpSwitch.setBackgroundColor(Color.WHITE);
		sleepTimeText.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.share_bg));
		sleepTimeText.setTextColor(Color.WHITE);
		sleepTimeText.setTypeface(App.font_bold);
		sleepTimeText.setTextSize(18);
		wakeUpText.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.share_bg));
		wakeUpText.setTextColor(Color.WHITE);
		wakeUpText.setTypeface(App.font_bold);
		wakeUpText.setTextSize(18);
		wakeUpImageBtn.setBackgroundColor(Color.parseColor(AppService.mainbackground));
		sleepTimeImageBtn.setBackgroundColor(Color.parseColor(AppService.mainbackground));

		final String maintheme = AppService.maintheme;
		// Only the exact value "light" picks the dark icons; null or any other theme gets the
		// default ones.
		if (maintheme != null && maintheme.equals("light")) {
			wakeUpImageBtn.setImageResource(R.drawable.wakeup_dark);
			sleepTimeImageBtn.setImageResource(R.drawable.sleeptimer_dark);
		} else {
			wakeUpImageBtn.setImageResource(R.drawable.wakeup);
			sleepTimeImageBtn.setImageResource(R.drawable.sleeptimer);
		}

		// On tablets both cards get a fixed width of 360dp converted to pixels (for example 720 px
		// at density 2.0), centred with 25 px margins on every side.
		if (App.getContext().getResources().getBoolean(R.bool.isTablet)) {
			float widthPx = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 360, App.getContext().getResources().getDisplayMetrics()
			);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((int) widthPx, LinearLayout.LayoutParams.WRAP_CONTENT);
			p.gravity = Gravity.CENTER;
			p.setMargins(25,25,25,25);
			wakeUpLinearLayout.setLayoutParams(p);
			sleepLinearLayout.setLayoutParams(p);
		}


		// Missing keys fall back to "00:00" and false, the same values that the unchecked branches
		// and the receivers write back.
		settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefDatetime = settings.getString("alarmdate", "00:00");
		prefSwitchChecked = settings.getBoolean("alarmchecked", false);
		prefDatetimeSleep = settings.getString("alarmsleepdate", "00:00");
		prefSwitchCheckedSleep = settings.getBoolean("alarmsleepchecked", false);
		
		int pendingFlags;
		// FLAG_IMMUTABLE only exists from API 23, so older releases use FLAG_UPDATE_CURRENT alone.
		// Android 12 and later require an explicit mutability flag.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			pendingFlags = (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		}

		alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(getActivity().getApplication(), AlarmReceiver.class);
		// This uses request code 0, and the sleep intent uses 1. Rebuilding the same intent with
		// the same code on a later onCreateView yields a PendingIntent that still matches an alarm
		// scheduled earlier, so cancel keeps working.
		pendingIntent = PendingIntent.getBroadcast(getActivity().getApplication(), 0, intent, pendingFlags);

		alarmManagerSleep = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);	        
		Intent intentSleep = new Intent(getActivity().getApplication(), AlarmSleepReceiver.class);
		pendingIntentSleep = PendingIntent.getBroadcast(getActivity().getApplication(), 1, intentSleep, pendingFlags);

		wakeUpText.setText(prefDatetime);
		// The saved state is applied before the listener is attached, so restoring a checked
		// switch neither reschedules nor clears anything.
		wakeUpSwitch.setChecked(prefSwitchChecked);

		wakeUpImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuActivity.showDatePickerDialog("wakeup");
			}
		});

		wakeUpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuActivity.showDatePickerDialog("wakeup");
			}
		});

		wakeUpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = settings.edit();
				if (isChecked) {
	                // Precondition: setWakeUpTime must already hold a positive time. With 0, an
	                // error crouton is shown and the switch is turned back off instead.
	                if(getWakeUpTime() > 0) {
	                	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	                		// setExactAndAllowWhileIdle lets the alarm fire during Doze on API 23
	                		// and later; older releases use setExact.
	                		alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, AlarmFragment.getWakeUpTime(), pendingIntent);
	                	} else {
	                		alarmManager.setExact(AlarmManager.RTC_WAKEUP, AlarmFragment.getWakeUpTime(), pendingIntent);
	                	}
	                	// Persists the text currently shown, so the next onCreateView restores it
	                	// together with the checked state.
	                	editor.putString("alarmdate", wakeUpText.getText().toString());
	                	editor.putBoolean("alarmchecked", true);
	                	editor.apply();
	                }
	                else {
	                	MenuActivity.setCrouton(AppService.futuredate,"error");
	                	// Unchecking the switch inside this callback calls the listener again with
	                	// false. That runs the off branch below, which clears the stored keys and
	                	// cancels the alarm.
	                	resetWakeUpSwitch();
	                }
	            } else {
	            	// Turning off clears the stored text and flag, zeroes the time and cancels the
	            	// matching alarm. The setChecked(false) inside resetWakeUpSwitch does not fire
	            	// again, because the switch is already off.
	            	editor.putString("alarmdate", "00:00");
	            	editor.putBoolean("alarmchecked", false);
	            	editor.apply();
	            	setWakeUpTime(0);
	            	resetWakeUpSwitch();
	            	if(alarmManager!= null){
	                   alarmManager.cancel(pendingIntent);
	                }
	            }
			}
		});

		sleepTimeText.setText(prefDatetimeSleep);
		sleepTimeSwitch.setChecked(prefSwitchCheckedSleep);

		sleepTimeImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuActivity.showDatePickerDialog("sleep");
			}
		});
		
		sleepTimeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MenuActivity.showDatePickerDialog("sleep");
					}
				});

		// Same flow as the wake-up switch, using the sleep keys, sleepTime, sleepTimeText and the
		// request-code-1 PendingIntent.
		sleepTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = settings.edit();
				if (isChecked) {
					if(getSleepTime() > 0) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							alarmManagerSleep.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, AlarmFragment.getSleepTime(), pendingIntentSleep);
						} else {
							alarmManagerSleep.setExact(AlarmManager.RTC_WAKEUP, AlarmFragment.getSleepTime(), pendingIntentSleep);
						}
						editor.putString("alarmsleepdate", sleepTimeText.getText().toString());
						editor.putBoolean("alarmsleepchecked", true);
						editor.apply();
					}
					else {
	                	MenuActivity.setCrouton(AppService.futuredate,"error");
	                	resetSleepTimeSwitch();
	                }
				} else {
					editor.putString("alarmsleepdate", "00:00");
	            	editor.putBoolean("alarmsleepchecked", false);
	            	editor.apply();
					setSleepTime(0);
					resetSleepTimeSwitch();
	            	if(alarmManagerSleep!= null){
	            		alarmManagerSleep.cancel(pendingIntentSleep);
	                }
				}
			}
		});

		return view;
	}

	/**
	 * Requires onCreateView to have run first, since wakeUpText is not null-checked here.
	 */
	public static void setWakeUpText(String text) {
		wakeUpText.setText(text);
	}

	public static void setWakeUpTime(long time) {
		wakeUpTime = time;
	}

	public static long getWakeUpTime() {
		return wakeUpTime;
	}

	/**
	 * Requires onCreateView to have run first, since sleepTimeText is not null-checked here.
	 */
	public static void setSleepTimeText(String text) {
		sleepTimeText.setText(text);
	}

	public static void setSleepTime(long time) {
		sleepTime = time;
	}

	public static long getSleepTime() {
		return sleepTime;
	}

	/**
	 * Zeroes the time, shows "00:00" and unchecks the switch. The null checks let receivers call
	 * this even if the screen was never opened. If the switch was on, unchecking it runs the
	 * listener's off branch, which also cancels the alarm.
	 */
	public static void resetWakeUpSwitch() {
		setWakeUpTime(0);
		if (wakeUpText != null) {
			setWakeUpText("00:00");
		}
		if(wakeUpSwitch != null) {
            wakeUpSwitch.setChecked(false);
        }
	}

	/**
	 * Sleep-timer counterpart of resetWakeUpSwitch, with the same null checks and the same
	 * listener re-entry when the switch was on.
	 */
	public static void resetSleepTimeSwitch() {
		setSleepTime(0);
		if(sleepTimeText != null) {
			sleepTimeText.setText("00:00");
        }
		if(sleepTimeSwitch != null) {
			sleepTimeSwitch.setChecked(false);
        }
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
