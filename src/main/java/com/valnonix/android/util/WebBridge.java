/*
 * Sends HTTP requests through an asynchronous client and passes each result to a
 * WebBridgeListener. Each static send overload builds a new instance through one of the two
 * getInstance methods. These check connectivity with haveNetworkConnection and set up a fresh
 * client with a 60-second timeout and a persistent cookie store. When neither Wi-Fi nor mobile is
 * connected, they show a toast and return null. Otherwise the overload resolves the address with
 * url and calls the instance send, which posts the parameters when a map is given and issues a GET
 * otherwise. The response handler then runs success or failure, which dismiss any progress dialog
 * before notifying the listener.
 */
package com.valnonix.android.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.valnonix.android.R;
import com.valnonix.android.dialogs.ProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebBridge
{
    /**
     * Prefix that url puts in front of any address not beginning with an http or https scheme.
     */
    public static String endpoint = "https://www.station.example/app/archivosjson/";

    public static String url ( String url,Activity act)
    {


        if ( url.indexOf("http://") == 0 || url.indexOf("https://") == 0)
            return url;
        else
            return endpoint +url;
    }

    /**
     * Adds app_version and app_os entries to the map; the version stays N/A if the package lookup
     * throws.
     */
    private static void addVersion ( Map<String, Object> params, Activity act) {

        String version = "N/A";
        try {
            version = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
        } catch(Exception ex) {

        }

        params.put("app_version", version);
        params.put("app_os", "android");
    }

    /**
     * Both getInstance methods replace this with a newly configured client before any request is
     * sent.
     */
    private AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
    private WebBridgeListener callback;
    /**
     * Set only by the four-argument getInstance when a loading message is given, and cleared by
     * success or failure once the request ends.
     */
    private ProgressDialog progress;
    public Activity mAct;
    /**
     * Resolved address stored by send so the listener callbacks can report which request finished.
     */
    private String url;
    private String language;

    /**
     * The overloads differ only in which of modal, parameters, loading message and callback they
     * pass on, and each returns null when there is no connection; this one also swallows any
     * exception thrown while starting the request.
     */
    public static WebBridge send ( String url, HashMap<String, Object> params, String modal, Activity act, WebBridgeListener callback )
    {
        WebBridge instance = getInstance( act, modal, null, callback);
        try {
            if ( instance != null )
                instance.send( url(url, act), params );
        }catch (Exception e){

        }
        return instance;
    }

    public static WebBridge send ( String url, HashMap<String, Object> params, Activity act, WebBridgeListener callback )
    {
        // The three-argument getInstance adds no Authorization header and does not register the
        // instance in instances.
        WebBridge instance = getInstance( act, null, callback );
        if ( instance != null )
            instance.send( url(url, act), params );
        return instance;
    }

    public static WebBridge send ( String url, String modal,  Activity act, WebBridgeListener callback )
    {


        WebBridge instance = getInstance( act,  modal, null, callback );
        if ( instance != null )
            instance.send( url(url, act), null );
        return instance;
    }

    public static WebBridge send ( String url, HashMap<String, Object> params, Activity act )
    {
        WebBridge instance = getInstance( act, null, null );
        if ( instance != null )
            instance.send( url(url, act), params );
        return instance;
    }

    public static WebBridge send ( String url,  Activity act, WebBridgeListener callback )
    {
        WebBridge instance = getInstance( act, null, callback );
        if ( instance != null )
            instance.send( url(url, act), null );
        return instance;
    }

    /**
     * Only the overloads that take a loadingMessage can show a progress dialog while the request
     * runs.
     */
    public static WebBridge send ( String url, String modal, HashMap<String, Object> params, String loadingMessage, Activity act, WebBridgeListener callback ) {
        WebBridge instance = getInstance( act, modal, loadingMessage, callback );
        if ( instance != null )
            instance.send( url(url, act), params );
        return instance;
    }

    public static WebBridge send ( String url, String modal, HashMap<String, Object> params, Activity act, WebBridgeListener callback ) {
        WebBridge instance = getInstance( act, modal, null, callback );
        if ( instance != null )
            instance.send( url(url, act), params );
        return instance;
    }

    public static WebBridge send ( String url, String modal,  String loadingMessage, Activity act, WebBridgeListener callback ) {


        WebBridge instance = getInstance( act, modal, loadingMessage, callback );
        if ( instance != null )
            instance.send( url(url, act), null );
        return instance;
    }

    public static WebBridge send ( String url,String modal, HashMap<String, Object> params, Activity act ) {


        WebBridge instance = getInstance( act, modal, null, null );
        if ( instance != null )
            instance.send( url(url, act), params );
        return instance;
    }

    /**
     * Holds instances created by the four-argument getInstance; success removes an instance after
     * its response is handled.
     */
    public static ArrayList<WebBridge> instances = new ArrayList<WebBridge>();


    /**
     * Connectivity is checked inside the try block, and any Error during setup is caught, so the
     * instance is returned with whatever configuration was reached.
     */
    static WebBridge getInstance(Activity act, String loadingMessage, WebBridgeListener callback ) {
        WebBridge instance = new WebBridge();
        try
        {
            if (! haveNetworkConnection(act) )
            {
                Toast.makeText(act, act.getResources().getString(R.string.error_connectivity), Toast.LENGTH_LONG).show();
                return null;
            }
            instance.callback = callback;
            instance.client = new AsyncHttpClient(false, 80, 443);
            instance.client.setTimeout(60000);
            PersistentCookieStore myCookieStore = new PersistentCookieStore(act);
            instance.client.setCookieStore(myCookieStore);
            if ( loadingMessage != null && !act.isDestroyed() ) {
                // no loading dialog is shown for this variant
            }
        }catch ( Error e ){

        }
        return instance;

    }


    /**
     * Connectivity is checked before anything is built; the client then sends an Authorization
     * header made of "Bearer " followed by the modal value on every request.
     */
    static WebBridge getInstance(Activity act,String modal, String loadingMessage, WebBridgeListener callback ) {
        if (! haveNetworkConnection(act) )
        {
            Toast.makeText(act, act.getResources().getString(R.string.error_connectivity), Toast.LENGTH_LONG).show();
            return null;
        }
        WebBridge instance = new WebBridge();
        instance.callback = callback;
        instance.client = new AsyncHttpClient(false, 80, 443);
        instance.client.addHeader("Authorization","Bearer "+modal);

        instance.client.setTimeout(60000);
        PersistentCookieStore myCookieStore = new PersistentCookieStore(act);
        instance.client.setCookieStore(myCookieStore);

        // A non-null message shows a non-cancelable dialog over the activity before the request is
        // started.
        if (loadingMessage != null)
        {

            instance.progress =  ProgressDialog.show(act, loadingMessage, true, false, null);
        }


        // Keeps the instance referenced while its request is in flight, until success removes it.
        instances.add(instance);
        return instance;

    }

    protected void send(String url, HashMap<String, Object> params) {
        this.url = url;
        // Both callbacks decode the raw body as UTF-8 text before handing it to success or
        // failure.
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String response = new String(responseBody, "UTF-8");
                    success(response);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    // A missing body becomes an empty string, so failure receives text rather than
                    // null.
                    String textoError = responseBody != null ? new String(responseBody, "UTF-8") : "";
                    Log.e("Status 2",""+statusCode );
                    Log.e("Throw",""+error.toString() );
                    Log.e("Error",""+textoError);
                    failure(textoError);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // With a map the request is a POST built from RequestParams; without one it is a plain GET
        // with no body.
        if ( params != null ) {
            RequestParams rp = new RequestParams();

            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // File values are attached as uploads declared as image/jpeg whatever their real
                // content; a missing file is logged and skipped while the other entries are still
                // sent.
                if ( value instanceof File ) {
                    File file = (File) value;

                    try {
                        rp.put(key, file, "image/jpeg");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                }else {
                    rp.put(key, value);
                }
            }
            Log.e("PARAMS:",params.toString());

            client.post(url, rp, handler);

        } else {

                client.get(url, handler);


        }
    }

    /**
     * Dismisses and drops the dialog, then hands the stored url and error text to the listener;
     * any exception is logged rather than thrown.
     */
    public void failure ( final String error) {

        try {
            if (progress!=null) {
                progress.dismiss();
                progress = null;
            }


                        if (callback != null) callback.onWebBridgeFailure(url, error);



        }catch(Exception e){
            Log.e("error-->",e.toString());
        }
    }

    /**
     * After dismissing the dialog, tries to parse the text as a JSONObject and, if that throws, as
     * a JSONArray, calling the matching listener overload. For example "[1,2]" fails the object
     * parse and reaches the array overload. Text that is neither is dropped without a callback. An
     * exception thrown by the listener's object overload also leads to the array attempt.
     */
    public void success ( final String response)
    {

        Log.e( "RESPONSE", response );
        try{
            if ( progress != null ) {
                progress.dismiss();
                progress = null;
            }

                        if ( callback != null )
                        {
                            try
                            {
                                JSONObject json = new JSONObject( response );
                                callback.onWebBridgeSuccess( url, json );
                            }
                            catch( Exception e) {
                                try {
                                    JSONArray array = new JSONArray(response);
                                    callback.onWebBridgeSuccess(url, array);
                                } catch (JSONException e1) {
                                }
                            }
                        }

            // Removal happens only on this path, after the listener has returned.
            instances.remove( this );

        }catch(Error e){

        }




    }
    /**
     * True when any network whose type name is WIFI or MOBILE, ignoring case, reports connected;
     * any exception, such as a missing connectivity service, yields false.
     */
    public static boolean haveNetworkConnection(Activity act) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        try {

            ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni.isConnected())
                        haveConnectedWifi = true;
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni.isConnected())
                        haveConnectedMobile = true;
            }
        }catch (Exception e){
            Log.e("error-->",e.toString());
            return false;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * Looks only at the active network and returns false when there is none.
     */
    public static boolean isNetworkAvailable(Activity mActivity){
        ConnectivityManager mgr = (ConnectivityManager)mActivity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = mgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }


    /**
     * Which success overload is called depends on whether the body parses as a JSON object or as
     * an array.
     */
    public interface WebBridgeListener {
        public void onWebBridgeFailure ( String url, String error );
        public void onWebBridgeSuccess ( String url, JSONObject response );
        public void onWebBridgeSuccess ( String url, JSONArray response );
    }


}
