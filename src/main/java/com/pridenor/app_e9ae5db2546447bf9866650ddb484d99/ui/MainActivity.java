/*
 * Hosts one WebView that loads a configured site and adds native behaviour around it. onCreate
 * runs the first-launch bookkeeping, may add an ad banner, and configures the WebView through
 * setupWebView. It then either loads the start URL (or asks for one in demo mode) or restores the
 * saved WebView state. The WebViewClient routes each navigation: bridge-scheme URLs go to
 * RnyUrlScheme, which answers page JavaScript by loading a javascript: URL; mail, phone, store and
 * media links go to other apps; the rest load in place. MyWebChromeClient swaps in a fullscreen
 * container for custom views and parks upload callbacks in mUploadMsg until onActivityResult
 * answers them.
 */
package com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gcm.GCMRegistrar;
import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.R;
import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.app.GlobalData;
import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.gcm.GCMServerUtilities;
import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.utils.ShortcutsCreator;
import com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.webutils.WebHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainActivity extends AppActivity{
    /**
     * Bridge from page navigation to native code: a URL whose scheme equals protocolPrefix names a
     * native function in its host and carries a URL-encoded JSON object of callback names in its
     * query.
     */
    static class RnyUrlScheme {
        // Returns false when the URL was handled as a native call
        public static boolean processURL( Uri uri, WebView webView ) {
            // rc stays false for every URL of the bridge scheme, whether the native call ran or
            // failed; only other schemes yield true.
            boolean rc = false;
            String scheme = uri.getScheme();
            String query = uri.getQuery();

            final String protocolPrefix = "wiziappj2app";

            // A URL with no scheme makes getScheme return null and this comparison throw;
            // shouldOverrideUrlLoading catches that.
            if( scheme.equalsIgnoreCase( protocolPrefix ) ) {
    			String functionName = uri.getHost();
    			
    			try {
    				// An empty host names no function, so the throw jumps to the silent catch and
    				// nothing is invoked.
    				if( functionName == null || functionName.length() == 0 )
    					throw new Exception();
    				
    				// The query must decode to a JSON object with a success key, for example
    				// {"success":"app.cb"}; without that key getString throws and the call is
    				// dropped without any callback.
    				JSONObject funcParams = new JSONObject( URLDecoder.decode( query, "UTF-8" ) );
    				String successCallback = funcParams.getString( "success" );
    				// error is optional and defaults to the empty string.
    				String errorCallback = funcParams.has( "error" ) ? funcParams.getString( "error" ) : "";
    				// callNativeFunction reads neither args nor errorCallback, so args goes in as
    				// null.
    				callNativeFunction( functionName, null, successCallback, errorCallback, webView );
    			}
    			catch( Exception ex ) {
    			}
            }
            else
            	rc = true;

            
            return rc;

        }
        
        /**
         * Only getDeviceToken is recognised, compared case-insensitively; any other name does
         * nothing and no callback fires.
         */
        static void callNativeFunction( String name, JSONArray args, String successCallback,String errorCallback, WebView webView ) {
			if( name.equalsIgnoreCase( "getDeviceToken" ) ) {
				// The token is the stored GCM registration id, which is the empty string while the
				// device is not registered.
				String retValue = String.format( "{\"token\":\"%s\",\"type\":\"android\"}", GCMRegistrar.getRegistrationId( webView.getContext() ) );
				callSuccessCallback( successCallback, retValue, name, webView );
			}
        }
        
        /**
         * The first parameter is the JavaScript callback name; funcName is not used. retValue is
         * wrapped under the key data, and a null name skips the call.
         */
        static void callSuccessCallback( String name, String retValue, String funcName, WebView webView ) {
        	if( name != null ) {
        		HashMap< String, String > resultDict = new HashMap< String, String >();
        		resultDict.put( "data", retValue );
        		callJSFunction( name, resultDict, webView );
        	}
        }
        
        /**
         * Accepts only a dotted JavaScript identifier path such as app.cb or $x.y_1, so the
         * callback name from the page cannot add other script to the javascript: URL built below.
         */
        private static final Pattern JS_FUNCTION_NAME = Pattern.compile( "[A-Za-z_$][\\w$]*(?:\\.[A-Za-z_$][\\w$]*)*" );

        /**
         * Calls the named page function with one argument, the JSON of retValueDict. Example: name
         * cb and data set to the token string loads
         * javascript:cb({"data":"{\"token\":\"…\",\"type\":\"android\"}"}); so the page receives
         * data as a string it must parse. Names failing JS_FUNCTION_NAME are ignored.
         */
        static void callJSFunction( String name, HashMap< String, String > retValueDict, WebView webView ) {
			if( name == null || !JS_FUNCTION_NAME.matcher( name ).matches() )
				return;
			JSONObject json = new JSONObject( retValueDict );
			String jsonStr = json.toString();
			webView.loadUrl( String.format( "javascript:%s(%s);", name, jsonStr ) ); 
        }
    }

    private final static String TAG = "MainActivity";

    /**
     * Centering layout params reused each time a custom view is added to mVideoFullscreenWrapper.
     */
    private RelativeLayout.LayoutParams mCenterInParentRelativeLayoutParams;
    private ImageView mSplash;
    /**
     * Holds a fullscreen custom view, such as video, while the WebView is hidden.
     */
    private RelativeLayout mVideoFullscreenWrapper;
    private MyWebChromeClient mWebChromeClient;
	/**
	 * Created only when admob_id is non-empty; stays null otherwise.
	 */
	private com.google.android.gms.ads.InterstitialAd interstitial;
private com.google.android.gms.ads.AdView mAdView; 

/**
 * Upload callback handed over by openFileChooser and held until onActivityResult delivers the
 * picked Uri or null, then reset to null.
 */
private ValueCallback<Uri> mUploadMsg;

	/**
	 * Request code that ties onActivityResult back to the chooser started by openFileChooser.
	 */
	private final static int FILECHOOSER_RESULTCODE=1;  
    
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		
		
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_main);
        
    	// Runs on every creation, including recreation after rotation; its preference flags keep
    	// the report and shortcut steps from repeating once done.
    	doAfterInstall();
        
        mCenterInParentRelativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCenterInParentRelativeLayoutParams.addRule( RelativeLayout.CENTER_IN_PARENT);
        mVideoFullscreenWrapper = (RelativeLayout) findViewById(R.id.video_fullscreen_wrapper);

        // Get splash layout
        mSplash = (ImageView) findViewById(R.id.splash);
		
     	// Get webview
        mWebView = (WebView) findViewById(R.id.webView1);
        
