package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class TurnOnOffNotifications {

	public static final String PREF_NEVER_SHOW_AGAIN = "PREF_NEVER_SHOW_AGAIN";
	public static final String PREF_NOTIFICATIONS_TURNED_ON = "PREF_NOTIFICATIONS_TURNED_ON";
	
	/**
	 * Shown at app start on devices below API 26: if the stored flag says notifications were
	 * turned off but a per-league key is still on (or unset), asks whether to turn them back on.
	 * Any exception is swallowed so startup is never blocked.
	 */
	public static void onAppStart(final Activity activity){
		
		try {
			// This function won't turn on/off notifications in android versions >= 8 (Android O (API level 26))			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				// The default for PREF_NOTIFICATIONS_TURNED_ON is true, so a fresh install never
				// sees this dialog.
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				
				// whether any of the notifications are enabled
				boolean anyNotificationsEnabled = anyNotificationsTurnedOn(activity);
				
				// ask if user wants to turn on all notification only if notifications were turned off for this app before
				// only of the settings is different than default settings
				if (prefs.getBoolean(PREF_NOTIFICATIONS_TURNED_ON, true) == false && anyNotificationsEnabled == true){
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(activity.getText(R.string.txtNotifications));
					builder.setMessage(activity.getText(R.string.txtTurnOn));
					
					// Button roles are swapped: the positive slot shows "No" and does nothing, the
					// negative slot shows "Yes" and turns notifications on.
					builder.setPositiveButton(activity.getText(R.string.txtNo),
							new DialogInterface.OnClickListener() {
		
								public void onClick(DialogInterface dialog, int which) {
		
								}
		
							});
					builder.setNegativeButton(activity.getText(R.string.txtYes),
							new DialogInterface.OnClickListener() {
		
								public void onClick(DialogInterface dialog, int which) {
									// turn on notifications
									SharedPreferences.Editor editor = prefs.edit();
									editor.putBoolean(PREF_NOTIFICATIONS_TURNED_ON, true);
									// commit() writes synchronously, so the flag is stored before
									// the dialog closes.
									editor.commit();					
								}
		
							});
					
					builder.show();
				}
				
			}
						
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Called when leaving the app. Below API 26 it either asks whether to turn notifications off
	 * or finishes the activity directly. On API 26 and above it finishes the activity directly.
	 */
	public static void onAppStop(final Activity activity){
		try {
	
			// This function won't turn on/off notifications in android versions >= 8 (Android O (API level 26))			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				// on quit from this app if user did not checked not to ask again just ask if he wants to turn off notifications
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				
				// whether any of the notifications are enabled
				boolean anyNotificationsEnabled = anyNotificationsTurnedOn(activity);
				
				boolean neverShowAgain = prefs.getBoolean(PREF_NEVER_SHOW_AGAIN, false);
				// Ask only while the user has not chosen "don't show again", the master flag is on
				// (default true), and at least one per-league key is on.
				if(neverShowAgain == false && prefs.getBoolean(PREF_NOTIFICATIONS_TURNED_ON, true) == true && anyNotificationsEnabled == true){
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					
					// build dialog checkbox msg
					LayoutInflater inflater = activity.getLayoutInflater();
					// Inflated with a null parent because the dialog owns the view once setView is
					// called.
					View checkboxLayout = inflater.inflate(R.layout.do_not_show_again_dialog_checkbox, null);
					final CheckBox dontShowAgain = (CheckBox) checkboxLayout.findViewById(R.id.skip);
					
					// As in onAppStart, "No" sits on the positive button: notifications stay on,
					// and the "don't show again" choice is saved only on this path.
					builder.setPositiveButton(activity.getText(R.string.txtNo),
							new DialogInterface.OnClickListener() {
		
								public void onClick(DialogInterface dialog, int which) {
									SharedPreferences.Editor editor = prefs.edit();
									editor.putBoolean(PREF_NOTIFICATIONS_TURNED_ON, true);
				                	// The checkbox is read on click, so its state at that moment
				                	// is what gets stored.
				                	if(dontShowAgain.isChecked()) editor.putBoolean(PREF_NEVER_SHOW_AGAIN, true);
									editor.commit();
									
									activity.finish();
								}
		
							});
					// "Yes" turns notifications off. This button is disabled while the checkbox is
					// ticked, so "never show again" can only go with keeping them on.
					builder.setNegativeButton(activity.getText(R.string.txtYes),
							new DialogInterface.OnClickListener() {
		
								public void onClick(DialogInterface dialog, int which) {
									SharedPreferences.Editor editor = prefs.edit();
									editor.putBoolean(PREF_NOTIFICATIONS_TURNED_ON, false);
									editor.commit();					

									activity.finish();
								}
		
							});
					
					builder.setView(checkboxLayout);
					builder.setTitle(activity.getText(R.string.txtNotifications));
					builder.setMessage(activity.getText(R.string.txtTurnOff)); 
					
					
					// create() rather than show() so the listener below can reach the dialog's
					// button.
					final AlertDialog dialogFinal = builder.create();
		
					dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					    @Override
					    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					        // getButton is called only after show(), when the checkbox can first
					        // be toggled; the buttons do not exist before that.
					        dialogFinal.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(!dontShowAgain.isChecked());
					    }
					});    
		
					dialogFinal.show();
		
				}
				else activity.finish();
			}
			else activity.finish();
		} catch (Exception e) {
			// e.getMessage() may be null; Log.d is given it as is.
			Log.d("RENRETIA_FOOTBALL", e.getMessage());
		}
	}
	
	/**
	 * True if any of LIVE_NOTIFY, LIVE_NOTIFY_CUP or LIVE_NOTIFY_EURO is true. Each missing key
	 * counts as true, so with no stored settings the result is true.
	 */
	private static boolean anyNotificationsTurnedOn(Activity activity){
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
		// whether any of the notifications are enabled
		boolean anyNotificationsEnabled = prefs.getBoolean("LIVE_NOTIFY", true);
		if(anyNotificationsEnabled == false) anyNotificationsEnabled = prefs.getBoolean("LIVE_NOTIFY_CUP", true);
		if(anyNotificationsEnabled == false) anyNotificationsEnabled = prefs.getBoolean("LIVE_NOTIFY_EURO", true);
		
		return anyNotificationsEnabled;
	}
}
