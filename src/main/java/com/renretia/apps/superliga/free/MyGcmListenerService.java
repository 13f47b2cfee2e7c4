/*
 * Turns Firebase push payloads into notifications that open Main. When a new token arrives, it
 * sets the global flags and registers push again with the tournament prefix.
 */
package com.renretia.apps.superliga.free;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.Notifier;

import java.util.Map;

public class MyGcmListenerService extends FirebaseMessagingService 
{
	@Override
    public void onMessageReceived(RemoteMessage remoteMessage) 
    {
		try
		{
	    	Map<String, String> data = remoteMessage.getData();
	    	// If "title" or "message" is missing, the exception is caught and nothing is shown.
	    	String title = data.get("title").toString();
	    	String message = data.get("message").toString();
	    	Notifier.receiveMessageNew(this, Main.class, title, message);
		}
		catch(Exception e)
		{
			
		}
    }

    @Override
    public void onNewToken(String token)
    {
    	try
	  	{
	  		Globals.HasSettingForPushLineup = true;
	  		Globals.UseCup = true;
	  		Globals.UseEuro = true;
	  		Globals.UseInternational = true;
	  		Notifier.registerPush(this, this.getString(R.string.tournamentPrefix), token);
	  	}
	  	catch(Exception e)
	  	{
	  		
	  	}
    	
    }
}