mAdView=null;
// An empty admob_id disables both the interstitial and the banner, leaving mAdView null.
String strIdAdmob= getString(R.string.admob_id);
if (!strIdAdmob.isEmpty())
{
 interstitial = new com.google.android.gms.ads.InterstitialAd(this);
interstitial.setAdUnitId(strIdAdmob);

	  mAdView = new com.google.android.gms.ads.AdView(this);
	  mAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
	  mAdView.setAdUnitId(strIdAdmob);
	  LinearLayout layoutMainCenter = (LinearLayout) findViewById(R.id.mainCenter);
	  // The banner is appended to mainCenter at full width, after the views that layout already
	  // holds.
	  layoutMainCenter.addView(mAdView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));      
	  com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
	  // A failure while requesting the ad is swallowed so the page setup below still runs.
	  try
	  {
	  mAdView.loadAd(adRequest);
	  }
	  catch (Exception ex)
	  {
		  System.out.println();
	  }
	
}
        // Start WebView setup
        setupWebView();

        // A null bundle means a fresh start: register for push, show the splash and load the start
        // page. Otherwise the saved WebView history is restored and the splash stays hidden.
        if ( savedInstanceState == null ) {
            // Register device for push notifications
        	registerGCM();
            
              // Show splash
              mSplash.setVisibility( View.VISIBLE );
              // Keeps the splash above the WebView until onPageFinished hides it.
              mSplash.bringToFront();

              // Load home page
              if( getResources().getString( R.string.demo ).equals( "1" ) ) {
                  // Not cancelable and with only a Set button, so the dialog closes only through
                  // Set.
                  AlertDialog.Builder builder = new AlertDialog.Builder( this ).setCancelable( false );
                  builder.setTitle( "Demo Application" ).setMessage( "Enter your Wordpress powered website URL (make sure the Pridenor plugin is activated)" );
                  final EditText input = new EditText( this );
                  input.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI );
                  builder.setView( input );
                  builder.setPositiveButton( "Set", new DialogInterface.OnClickListener() { 
                      @Override
                      public void onClick( DialogInterface dialog, int which ) {
                    	  String url = input.getText().toString();
                    	  if( url.length() > 0 ) {
                    		  webUrl = url;
                    		  if( !url.startsWith( "http://" ) && !url.startsWith( "https://" ) ) {
                    			  webUrl = "http://" + url;
                    		  }
                    		  mWebView.loadUrl( webUrl );
                    	  }
                      }
                  } );
              	  builder.show();
              }
              else {
	              webUrl=getString(R.string.web_url);
	              // Removes every _newapp_ marker from the configured URL; replaceAll takes a
	              // regex, and this pattern has no special characters.
	              webUrl = webUrl.replaceAll( "_newapp_", "" );
	              mWebView.loadUrl( webUrl );
              }
          } else {
              mSplash.setVisibility( View.GONE );

              // Restore the state
              mWebView.restoreState( savedInstanceState );
          }
    }

	
    @Override
    protected void onPause() {
        super.onPause();

        // Lets the WebView pause what it can while the activity is in the background; onResume
        // undoes it.
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mWebView.onResume();
    }

	/**
	 * Start URL loaded by onCreate, taken from web_url or the demo dialog.
	 */
	String webUrl="";
    @Override
    public void onNewIntent( Intent intent ) {
        // A non-empty payload string in the extras reloads the current page in place; any other
        // intent changes nothing.
        Bundle bundle = intent.getExtras();
        if( bundle != null ) {
            String pushPayload = bundle.getString( "payload" );
            if( pushPayload != null && pushPayload.length() > 0 ) {
                mWebView.reload();
            }
        }

        super.onNewIntent( intent );
    }

    /**
     * First-run duties kept in ActivityControllerPrefs. While isRegistered is false,
     * reportAppInstallation runs on a background task at every creation. justInstalledWithHomepage
     * defaults to true, so only the first launch flips it and may create a home-screen shortcut.
     */
    private void doAfterInstall() {
        SharedPreferences prefs = getSharedPreferences( "ActivityControllerPrefs", MODE_PRIVATE );
        boolean isRegistered = prefs.getBoolean( "isRegistered", false );
        if( !isRegistered ) {
            AsyncTask< Void, Void, Void > reportAppInstallationTask = new AsyncTask< Void, Void, Void >() {
                @Override
                protected Void doInBackground( Void... params ) {
                    reportAppInstallation();

                    return null;
                }
            };
            // The report does network calls and sleeps between retries, so it runs off the UI
            // thread.
            reportAppInstallationTask.execute();
        }

        // Add shortcut to home screen
        boolean justInstalledWithHomepage = prefs.getBoolean( "justInstalledWithHomepage", true );
        if( justInstalledWithHomepage ) {
            justInstalledWithHomepage = false;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean( "justInstalledWithHomepage", justInstalledWithHomepage );
            // The flag is committed before the shortcut is created, so the shortcut step is not
            // repeated on later launches even if it fails.
            editor.commit();

            // Create shortcut to home page
            if( getString( R.string.install_shortcut ).equals( "true" ) )
                ShortcutsCreator.getInstance().createAppShortcut( this );
        }

        else if( !prefs.contains( "widgetAccepted" ) ) {
            if( GlobalData.getInstance().isSearchWidgetInstalled() ) {
                if( getString( R.string.show_widget_confirm_dialog ).equals( "true" ) ) {
                }
            }
        }
    }

    /**
     * Posts install details to handshake_url with app_id appended. An empty handshake_url returns
     * at once and leaves isRegistered false, so doAfterInstall starts this again next launch.
     */
    public void reportAppInstallation() {
        String setupUrlStr = getString( R.string.handshake_url );
        if( setupUrlStr.isEmpty() ) return;

        setupUrlStr = setupUrlStr + getString( R.string.app_id );

        TelephonyManager tm = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
        String imei = tm.getDeviceId();
        
        WebHelper webHelper = WebHelper.getInstance();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>( 10 );
        nameValuePairs.add( new BasicNameValuePair( "udid", imei ) );
        nameValuePairs.add( new BasicNameValuePair( "pridenor_version", getString( R.string.pridenor_version ) ) );
        nameValuePairs.add( new BasicNameValuePair( "application", getString( R.string.application_token ) ) );
        nameValuePairs.add( new BasicNameValuePair( "accept-encoding", "gzip" ) );
        nameValuePairs.add( new BasicNameValuePair( "app_version", getString( R.string.app_version ) ) );
        nameValuePairs.add( new BasicNameValuePair( "client_type", "android" ) );
        // getDisplayLanguage gives the language name in the default locale, such as English, not a
        // code such as en.
        String deviceLang = Locale.getDefault().getDisplayLanguage();
        nameValuePairs.add( new BasicNameValuePair( "device_language", deviceLang ) );
		
		String ip=WebHelper.getInstance().getLocalIpAddress();
        nameValuePairs.add( new BasicNameValuePair( "ip", ip ) );
        

        int MAX_ATTEMPTS = 5;
        // start with a 2-3s delay
        long backoff = GlobalData.random.nextInt( 1000 ) + 2000;
        for( int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++ ) {
            Log.d( TAG,"Attempt #" + attempt + " to reportAppInstallation" );
            try {
                WebHelper.StringResult stringResult = new WebHelper.StringResult(); 
                webHelper.stringFromUrlPostHeader( stringResult, setupUrlStr, nameValuePairs );
                // Any call that returns without throwing counts as success, whatever ErrorCode
                // holds; only a thrown exception leads to a retry.
                Log.d( TAG, "stringResult.Content=" + stringResult.Content + ", stringResult.ErrorCode=" + stringResult.ErrorCode );
                // Success, set flag in preferences
			                    SharedPreferences prefs = getSharedPreferences( "ActivityControllerPrefs", MODE_PRIVATE );
			                    SharedPreferences.Editor editor = prefs.edit();
			                    editor.putBoolean( "isRegistered", true );
			                    editor.commit();
	
        	return;
            } catch( Exception e ) {
                e.printStackTrace();
                Log.e( TAG, "Failed to reportAppInstallation on attempt " + attempt );
                if( attempt != MAX_ATTEMPTS) {
                    try {
                        Log.d( TAG, "Sleeping for " + backoff + " ms before retry" );
                        Thread.sleep( backoff );
                    } catch( InterruptedException innerException ) {
                        Log.d( TAG, "Thread interrupted: abort remaining retries!" );
                        // Restores the interrupt flag that sleep cleared, then gives up without
                        // marking the app registered.
                        Thread.currentThread().interrupt(); 
                        return;
                    }
                    // increase backoff exponentially
                    backoff *= 2;
                }
            }
        }
        // Reached only after five thrown attempts; isRegistered stays false, so the next launch
        // tries again.
        Log.e( TAG, "reportAppInstallation error, after" + MAX_ATTEMPTS + " attempts" );
    }

    private WebView mWebView;
