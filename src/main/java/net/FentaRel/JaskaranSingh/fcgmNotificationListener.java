/*
 * Handles Firebase token refreshes. When a token exists, it renews the "news" topic subscription,
 * posts the token with the first email-shaped account name to a server, and records the token in
 * preferences. onTokenRefresh drives that sequence, sendTokenToServer does the network work on the
 * calling thread, and getAccountEmail supplies the encoded account name.
 */
package net.FentaRel.JaskaranSingh;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * Register for the GCM notification.
 */
public class fcgmNotificationListener extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {
		String token = FirebaseInstanceId.getInstance().getToken();

		// A null token means none is available yet, so nothing is sent, stored or resubscribed.
		if(token != null) {

            // The topic is left first and joined again only after the token is sent and stored, so
            // the subscription is made again once the new token is recorded.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("news");
            sendTokenToServer(token);
            PreferenceStore preferenceStore = new PreferenceStore();
            // The flag and token are stored even when the send failed or was skipped for lack of a
            // network, since sendTokenToServer reports nothing back.
            preferenceStore.saveBoolean("isNewToken", true);
            preferenceStore.saveString("token", token);
            FirebaseMessaging.getInstance().subscribeToTopic("news");
		}

	}
	
	protected void sendTokenToServer(String token) {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    HttpURLConnection urlConnection = null;
	    
	    // Without an active network the method returns without trying, and nothing here schedules
	    // a retry.
	    if (networkInfo != null) {
	    	try {
		    	String email = getAccountEmail();
		    	URL url = new URL("https://media.example/gcm/messenger.php");
		        // The body is form-style: act=add, the token as id, and the encoded email as mid,
		        // which is empty when no account matched.
		        String urlParameters = "act=add&id=" + token + "&mid=" + email;
		        urlConnection = (HttpURLConnection) url.openConnection();
		        urlConnection.setRequestMethod("POST");
		        urlConnection.setDoOutput(true);
		        OutputStream outputPost = new BufferedOutputStream(urlConnection.getOutputStream());
		        outputPost.write(urlParameters.getBytes());
		        outputPost.flush();
		        outputPost.close();
		        // The buffered body is sent only when the response is asked for.
		        urlConnection.getResponseCode();
		    } catch(MalformedURLException e) {
		    	e.printStackTrace();
	        } catch(SocketTimeoutException e) {
	        	e.printStackTrace();
	        } catch(IOException e) {
	        	e.printStackTrace();
	        } finally {
		      // Runs on success and on every caught failure, releasing the connection either way.
		      if (urlConnection != null) {
			      urlConnection.disconnect();
		        }
		    }
	    }
	}

	protected String getAccountEmail() {
	    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
	    AccountManager accountManager = AccountManager.get(getApplicationContext());
	    Account[] accounts = accountManager.getAccounts();
	    // Returns the first account name matching the email pattern, URL-encoded so it can sit in
	    // the request body, e.g. "@" becomes %40; returns an empty string when none matches.
	    for (Account account : accounts) {
	    if (emailPattern.matcher(account.name).matches()) {
	            return URLEncoder.encode(account.name);
	        }
	    }
	    return "";
	}

}