/**
 * Progress dialog shown while an off-domain page loads; dismissed in onPageFinished.
 */
ProgressDialog loading;

/**
 * Returns the host of the URL, or null for a URL with no authority such as mailto:x.
 */
String getDomain(String myUrl) {
    Uri url = Uri.parse(myUrl);

   if (url==null) return "";
   else
     return url.getHost();

 }//get domain



  /**
   * Host of web_url, set in setupWebView and compared case-insensitively by isSameDomain.
   */
  String currentDomain="";
boolean isSameDomain(String myUrl) {
	  boolean sameDomain=false;
	  try {
    sameDomain=getDomain( myUrl).equalsIgnoreCase(currentDomain) ;}
	  catch (Exception ex) {sameDomain=false;
      }
	  return sameDomain ;
}

    @SuppressWarnings("deprecation")
	@TargetApi( Build.VERSION_CODES.JELLY_BEAN)
    public void setupWebView() {
    	// Always taken from web_url, even in demo mode, so pages from a URL typed into the demo
    	// dialog count as off-domain.
    	currentDomain=getDomain(getString( R.string.web_url ));
    	
        mWebView.setVerticalScrollBarEnabled( false );
        mWebView.setHorizontalScrollBarEnabled( false );

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setPluginState( WebSettings.PluginState.ON );

        webSettings.setJavaScriptEnabled( true );
        webSettings.setAllowFileAccess(true);
        
        // With overview mode and wide viewport off, pages lay out at the WebView's own width
        // instead of a wide desktop viewport.
        webSettings.setLoadWithOverviewMode( false );
        webSettings.setUseWideViewPort( false );
        webSettings.setPluginsEnabled( true );

        webSettings.setBuiltInZoomControls( false );
        webSettings.setDatabaseEnabled( true );
        webSettings.setGeolocationEnabled( true );

        webSettings.setJavaScriptCanOpenWindowsAutomatically( true );
        webSettings.setDomStorageEnabled( true );
        	// Every request carries the user_agent resource string in place of the default WebView
        	// agent.
        	webSettings.setUserAgentString( getString( R.string.user_agent ) );
        
        
        // HTML5 AppCache
        webSettings.setAppCacheEnabled( true );

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
        }

        // Setup GPS
        webSettings.setGeolocationEnabled( true );
        // Geolocation permission data is stored in the app's private files directory.
        webSettings.setGeolocationDatabasePath( getFilesDir().getPath() );
mWebChromeClient=new MyWebChromeClient() {
        public void onGeolocationPermissionsShowPrompt(String origin,
                GeolocationPermissions.Callback callback) {
                          super.onGeolocationPermissionsShowPrompt(origin, callback);
                           // Grants geolocation to origins whose host matches currentDomain and
                           // denies all others without asking the user; false as the last argument
                           // keeps the decision from being remembered.
                           callback.invoke(origin, isSameDomain(origin), false);
                      }
}; 
       mWebView.setWebChromeClient( mWebChromeClient);

        // Setup WebViewClient
       mWebView.setWebViewClient( new WebViewClient() {
          
            
            public void onPageStarted( WebView view, String url, Bitmap favicon ) {
            	 super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished( WebView view, String url ) {
                super.onPageFinished(view, url);

                // Hide splash screen (now that new content is recieved)
                mSplash.setVisibility( View.GONE );
                
                if( loading != null )
                    loading.dismiss();                
            }

            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String urlStr ) {
            	boolean rv = true;

            	try {
                    Uri uri = Uri.parse( urlStr );
                    // For the bridge scheme processURL returns false, so the navigation is
                    // consumed here. A parse failure or null scheme falls through to the checks
                    // below.
                    if( uri.getScheme().equalsIgnoreCase( "wiziappj2app" ) && !RnyUrlScheme.processURL( uri, view ) )
                    	return true;
            	}
            	catch( Exception ex ) {
            	}

                if( urlStr.startsWith( "mailto:" ) ) {
                	MailTo mt = MailTo.parse( urlStr );
                	// Recipients are split on commas for EXTRA_EMAIL; a mailto: without recipients
                	// passes null.
                	Intent i = new Intent( Intent.ACTION_SEND_MULTIPLE, Uri.parse( urlStr ) );
                	String[] to = null;
                	if( mt.getTo() != null )
                		to = mt.getTo().split( "," );
                	i.putExtra( Intent.EXTRA_EMAIL, to );
                	i.putExtra( Intent.EXTRA_SUBJECT, mt.getSubject() );
                	i.putExtra( Intent.EXTRA_CC, mt.getCc() );
                	i.putExtra( Intent.EXTRA_TEXT, mt.getBody() );
                	i.setType( "text/plain" );
                    view.getContext().startActivity( i );
                    rv = true;
                } else if( urlStr.startsWith( "pridenor:" ) ) {
                    Uri data = Uri.parse( urlStr );
                    // Forwards the URL as a settings broadcast, the same path
                    // NotificationSettingsUpdateActivity uses.
                    ShortcutsCreator.getInstance().sendChangeNotificationSettingsBroadcast( view.getContext(), data );
                    rv = true;
                } else if( urlStr.startsWith( "tel:" ) ) {
                    Uri number = Uri.parse( urlStr );  
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent callIntent = new Intent( Intent.ACTION_DIAL ); 
                    callIntent.setData( number );  
                    MainActivity.this.startActivity( callIntent );
                    rv = true;
                } else {
                	if( Pattern.matches( "^(?:(?:http(?:s)?\\:)?\\/\\/)?play\\.google\\.com\\/store\\/apps\\/details\\?id\\=(.*)", urlStr ) ) {
                		// open Google Play store
                		try {
                			String id = URLDecoder.decode( urlStr.replaceFirst( "^(?:(?:http(?:s)?\\:)?\\/\\/)?play\\.google\\.com\\/store\\/apps\\/details\\?id\\=", "" ), "UTF-8" );
		                    String googleStoreInfoUrl = "market://details?id=" + id;
		                    Intent googleStoreIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( googleStoreInfoUrl ) );
		                    MainActivity.this.startActivity( googleStoreIntent );
		                    return true;
                		} catch( UnsupportedEncodingException ignored ) {}
                	}

                	String ct = null;
            		try {
                    	// A failure or null from getMimeType leaves ct null and skips the media
                    	// checks.
                    	ct = WebHelper.getInstance().getMimeType( urlStr ).toLowerCase();
            		} catch( Exception ex ) {
            		}
                    
            		if( ct != null ) {
            			// audio and video types open in an external player instead of the WebView.
            			if( ct.startsWith( "audio" ) ) {
                            Uri uri = Uri.parse( urlStr );  
                            Intent intent = new Intent( Intent.ACTION_VIEW);  
                            intent.setDataAndType( uri, "audio/*");  
                            MainActivity.this.startActivity( intent );
                            return true;
             			}
            			else if( ct.startsWith( "video" ) ) {  
                            Uri uri = Uri.parse( urlStr );  
                            Intent intent = new Intent( Intent.ACTION_VIEW);  
                            intent.setDataAndType( uri, "video/*");  
                            MainActivity.this.startActivity( intent );
                            return true;
             			}
            		}
                	
                	// Only off-domain navigations show the progress dialog, and only when none is
                	// already showing. It is cancelable, so the user can dismiss it before the
                	// page finishes.
                	if( !isSameDomain(urlStr) && ( loading == null || !loading.isShowing() ) ){
                        loading = ProgressDialog.show( MainActivity.this, "", "" );
                        loading.setCancelable( true );
                    }
                    // The default WebViewClient returns false here, so the URL loads inside this
                    // WebView.
                    rv = super.shouldOverrideUrlLoading( view, urlStr );
                }

                return rv;
            }
        } );

        // Downloads are not handled in-app; the URL goes to whichever app can view it.
        mWebView.setDownloadListener( new DownloadListener() {
        	@Override
			public void onDownloadStart( String url, String userAgent, String contentDisposition, String mimetype, long contentLength ) {
                Intent intent = new Intent( Intent.ACTION_VIEW );
                intent.setData( Uri.parse( url ) );
                MainActivity.this.startActivity( intent );
			}
        } );
  
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );

        // Save the state of the WebView
        mWebView.saveState( outState );
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState ) {
        super.onRestoreInstanceState( savedInstanceState );

        // The WebView is restored in onCreate().
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.activity_main, menu );

        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean rv;

        switch(item.getItemId()) {
	        case R.id.menu_refresh:
	            // Refreshes by loading the current URL again.
	            mWebView.loadUrl( mWebView.getUrl() );
	            rv = true;
	            break;
	
	        case R.id.menu_settings:
	            Intent intent = new Intent( this, SettingsActivity.class );
	            startActivity( intent );
	            rv = true;
	            break;
	
	        default:
	            rv = super.onOptionsItemSelected( item );
            	break;
        }
        return rv;
    }

    /**
     * Skips push registration when server_url is empty. Without a stored GCM id it asks GCM to
     * register. With one it rechecks registration with the app server on a background thread and
     * unregisters from GCM if that fails.
     */
    private void registerGCM() {
        String serverUrlStr = this.getString( R.string.server_url );
        if( serverUrlStr.isEmpty() ) return;

        GCMRegistrar.checkDevice( this );
        final String regId = GCMRegistrar.getRegistrationId( this );
        if( regId.equals( "" ) ) {
            // Automatically registers application on startup.
        	GCMRegistrar.register( this, "YOUR_GCM_SENDER_ID" );
        } else {
            // Device is already registered on GCM, check if it is registered with our server (on a separate thread)
            new Thread() {
                @Override
                public void run() {
                    boolean registered = GCMServerUtilities.register( MainActivity.this, regId );

                    // At this point all attempts to register with the app server failed, so we need to unregister the device from GCM -
                    if (! registered )
                        GCMRegistrar.unregister( MainActivity.this );
                }
            }.start();
        }
    }

    
    @Override
    public void onDestroy() {
        // Destory the web view (and release resources)
        if( mWebView != null) {
            mWebView.destroy();
            // Set to null so a later pass through here does not destroy the view twice.
            mWebView = null;
        }
        
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // A hidden WebView means a custom view is showing, so Back closes it first. Otherwise Back
        // walks the page history, and finishes the activity only at its start.
        if( mWebView.getVisibility() != View.VISIBLE)
            mWebChromeClient.onHideCustomView();
        else if( mWebView.canGoBack() )
            mWebView.goBack();
        else {
            finish();
        }
    }

    /**
     * Shows at most one fullscreen custom view at a time in mVideoFullscreenWrapper, and starts
     * the system file picker for page upload fields.
     */
    private class MyWebChromeClient extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;

        @Override
        public void onShowCustomView( View view, CustomViewCallback callback ) {
            // if a view already exists then immediately terminate the new one
            if( mCustomView != null ) {
                // A new custom view while one is showing is refused at once through its own
                // callback.
                callback.onCustomViewHidden();
                return;
            }

            // Add the custom view to its container.
            mVideoFullscreenWrapper.addView( view, mCenterInParentRelativeLayoutParams );

            mCustomView = view;
            mCustomViewCallback = callback;

            // hide main browser view
            MainActivity.this.mWebView.setVisibility(View.INVISIBLE);

            // Finally show the custom view container.
            mVideoFullscreenWrapper.setVisibility( View.VISIBLE );
            mVideoFullscreenWrapper.bringToFront();
            // Fullscreen content follows the sensor; onHideCustomView locks the screen back to
            // portrait.
            MainActivity.this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
        }

        @Override
        public void onHideCustomView() {
            if( mCustomView == null) {
                return;
            }        

            // Hide the custom view.
            mCustomView.setVisibility(View.GONE);

            // Remove the custom view from its container.
            mVideoFullscreenWrapper.removeView(mCustomView);
            // Cleared so the next onShowCustomView is accepted and a repeated hide returns early.
            mCustomView = null;
            mVideoFullscreenWrapper.setVisibility( View.GONE );
            mCustomViewCallback.onCustomViewHidden();

            // Show the main browser view
            MainActivity.this.mWebView.setVisibility(View.VISIBLE);
            MainActivity.this.mWebView.requestFocus();
            
            MainActivity.this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }


        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        this.openFileChooser(uploadMsg, "*/*");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        this.openFileChooser(uploadMsg, acceptType, "");
        }

        public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        	String type=acceptType;
        	if (acceptType.isEmpty())
        		type="*/*";
            mUploadMsg = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(type);
            MainActivity.this.startActivityForResult(
                Intent.createChooser(i, "File Browser"),
                FILECHOOSER_RESULTCODE);
        }

    	 
    }

    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {  
         
    	// Cancel, a non-OK result or a missing intent delivers null. The callback is answered once
    	// and then cleared.
    	if(FILECHOOSER_RESULTCODE==requestCode) {
            if(null==mUploadMsg)
                 return;          
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();          
            mUploadMsg.onReceiveValue( result );
            mUploadMsg = null;
          }          
          
          
          super.onActivityResult(requestCode, resultCode, intent);  
       }  

   
}
