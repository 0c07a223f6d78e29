/*
 * Abstract activity that runs a sudoku game: it builds the view tree, moves the game between
 * states held in the static GameConstants.gameStatus, saves and restores progress, and manages
 * banner, interstitial and webview ads behind age verification and consent. onCreate reads
 * preferences, builds the layout through doLayout and then enters the intro, a running game or the
 * test state. Each switchTo method sets gameStatus and the GameConstants start flags, then calls
 * handleStatusChange to update the layout and banner. Leaving a game first enters an interstitial
 * state that records the target status; the ad's dismissal callback or the webview ad dialog's
 * buttons later call switchToDesiredGameStatus. Work that touches views from other threads is
 * posted to outerLayout as reusable Runnables.
 */
package com.prilelix.sudoku;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.prilelix.bsudoku.R;
import com.prilelix.framework.AgeVerification;
import com.prilelix.framework.LevelListDialog;
import com.prilelix.framework.ProgressSelectDialog;
import com.prilelix.framework.Storage;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.CharBuffer;
import java.util.Date;
import java.util.Random;

/**
 * One activity serves as cancel listener, dialog button listener and view click listener for every
 * dialog it builds, so onCancel and both onClick methods tell dialogs apart by comparing the
 * dialog or view against the stored fields.
 */
public abstract class Sudoku extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, View.OnClickListener {

	private int adHeight=0;
	//Ad Components
    public AdRequest ar;
    /**
     * Stays null until createAd runs with ads allowed; every method that touches it checks for
     * null first.
     */
    public AdView adView;
    /**
     * Built once by showEula and kept, so later calls show the same instance.
     */
    public Dialog eula;		            //open Dialog "End User License Agreement"
    private Dialog goPaid;	            //open Dialog "Get Paid Version"
    public Dialog about;	            //open Dialog "About"
    private Dialog sureToDeleteHighscore;
    private Dialog goMandatoryPaid;
    private Dialog internalAd;
    /**
     * Created lazily and reused for each post, like the other Runnable fields below.
     */
    private LoadInternalAd li;
    /**
     * A single instance is posted for every status change, so its visible flag is read when it
     * runs; two posts queued before either runs both apply the last value.
     */
    private VisibilityChange visibilityChange;
    private HardVisibilityChange hardVisibilityChange;
    private Paint cPaint;
    private UpdateText updateText;
    private static final String SODROID = "Sudoku";
    private int timesRun;
    private int paidCounter;
    private int rateCounter;
    private int interstitialCounter;
    private int appWidth;

    //Play Services
    private boolean browserAvailable;
    /**
     * Set true at creation and again each time the webview ad dialog is answered.
     */
    public boolean reloadAdUrls;
    /**
     * True only when onCreate received no saved instance state, so a recreated activity does not
     * repeat it.
     */
    public boolean checkUpdate;
    
    //Age Verification
    public AgeVerification ageVerification;
    
	//Menu
    private Menu menu;
	/**
	 * Kept so the sound toggle can update its check mark without searching the menu again.
	 */
	private MenuItem soundMenu;
    private MenuItem ageVerificationMenu;
    private MenuItem adChoiceMenu;

    //Level - MUST BE IMPLEMENTED IN CHILD CLASS
    public Level level;	                //Levelcontainer

    //GUI
	public int introStep;
	public int introSeconds;
	public boolean introIsInitialized;

    public LinearLayout outerLayout;		//Top layout for the whole application
	public LinearLayout screenLayout;

    /**
     * Created in doLayout, so it is null before onCreate reaches that call; the lifecycle methods
     * below dereference it without checks.
     */
    private playfield playfield;			//Playing area

    private FrameLayout frameLayout;
    public TextView infoText;			//Information line
	private LinearLayout infoTextLayout;
    /**
     * Used by switchToGenerate for difficulty 1 or for a generated field (fieldNumber -1); it is
     * also handed to the playfield constructor, so it must exist before doLayout runs.
     */
    private ProgressSelectDialog mProgressDialog;	//Progress dialog when generating new field
    public ProgressDialog mDialog;
    /**
     * Points at whichever of mProgressDialog or mDialog switchToGenerate last showed, so onPause
     * can dismiss it without knowing which one is open.
     */
    public Dialog mCommonDialog;
    public LevelListDialog mLevelDialog;		//Dialog to select difficulty

    /**
     * These three flags are written by the WebViewClient callbacks and reset together by
     * loadInternalAd before each new load; showInternalAd reads them to pick a view.
     */
    private boolean webviewLoading;
    private boolean webviewLoaded;
    private boolean webviewError;
    WebView webview;
    /**
     * Builds the webview for the downloaded ad with JavaScript on and a client whose callbacks
     * record the load state and pick the link that the dialog's positive button opens.
     */
    private WebView createWebView(){
    	WebView wv=new WebView(this);
    	wv.getSettings().setLoadWithOverviewMode(true);
    	wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
		    	webviewLoading=true;
		    }
		    @Override
		    public void onPageFinished(WebView view, String url) {
	        	if (GameConstants.SHOW_LOG) Log.i(SODROID, "Internal ad has loaded: "+url);
		    	// With Play Services the target is storage.targetUrl when set, else the default;
		    	// without them, a set targetUrl leads to storage.downloadUrl instead, and an unset
		    	// one to the default.
		    	if (storage.playServicesAvailable){
		    		if (storage.targetUrl!=null){
			    		currentTargetUrl=storage.targetUrl;
		    		} else {
			    		currentTargetUrl=storage.getDefaultTargetURL();
		    		}
		    	} else {
		    		if (storage.targetUrl!=null) {
		    			currentTargetUrl = storage.downloadUrl;
		    		} else {
			    		currentTargetUrl=storage.getDefaultTargetURL();
		    		}
		    	}
		    	// Marking the page loaded and unused makes it eligible for showInternalAd and
		    	// stops loadInternalAd from loading over it.
		    	webviewLoaded=true;
	    		webviewUsed=false;
		    	webviewLoading=false;
		    }
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    		// The error flag makes showInternalAd fall back to defaultWebview, and the link
	    		// falls back to the default target.
	    		webviewError=true;
		    	currentTargetUrl=storage.getDefaultTargetURL();
	        	if (GameConstants.SHOW_LOG) Log.i(SODROID, "Internal ad failed to load: "+failingUrl);
		    }
		});
    	return wv;
    }
    /**
     * Loaded once from a URL held in a string resource and used whenever the downloaded ad is not
     * ready.
     */
    WebView defaultWebview;
    private String currentTargetUrl;
	/**
	 * Starts true so the first loadInternalAd call issues a load; it turns false when a page
	 * finishes and true again once the dialog has been answered.
	 */
	private boolean webviewUsed=true;
    /**
     * Holds a loaded interstitial; interstitialReady is just a null check on it.
     */
    private InterstitialAd interstitial;


	/**
	 * Seeded from the clock in doLayout.
	 */
	private Random random=new Random();
    public Storage storage;				//contains help functions
    LayoutParams relativeParams;

    private int count=0;
    public GraphicsConstants gc;			//Graphics constants
    private float factor;
    /**
     * Persisted in onPause; once true, showEula shows nothing.
     */
    private boolean eulaAccepted;		//True if program was installed previously and EULA was accepted
	/**
	 * Persisted, so the rating prompt is posted at most once while this preference survives.
	 */
	private boolean ratingShown;
    /**
     * Set on the first call to showUpdateDialog so the dialog is built once per activity instance.
     */
    public boolean updateDialogShown;
    public Dialog rate;
    public Dialog update;
    public boolean updateChecked;
    
    /**
     * Computed by switchToIntro and switchToAfterGame from the status being left.
     */
    private boolean shouldDisplayInterstitial;
    private DisplayInterstitial di;
    /**
     * Required by okToShowAds; set true by actionAdConsentStatus, actionAgeVerificationStatus,
     * onCreate for a confirmed non-adult, or the stored preference.
     */
    private boolean adsAccepted;

    /**
     * When false, createAdRequest adds the non-personalized extra to the request.
     */
    private boolean personalizedAdsAccepted;
    /**
     * Null until determineAdConsentStatus first runs; shouldShowConsentMenu checks for null, while
     * the consent callbacks use it directly because they only run after it is set.
     */
    private ConsentInformation consentInformation;
    
	/**
	 * Used as the key of the saved state Bundle and handed to the playfield threads in onResume.
	 */
	public abstract String getAppName();
	
	

	/**
	 * Swaps the two children of outerLayout: during an interstitial the game frame is removed and
	 * the gradient view fills the screen, otherwise the gradient view is removed and the frame put
	 * back.
	 */
	private void setLayout() {

		if (GameConstants.gameStatus==GameConstants.IN_INTERSTITIAL){
			// indexOfChild returns -1 for a view that is not a child, so each add and remove is
			// guarded and repeated calls leave a single copy.
			if (outerLayout.indexOfChild(frameLayout)>=0){
				outerLayout.removeView(frameLayout);
			}
			if (outerLayout.indexOfChild(interstitialView)==-1){
				outerLayout.addView(interstitialView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}		
		} else {			
			// frameLayout is re-added only after the gradient view was present; at startup
			// onCreate adds it itself, so it is not added twice.
			if (outerLayout.indexOfChild(interstitialView)>=0){
				outerLayout.removeView(interstitialView);
				if (outerLayout.indexOfChild(frameLayout)==-1){
					outerLayout.addView(frameLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}		
			}		
		}
		
		
	}


	// MUST BE CALLED FROM MAIN THREAD
	public void showUpdateDialog(){
		// The flag is set before the dialog is built, so later calls do nothing even after it has
		// been dismissed; its buttons go to onClick(DialogInterface, int).
		if (!updateDialogShown){
	    	updateDialogShown=true;

	    	update = new AlertDialog.Builder(this)
	        .setIcon(R.drawable.icon)
	        .setTitle(getRString(R.string.update))
	        .setPositiveButton(getRString(R.string.updateNow), this)
	        .setNegativeButton(getRString(R.string.noUpdate), this)
	        .setCancelable(false)
	        .setMessage(getRString(R.string.updateText))
	        .create();
	    	update.show();
		}
    }
    
    /**
     * The horizontal scale is lowered in steps of 0.05 until the text fits the view width minus
     * its padding; before layout (width 0) it stays 1. For example, text 10% too wide ends at
     * scale 0.90. The change is posted to outerLayout, so this may be called off the UI thread. A
     * single UpdateText is reused, so when two calls happen before the post runs, the last one wins.
     */
    public void setText(TextView tv,String t){
		// The Runnable and Paint are created once and reused; their fields are overwritten on each
		// call before the post.
		if (updateText==null){
			updateText=new UpdateText();
		}
		updateText.textView=tv;
		updateText.content=t;
		if (cPaint==null){
			cPaint=new Paint();
		}
        // The Paint copies the view's font and size so measureText gives the width the view would
        // draw.
        cPaint.setTypeface(tv.getTypeface());		//set text font 
        cPaint.setTextSize(tv.getTextSize());		//set text size
        cPaint.setTextScaleX(1);					//reset text-scale to normal
        updateText.scale=1;
        // appWidth is refreshed here from the screen width minus four times the info text's left
        // padding.
        appWidth=getResources().getDisplayMetrics().widthPixels-4*infoText.getPaddingLeft();
        // The tv.getWidth()>0 test keeps the scale at 1 before layout, when the view has no width
        // to measure against.
        while (tv.getWidth()>0 && cPaint.measureText(t)>tv.getWidth()-tv.getPaddingLeft()-tv.getPaddingRight()){
        	updateText.scale-=0.05f;
        	cPaint.setTextScaleX(updateText.scale);
        }
		// Only the post touches the view, so the text and scale are applied together on the UI
		// thread.
		outerLayout.post(updateText);
    }
    
	/**
	 * Holds the text, view and scale computed by setText until outerLayout runs it.
	 */
	class UpdateText implements Runnable{
		String content;
		TextView textView;
		float scale;
		public void run() {
	        textView.setTextScaleX(scale);
	        textView.setText(content);
		}
	}

	/**
	 * Hides the banner and brings the game screen forward whatever the current status, using a
	 * posted Runnable so it can be called from any thread.
	 */
	public void handleHardChange() {
		if (hardVisibilityChange==null){
			hardVisibilityChange=new HardVisibilityChange();
		}
		outerLayout.post(hardVisibilityChange);
	}


	/**
	 * Each switchTo method calls this right after writing gameStatus, so the status must be set
	 * first; the banner is shown only in IN_INTRO and IN_AFTERGAME2.
	 */
	public void handleStatusChange() {
		if (visibilityChange==null){
			visibilityChange=new VisibilityChange();
		}
		if (GameConstants.gameStatus==GameConstants.IN_INTRO || 
				GameConstants.gameStatus==GameConstants.IN_AFTERGAME2){
			visibilityChange.visible=true;
			outerLayout.post(visibilityChange);
		} else {
			visibilityChange.visible=false;
			outerLayout.post(visibilityChange);
		}
		// setLayout runs at once on the calling thread, while the banner change waits for the
		// posted Runnable.
		setLayout();
	}


	/**
	 * Applies the banner visibility chosen by handleStatusChange on the UI thread.
	 */
	class VisibilityChange implements Runnable{
		public boolean visible;
		
		public void run(){
			if (visible){ 
				// The banner is created lazily the first time it should appear and ads are
				// allowed, then added to the frame with the layout params built in createAd.
				if (adView==null && okToShowAds()){
					createAd();
					if (adView!=null){		
						frameLayout.addView(adView, relativeParams);		
						if (GameConstants.SHOW_LOG) Log.i(SODROID,"Ad created and added");	
					}					
				}
				if (adView!=null){
					adView.setVisibility(View.VISIBLE);
					// A fresh request is loaded each time the banner is shown, and bringToFront
					// places it above screenLayout inside the frame.
					adView.loadAd(ar);
					adView.bringToFront();
					if (GameConstants.SHOW_LOG) Log.i(SODROID,"Ad brought to front");	
				}
			} else {
				if (adView!=null){
					// INVISIBLE keeps the banner's place in the frame; bringing screenLayout
					// forward keeps it above the hidden banner.
					adView.setVisibility(View.INVISIBLE);
				}
				screenLayout.bringToFront();
				if (GameConstants.SHOW_LOG) Log.i(SODROID,"Ad disappeared");		
			}
		} 
	}
	
	class HardVisibilityChange implements Runnable{
		public void run(){	
			if (adView!=null){
				adView.setVisibility(View.INVISIBLE);
			}
			screenLayout.bringToFront();
		}
	}

	/**
	 * Posted by switchToAfterGame2 so the rating dialog is built on the UI thread.
	 */
	class ShowRating implements Runnable {

		@Override
		public void run() {
			showRateDialog();	
		}
		
	}
	
	/**
	 * A plain view with a gradient background that setLayout puts in place of the game frame
	 * during an interstitial.
	 */
	private View interstitialView;
    /**
     * Order matters: preferences are read before the layout is built, and the layout must exist
     * before the game is restored or an intro started, since those touch playfield, screenLayout
     * and infoText.
     */
    @Override
    public void onCreate(Bundle instanceState) {
    	
    	//instanceState==null -> no saved instance state
    	//instanceState!=null -> saved instance state   	
        super.onCreate(instanceState);

        // Hook for subclasses, run before anything else is set up.
        printWelcomeMessage();
        
        
        // False only when the device is in TV mode; this one flag gates ads, the age check, the
        // EULA and several menu items.
        browserAvailable=browserAvailable();
        reloadAdUrls=true;
        if (GameConstants.SHOW_LOG) Log.i(SODROID, "Browser available = "+String.valueOf(browserAvailable));
        ageVerification=new AgeVerification(this);        
        
        gc = new GraphicsConstants();
        gc.init(this,getResources().getDisplayMetrics().heightPixels);	//initialize graphics constants
        
        // Storage is told whether Play Services and a browser are present; the result decides the
        // links used in the dialogs and webview ads.
        storage=new Storage(this,checkPlayServices(),browserAvailable());

        checkUpdate=instanceState==null;
        
        
        // The subclass supplies the level container that switchToGame and switchToSolve query for
        // unlocks.
        level=createLevel();       
        
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings!=null){
            String tempUnlocks= settings.getString("unlocks", null);
            // The unlocks preference is used when present, and the file written by saveUnlocks is
            // tried only when it is missing (loadUnlocks sets what it reads). If neither gives a
            // value, the unlock string is reset to 30 zero characters.
            if (tempUnlocks!=null) {
                Level.setUnlocks(tempUnlocks);
            } else if (!loadUnlocks()) {
                Level.setUnlocks("000000000000000000000000000000");
            }
        	// Sound defaults to on and the EULA to not accepted when no values are stored.
        	gc.playSound = settings.getBoolean("soundOn",true);
        	eulaAccepted = settings.getBoolean("eulaAccepted",false);
        	ratingShown=settings.getBoolean("ratingShown",false);
        	timesRun = settings.getInt("timesRun",0);
        
            // Storage and age verification restore their own preference entries from the same
            // settings object.
            storage.retrievePreferences(settings);              // restore stored preferences
            ageVerification.getFromPreferences(settings);
        } else {
            Level.setUnlocks("000000000000000000000000000000");
        }
        
        // On non-TV devices this either asks for the user's age or, for a confirmed adult, starts
        // the asynchronous consent request whose callbacks later decide whether ads run.
        if (browserAvailable){
	        if (!ageVerification.confirmationIsValid()){
	        	ageVerification.checkAge();
	        } else {
	            if (ageVerification.userIsAdult()){
	            	determineAdConsentStatus();
	            }
	        }
        }
        
        outerLayout	= new LinearLayout(this);					
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        
        // Both progress dialogs report cancellation to onCancel, which sets
        // playfield.emergencyBreak; the empty cancel Message satisfies setCancelMessage.
        mDialog=new ProgressDialog(this);	        					//Initialize progress dialog after new game is selected
        mDialog.setOnCancelListener(this);		        				//Set OnCancelListener for progressbar
        mDialog.setCancelable(true);									//Progress Dialog is cancelable
        mDialog.setCancelMessage(new Message());						//empty Cancel message
        
        mProgressDialog=new ProgressSelectDialog(this,"Title","Text",gc);	
        mProgressDialog.setOnCancelListener(this);		     	   	//Set OnCancelListener for progressbar
        mProgressDialog.setCancelable(true);							//Progress Dialog is cancelable
        mProgressDialog.setCancelMessage(new Message());				//empty Cancel message

        mLevelDialog=new LevelListDialog(this,this);
        mLevelDialog.setOnCancelListener(this);
        mLevelDialog.setCancelable(true);
        mLevelDialog.setCancelMessage(new Message());
 
        // screenLayout must exist before doLayout, which adds the playfield and info line to it.
        screenLayout=new LinearLayout(this);
        screenLayout.setOrientation(LinearLayout.VERTICAL);
        screenLayout.setBackgroundResource(R.drawable.sky);
        
        // doLayout creates frameLayout, the info text and the playfield used by the lines below.
        doLayout();

  		outerLayout.addView(frameLayout, LayoutParams.MATCH_PARENT);	//append frameLayout to outerLayout
  		playfield.setOnKeyListener(playfield);							//set key listener for playfield

  		setContentView(outerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.FILL_PARENT));
  		
        // The age and consent check repeats after the layout is in place; a confirmed non-adult
        // gets adsAccepted here, and without a browser the EULA is shown instead.
        if (browserAvailable){
	        if (!ageVerification.confirmationIsValid()){
	        	ageVerification.checkAge();
	        } else {
	            if (ageVerification.userIsAdult()){
	            	determineAdConsentStatus();
	            } else {
	            	adsAccepted=true;
	            }
	        }
        } else {
           showEula();         
        }
  		 
		// A fresh start resumes the game stored in preferences, while a recreated activity
		// restores from the Bundle written by onSaveInstanceState.
		if (instanceState==null){
			if (settings!=null){
				
		        // The stored flag is read only when the checks above have not already allowed ads.
		        if (!adsAccepted) adsAccepted = settings.getBoolean("adsAccepted",false);
		        
	        	// Returns true when a game was stored; the background follows the difficulty: 1, 5
	        	// and 9 use sky, 2 and 6 sky2, 3 and 7 sky3, 4 and 8 sky5, so difficulty 6 gives
	        	// sky2.
	        	if (playfield.restoreStateFromPreferences(settings)){       		
		    		GameConstants.toastString=playfield.difficultyText();
		            if (playfield.setDifficulty==1 || playfield.setDifficulty==5 || playfield.setDifficulty==9){
			            	screenLayout.setBackgroundResource(R.drawable.sky);
			        } else 
		            if (playfield.setDifficulty==2 || playfield.setDifficulty==6){
		            	screenLayout.setBackgroundResource(R.drawable.sky2);
			        } else 
			        if (playfield.setDifficulty==3 || playfield.setDifficulty==7){
		            	screenLayout.setBackgroundResource(R.drawable.sky3);
			        } else 
			        if (playfield.setDifficulty==4 || playfield.setDifficulty==8){
		            	screenLayout.setBackgroundResource(R.drawable.sky5);
			        }
		            
		            // switchToGame also shows the difficulty text just stored in toastString.
		            switchToGame();
	        	} else {
	        		switchToIntro();
        		}
			} else {                                            		//no preferences found => start a new game
        		switchToIntro();
        	}
        } else {	//saved instance state found => resume previous game
        	// The Bundle sits under the key getAppName returns, matching onSaveInstanceState;
        	// without it the intro starts.
        	if ( instanceState.getBundle(getAppName())!=null) {
            	restoreState(instanceState.getBundle(getAppName()));	
        	} else {
        		switchToIntro();
        	}
        }
    }  
    
    /**
     * Writes the unlock string to a private file as a second copy next to the preference entry, so
     * onCreate can recover it when the preference is missing; any exception is swallowed and
     * reported as false.
     */
    public boolean saveUnlocks(){
    	boolean success=false;
	    try {
	        FileOutputStream  fOut = openFileOutput(GameConstants.PREFERENCES_FILE, MODE_PRIVATE);
	        OutputStreamWriter osw = new OutputStreamWriter(fOut, "UTF-8");
	        osw.write(Level.getUnlocks());
	        osw.close();
	        fOut.close();
	        success=true;
	    } catch (Exception e) {
	    	
	    }
    	return success;
    }
    
    
    /**
     * Reads the whole unlock file and hands it to Level.setUnlocks, so the result is false for a
     * missing file, a read error or a string that Level rejects.
     */
    public boolean loadUnlocks(){
    	boolean success=false;
		try{			
	        FileInputStream  fIn = openFileInput(GameConstants.PREFERENCES_FILE);
	        InputStreamReader isr = new InputStreamReader(fIn, "UTF-8");
	        // The buffer holds one more char than the stream reports available; it is rewound so
	        // the characters can be copied out from the start.
	        CharBuffer cb=CharBuffer.allocate(fIn.available()+1);
	        isr.read(cb);
	        cb.position(0);
	        String s="";
	        for (int i=0;i<cb.length();i++){
	        	s+=cb.charAt(i);
	        }
	        boolean result=Level.setUnlocks(s);
	        isr.close();
	        fIn.close();
	        success=result;
		} catch (Exception e) {
			
		}
		return success;
	}



	/**
	 * Rebuilds from the Bundle written by saveState; only a running game is restored, while every
	 * other status, including generation or solution search, falls back to the intro.
	 */
	public void restoreState(Bundle savedInstanceState){
    	int tempGameStatus=savedInstanceState.getInt("gameStatus");
    	// A check that was interrupted resumes as a game; a full grid then goes straight back to
    	// the test state through isFilled below.
    	if (tempGameStatus==GameConstants.IN_TEST) tempGameStatus=GameConstants.IN_GAME;	//Game stopped during solution check => continue game
        // Age verification and storage are restored before the playfield so the state they hold is
        // in place when the game restarts.
        ageVerification.restoreState(savedInstanceState.getBundle("ageVerification"));
        storage.restoreState(savedInstanceState.getBundle("storage"));
        
        if (tempGameStatus==GameConstants.IN_GAME){
        	playfield.restoreState(savedInstanceState.getBundle("playfield"));
    		GameConstants.toastString=playfield.difficultyText();
        	
            if (playfield.setDifficulty==1 || playfield.setDifficulty==5 || playfield.setDifficulty==9){
            	screenLayout.setBackgroundResource(R.drawable.sky);
            } else 
            if (playfield.setDifficulty==2 || playfield.setDifficulty==6){
            	screenLayout.setBackgroundResource(R.drawable.sky2);
            } else 
            if (playfield.setDifficulty==3 || playfield.setDifficulty==7){
            	screenLayout.setBackgroundResource(R.drawable.sky3);
            } else
	        if (playfield.setDifficulty==4 || playfield.setDifficulty==8){
	        	screenLayout.setBackgroundResource(R.drawable.sky5);
	        }
	            
        	// A completely filled grid is checked again at once instead of being handed back for
        	// play.
        	if (playfield.isFilled()){
        		switchToTest();
        	} else {
        		switchToGame();
        	}
        } else{							//no running game
        	switchToIntro();
        }
        repaint();
    }
    
    /**
     * Keys must match those read by restoreState and onCreate; the game status is stored as a
     * plain int.
     */
    public Bundle saveState(){
    	Bundle savedInstanceState=new Bundle();
    	savedInstanceState.putBundle("ageVerification", ageVerification.saveState());
    	savedInstanceState.putBundle("storage", storage.saveState());
    	savedInstanceState.putBundle("playfield", playfield.saveState());
		savedInstanceState.putInt("gameStatus", GameConstants.gameStatus);    	
    	
		return savedInstanceState;
    }


    /**
     * Starts the playfield threads each time the activity comes forward; onPause stops them again.
     */
    @Override
    public void  onResume(){
    	super.onResume();

    	if (adView!=null){
    		adView.resume();
    	}
    	playfield.startThreads(this,getAppName());

    }

    /**
     * Stops sounds, saves every persistent flag and the game, then stops the threads, so the next
     * onCreate can resume from preferences.
     */
    @Override
    protected void onPause(){
        super.onPause(); 			
    	if (adView!=null){
    		adView.pause();
    	}
		gc.stopSounds();
		gc.releaseSounds();		
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putBoolean("eulaAccepted",eulaAccepted);
		editor.putBoolean("ratingShown",ratingShown);
		editor.putInt("timesRun",timesRun);
		editor.putBoolean("soundOn",gc.playSound);
		editor.putBoolean("adsAccepted", adsAccepted);
		editor.putString("unlocks",Level.getUnlocks());
		// The unlocks go both into preferences and into their own file.
		saveUnlocks();

		// A generation in progress is aborted through emergencyBreak and its dialog dismissed, a
		// game or test is saved, and any other status clears the stored game so the next launch
		// starts at the intro.
		switch (GameConstants.gameStatus){
		case GameConstants.IN_GENERATION:
			playfield.clearPreferencesState(editor);
			playfield.emergencyBreak=true;
			try {
				// mCommonDialog is null until switchToGenerate has run; the resulting exception is
				// caught here like any other.
				mCommonDialog.dismiss();
			} catch (Exception e){
				
			}
			break;
		case GameConstants.IN_GAME:
		case GameConstants.IN_TEST:
			playfield.saveStateToPreferences(editor);
			break;
		default:
			playfield.clearPreferencesState(editor);
			break;
		}
		
		storage.storePreferences(editor);
    	ageVerification.saveToPreferences(editor);
		
		// commit writes synchronously, so the preferences are stored before the threads are
		// stopped.
		editor.commit();
		playfield.stopThreads();
    }
    


	/**
	 * Stops the threads, removes and destroys the banner, clears three callback fields on the game
	 * thread and releases the playfield and sounds before the superclass call.
	 */
	@Override
    protected synchronized void onDestroy() {
    	playfield.stopThreads();
        try{
      		if (adView!=null) {
      			frameLayout.removeView(adView);
      			adView.destroy();
      		}
        }catch (Exception ignore){}
        
        if (playfield.gameThread!=null){
        	playfield.gameThread.changeStatus=null;
        	playfield.gameThread.playIntro=null;
        	playfield.gameThread.showToast=null;
        }
        playfield.destroy();
    	gc.releaseSounds();
        super.onDestroy();
    }

	/**
	 * Stores saveState under the getAppName key so onCreate finds it on recreation.
	 */
	@Override
    protected synchronized void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);        
    	savedInstanceState.putBundle(getAppName(), saveState());
    }

	public String getRString(int ID){
		return super.getString(ID);
	}
	
	/**
	 * Any exception from building or showing the toast is swallowed, so callers are never
	 * interrupted by it.
	 */
	public void showToast(String text){
		try{
			Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
		} catch (Exception ignore) { }
	}

	
	/**
	 * Its OK button reaches onClick, which has no branch for this dialog, so the press only closes
	 * it.
	 */
	public void showInstructions(){
		new AlertDialog.Builder(Sudoku.this)
		.setIcon(R.drawable.icon)
		.setTitle(getRString(R.string.instructions))
		.setPositiveButton(getRString(R.string.ok) , this)
		.setCancelable(false)
		.setMessage(getRString(R.string.instructions_text))
		.create()
		.show();
	
	}
	
	/**
	 * The positive button opens the fullVersion URL; without Play Services toast code 254 is shown
	 * first and the intent is still tried.
	 */
	public void showRateDialog(){
	
    	rate = new AlertDialog.Builder(this)
        .setIcon(R.drawable.icon)
        .setTitle(getRString(R.string.rateTheGame))
        .setPositiveButton(getRString(R.string.rateNow), this)
        .setNegativeButton(getRString(R.string.noRate), this)
        .setCancelable(false)
        .setMessage(getRString(R.string.whyRate))
        .create();
    	rate.show();
	}
	
	/**
	 * Does nothing once the EULA has been accepted; accepting calls showAd and declining finishes
	 * the activity through onClick.
	 */
	public void showEula(){
    	if (GameConstants.SHOW_LOG) Log.i(SODROID,"ShowEula()");
		if (!eulaAccepted){
			if (eula==null){	//only effect the first time
				TextView eulaTextView=new TextView(this);
				// The text differs when no browser is present; LinkMovementMethod makes links in
				// the text clickable.
				if (browserAvailable){
					eulaTextView.setText(R.string.eula_text);
				} else {
					eulaTextView.setText(R.string.eula_text_noBrowser);
				}
				eulaTextView.setMovementMethod(LinkMovementMethod.getInstance());
				eulaTextView.setBackgroundColor(Color.LTGRAY);
				eulaTextView.setTextColor(Color.BLACK);
		    	eula = new AlertDialog.Builder(this)
		        .setIcon(R.mipmap.ic_launcher)
		        .setTitle(getRString(R.string.eula))
		        .setPositiveButton(getRString(R.string.accept), this)
		        .setNegativeButton(getRString(R.string.no_accept), this)
		        .setCancelable(false)
		        .setView(eulaTextView)
		        .create();		
			}
	        // Showing a dialog while the activity is finishing would fail, so that case is skipped
	        // here and in the other dialogs.
	        if (!this.isFinishing()) eula.show();
		}
	}

	/**
	 * goPaid is not among the dialogs onClick checks, so both buttons only close it.
	 */
	public void showAdFreeDialog(){
    	goPaid = new AlertDialog.Builder(this)
        .setIcon(R.mipmap.ic_launcher_round)
        .setTitle(getRString(R.string.getFullVersion))
        .setPositiveButton(getRString(R.string.getNow), this)
        .setNegativeButton(getRString(R.string.noRate), this)
        .setCancelable(false)
        .setMessage(getRString(R.string.whyGet))
        .create();
        if (!this.isFinishing()) goPaid.show();
	}

	/**
	 * Enters the tutorial without an interstitial and with the game menu items disabled; clearing
	 * introIsInitialized makes the intro set itself up again next time.
	 */
	public synchronized void switchToTutorial(){
    	GameConstants.gameStatus=GameConstants.IN_TUTORIAL;
		handleStatusChange();
    	GameConstants.startGeneration=false;
    	GameConstants.startTest=false;
    	GameConstants.startSolve=false;
		gc.stopSounds();
		if (playfield.gameThread!=null)playfield.gameThread.secondsRun=0;
		playfield.emergencyBreak=false;
		toggleReset(false);
		toggleShowSolution(false);
		toggleStoreAndRestore(false);
		introIsInitialized=false;
		setText(infoText,getRString(R.string.selectNewGame));
		repaint();
	}
	
	/**
	 * Called once an interstitial or webview ad is finished; intro, after-game and after-game-2
	 * are honoured and any other value falls back to the intro.
	 */
	private void switchToDesiredGameStatus(){
        if (GameConstants.desiredGameStatus==GameConstants.IN_INTRO){
        	switchToIntro();
        } else if (GameConstants.desiredGameStatus==GameConstants.IN_AFTERGAME){
        	switchToAfterGame();
		} else if (GameConstants.desiredGameStatus==GameConstants.IN_AFTERGAME2){
        	switchToAfterGame2();            		
		} else {
        	switchToIntro();
		}
	}
	
	/**
	 * An interstitial is shown only when the intro is reached from IN_GAME; from an after-game
	 * screen the intro starts directly.
	 */
	public synchronized void switchToIntro(){
		
    	shouldDisplayInterstitial=(GameConstants.gameStatus==GameConstants.IN_GAME);

        if (GameConstants.SHOW_LOG) Log.i(SODROID,"Switch to Intro. Should display interstitial: "+String.valueOf(shouldDisplayInterstitial));
        
    	if (shouldDisplayInterstitial){
    		outerDisplayInterstitial(GameConstants.IN_INTRO);
    	} else {
    		innerSwitchToIntro();
    	}
	}
	
	
	/**
	 * Resets the start flags, the elapsed seconds and the abort flag and disables the game-only
	 * menu items.
	 */
	public synchronized void innerSwitchToIntro(){
    	GameConstants.gameStatus=GameConstants.IN_INTRO;
    	handleStatusChange();
    	GameConstants.startGeneration=false;
    	GameConstants.startTest=false;
    	GameConstants.startSolve=false;
    	if (playfield.gameThread!=null)playfield.gameThread.secondsRun=0;
    	playfield.emergencyBreak=false;
    	toggleReset(false);
    	toggleShowSolution(false);	
    	toggleStoreAndRestore(false);
    	setText(infoText,getRString(R.string.selectNewGame));
		repaint();
	}
	
	/**
	 * Enables reset, store and restore; show solution is enabled only for difficulty 1, a
	 * generated field (fieldNumber -1) or an unlocked level, so difficulty 3 field 2 still locked
	 * leaves it disabled.
	 */
	public synchronized void switchToGame(){
		GameConstants.gameStatus=GameConstants.IN_GAME;
		handleStatusChange();
		GameConstants.startGeneration=false;
		GameConstants.startTest=false;
		GameConstants.startSolve=false;
		gc.stopSounds();
		if (playfield.gameThread!=null)playfield.gameThread.secondsRun=0;
		playfield.emergencyBreak=false;
		if (playfield.setDifficulty==1 || playfield.fieldNumber==-1 || level.levelIsUnlocked(playfield.setDifficulty, playfield.fieldNumber)){
			toggleShowSolution(true);	
		} else {
			toggleShowSolution(false);
		}
		toggleReset(true);
		toggleStoreAndRestore(true);
		setText(infoText,getRString(R.string.fieldSelect));
		repaint();
		showToast(GameConstants.toastString);
	}
	
	/**
	 * These toggles do nothing until onCreateOptionsMenu has stored the menu; that method
	 * reapplies the game state when it runs during a game.
	 */
	private synchronized void toggleStoreAndRestore(boolean enable){
		if (menu!=null){
			menu.findItem(R.id.MENU_STORE_FIELD).setEnabled(enable);
			menu.findItem(R.id.MENU_RESTORE_FIELD).setEnabled(enable);
		}
	}

	private synchronized void toggleReset(boolean enable){
		if (menu!=null){
			menu.findItem(R.id.MENU_RESET).setEnabled(enable);
		}
	}

	private synchronized void toggleShowSolution(boolean enable){
		if (menu!=null){
			menu.findItem(R.id.MENU_SHOW_SOLUTION).setEnabled(enable);
		}
	}
	
	/**
	 * Finishing from a game or a check goes through an interstitial first; from other states the
	 * after-game screen starts directly.
	 */
	public synchronized void switchToAfterGame(){
		
    	shouldDisplayInterstitial=(GameConstants.gameStatus==GameConstants.IN_GAME || GameConstants.gameStatus==GameConstants.IN_TEST);

        if (GameConstants.SHOW_LOG) Log.i(SODROID,"Switch to after game. Should display interstitial: "+String.valueOf(shouldDisplayInterstitial));
    	
        if (shouldDisplayInterstitial){
        	outerDisplayInterstitial(GameConstants.IN_AFTERGAME);
        } else {
        	innerSwitchToAfterGame();
        }
        
	}


	/**
	 * timesRun only grows while it is at most SHOW_RATING_AFTER, so it stops one above that
	 * constant; with a constant of 3 it counts up to 4 and stays there.
	 */
	public synchronized void innerSwitchToAfterGame(){
		
		if (timesRun<=GameConstants.SHOW_RATING_AFTER){
			timesRun++;
		}
    	GameConstants.gameStatus=GameConstants.IN_AFTERGAME;
		handleStatusChange();
		GameConstants.startGeneration=false;
		GameConstants.startTest=false;
		GameConstants.startSolve=false;
		if (playfield.gameThread!=null)playfield.gameThread.secondsRun=0;
		playfield.emergencyBreak=false;
		toggleReset(false);
		toggleShowSolution(false);
		toggleStoreAndRestore(false);
		repaint();
	}


	/**
	 * Once timesRun has reached SHOW_RATING_AFTER and no rating was shown, the flag is set and the
	 * dialog posted, so it appears at most once.
	 */
	public synchronized void switchToAfterGame2(){
    	GameConstants.gameStatus=GameConstants.IN_AFTERGAME2;
		handleStatusChange();
    	GameConstants.startGeneration=false;
    	GameConstants.startTest=false;
    	GameConstants.startSolve=false;
    	if (playfield.gameThread!=null)playfield.gameThread.secondsRun=0;
    	playfield.emergencyBreak=false;
    	toggleReset(false);
    	toggleShowSolution(false);
    	toggleStoreAndRestore(false);
    	repaint();

    	if (timesRun>=GameConstants.SHOW_RATING_AFTER){
    		if (!ratingShown){
    			ratingShown=true;
    			ShowRating showRating=new ShowRating();
    			outerLayout.post(showRating);
    		}
    	}
	}

	
	/**
	 * Difficulty 1 or a generated field uses the selectable progress dialog; a stored level uses
	 * mDialog, and difficulties 2 through 7 each get their own message.
	 */
	public synchronized void switchToGenerate(){
		if (playfield.setDifficulty==1 || playfield.fieldNumber==-1){
			mProgressDialog.setMessage(getRString(R.string.generationMessage));
			mProgressDialog.setTitle(getRString(R.string.generatingField));
			mCommonDialog=mProgressDialog;
		} else {	
			if (playfield.setDifficulty==2){
				mDialog.setMessage(getRString(R.string.solveEasySudokus));	
			} else if (playfield.setDifficulty==3){
				mDialog.setMessage(getRString(R.string.solveMediumSudokus));
			} else if (playfield.setDifficulty==4){
				mDialog.setMessage(getRString(R.string.solveHardSudokus));			
			} else if (playfield.setDifficulty==5){
				mDialog.setMessage(getRString(R.string.solveMayhemSudokus));	
			} else if (playfield.setDifficulty==6){
				mDialog.setMessage(getRString(R.string.solveGuruSudokus));
			} else if (playfield.setDifficulty==7){
				mDialog.setMessage(getRString(R.string.solveInsaneSudokus));			
			} 
			mDialog.setTitle(R.string.loadingField);
			mDialog.setIndeterminate(false);
			mCommonDialog=mDialog;			
		}
		// The dialog is shown before the status changes and startGeneration is raised.
		mCommonDialog.setOnCancelListener(this);
		mCommonDialog.show();
    	GameConstants.gameStatus=GameConstants.IN_GENERATION;
		handleStatusChange();
    	GameConstants.startGeneration=true;	
    	GameConstants.startTest=false;		
    	GameConstants.startSolve=false;		
    	gc.stopSounds();
    	if (playfield.gameThread!=null)playfield.gameThread.secondsRun=0;
    	playfield.emergencyBreak=false;
    	toggleReset(false);
    	toggleShowSolution(false);
    	toggleStoreAndRestore(false);
		setText(infoText,getRString(R.string.generationInProgress));
		repaint();
	}


	/**
	 * Does nothing unless the solution may be shown, the same test switchToGame uses to enable the
	 * menu item.
	 */
	public synchronized void switchToSolve(){	
		if (playfield.setDifficulty==1 || playfield.fieldNumber==-1 || level.levelIsUnlocked(playfield.setDifficulty, playfield.fieldNumber)){
	    	mDialog.setMessage(getRString(R.string.solvingInProgress));
	    	mDialog.setTitle(R.string.showSolution);
	    	mDialog.setIndeterminate(true);
	    	mDialog.setOnCancelListener(this);
	    	mDialog.show();
	    	GameConstants.gameStatus=GameConstants.IN_SOLUTION_SEARCH;
			handleStatusChange();
	    	GameConstants.startGeneration=false;
	    	GameConstants.startTest=false;
	    	GameConstants.startSolve=true;
	    	gc.stopSounds();
	    	if (playfield.gameThread!=null)playfield.gameThread.secondsRun=0;
	    	playfield.emergencyBreak=false;
	    	toggleReset(false);
	    	toggleShowSolution(false);
	    	toggleStoreAndRestore(false);
			setText(infoText,getRString(R.string.solutionSearchInProgress));
			repaint();
		}
	}


	/**
	 * Raises startTest and, unlike the other switches, leaves the elapsed seconds untouched.
	 */
	public synchronized void switchToTest(){
		GameConstants.gameStatus=GameConstants.IN_TEST;
		handleStatusChange();
		GameConstants.startGeneration=false;
		GameConstants.startTest=true;
		GameConstants.startSolve=false;
		gc.stopSounds();
		playfield.emergencyBreak=false;
		toggleReset(false);
		toggleShowSolution(false);
		toggleStoreAndRestore(false);
		setText(infoText,getRString(R.string.checkingSolution));
		repaint();
	}

   
    /**
     * Stores the menu so the toggle methods can reach it and sets item visibility from the browser
     * flag and the consent state.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.game_menu, menu);
		this.menu=menu;
		soundMenu = menu.findItem(R.id.MENU_TOGGLE_SOUND);
		soundMenu.setChecked(gc.playSound);
		if (browserAvailable){
			menu.findItem(R.id.MENU_PRILELIX).setVisible(true);
		} else {
			menu.findItem(R.id.MENU_PRILELIX).setVisible(false);
		}
		adChoiceMenu = menu.findItem(R.id.MENU_AD_CHOICES);
		ageVerificationMenu = menu.findItem(R.id.MENU_AGE_VERIFICATION);
		if (browserAvailable){
			ageVerificationMenu.setVisible(true);
		}
        // The ad choices item follows shouldShowConsentMenu each time the menu is built.
        if (shouldShowConsentMenu()){
        	adChoiceMenu.setVisible(true);
        	if (GameConstants.SHOW_LOG) Log.i(SODROID, "Visibility of Ad Choices Menu is being set in onCreateOptionsMenu() to visible");
        } else {
        	adChoiceMenu.setVisible(false);
        	if (GameConstants.SHOW_LOG) Log.i(SODROID, "Visibility of Ad Choices Menu is being set in onCreateOptionsMenu() to false (Option 2)");
        }
        
		// The menu may be built after the game has started, so the game-only items are enabled
		// here with the same rule as switchToGame.
		if (GameConstants.gameStatus==GameConstants.IN_GAME){
	    	if (playfield.setDifficulty==1 || playfield.fieldNumber==-1 || level.levelIsUnlocked(playfield.setDifficulty, playfield.fieldNumber)){
	    		toggleShowSolution(true);	
	    	} else {
	    		toggleShowSolution(false);
	    	}
	    	toggleReset(true);
	    	toggleStoreAndRestore(true);
		}
		
    	return true;
    }
    
    /**
     * True only when the age is unconfirmed or confirmed adult and the consent status is REQUIRED
     * or OBTAINED; a null consentInformation hides the item.
     */
    private boolean shouldShowConsentMenu() {
    	
		if (!ageVerification.confirmationIsValid() || ageVerification.userIsAdult()){
			if (consentInformation!=null){
				return (consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.REQUIRED 
						|| consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.OBTAINED);
			} 
		} 
		return false;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
        case R.id.MENU_ABOUT:{
        	// The about dialog is built once; without a browser its text is replaced, and its OK
        	// button reaches onClick(View).
        	if (about == null){
				about = new Dialog(this,R.style.TitleDialog);
				about.setContentView(R.layout.about_dialog);
				about.setCanceledOnTouchOutside(true);
				about.setCancelable(true);
				about.setTitle(R.string.about);
				TextView versionInfo = about.findViewById(R.id.aboutDialogContent);
				if (!browserAvailable){
					versionInfo.setText(getRString(R.string.aboutTextNoBrowser));
				}
				versionInfo.setMovementMethod(LinkMovementMethod.getInstance());
				(about.findViewById(R.id.button_about_ok)).setOnClickListener(this);
        	}
	        if (!this.isFinishing())about.show();	
        	return true;
        }
        case R.id.MENU_PRILELIX:{
        	try{
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setData(Uri.parse(getRString(R.string.androidWeb)));
				startActivity(myIntent);
    	    } catch (Exception e) {
    	    	// Each failing action shows its own code, so a toast identifies which intent could
    	    	// not start.
    	    	showOperationFailedToast(1002);
            }
        	return true;
        }
        case R.id.MENU_AD_CHOICES:{
        	// Passing true forces the consent form to show even when consent is already settled.
        	loadConsentForm(true);
        	return true;
        }
        case R.id.MENU_AGE_VERIFICATION:{
        	if (browserAvailable){
        		ageVerification.checkAge();
        	}
        	return true;
        }
        case R.id.MENU_INSTRUCTIONS:{
        	showInstructions();
        	return true;
        }
        case R.id.MENU_MORE_GAMES:{
        	try{
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				// The link comes from storage, or its default when none was stored.
				if (storage.publisher==null){
					myIntent.setData(Uri.parse(storage.getDefaultPublisher()));
				} else {
					myIntent.setData(Uri.parse(storage.publisher));					
				}
				startActivity(myIntent);
    	    } catch (Exception e) {
    	    	showOperationFailedToast(250);
            }
        	return true;
        }
        case R.id.MENU_NEW_GAME:{
        	// A new game can be picked from a game, either after-game screen, the intro or the
        	// tutorial; during generation the same item aborts the run through emergencyBreak
        	// instead.
        	if ( GameConstants.gameStatus==GameConstants.IN_GAME || 
        			GameConstants.gameStatus==GameConstants.IN_AFTERGAME ||
        			GameConstants.gameStatus==GameConstants.IN_AFTERGAME2 ||
        			GameConstants.gameStatus==GameConstants.IN_INTRO ||
        			GameConstants.gameStatus==GameConstants.IN_TUTORIAL){
        		playfield.emergencyBreak=false;
        		mLevelDialog.show();
        		repaint();
        	} else if (GameConstants.gameStatus==GameConstants.IN_GENERATION){
        		playfield.emergencyBreak=true;
        	}
       		return true;
        }
        case R.id.MENU_RESET:{
        	if ( GameConstants.gameStatus==GameConstants.IN_GAME ){
        		playfield.resetPlayfield();
        		// setText is called on the view directly here, so no width scaling is applied to
        		// this message.
        		infoText.setText(getRString(R.string.fieldWasReset));
        		repaint();
        	}
        	return true;
        }
        case R.id.MENU_TOGGLE_SOUND:{
        	// Turning sound off also stops any sound already playing.
        	gc.playSound=!gc.playSound;
        	soundMenu.setChecked(gc.playSound);
        	if (!(gc.playSound)) {
        		gc.stopSounds();
        		showToast(getRString(R.string.soundOff));
        	} else {
        		showToast(getRString(R.string.soundOn));
        	}
        	return true;
        }
        case R.id.MENU_TUTORIAL:{ 
        	switchToTutorial();
       		return true;
        }
        case R.id.MENU_RESTORE_FIELD:{
        	if ( GameConstants.gameStatus==GameConstants.IN_GAME ){
        		playfield.restoreField(false);
            	repaint();
            }
        	return true;
        }
        case R.id.MENU_SHOW_SOLUTION:{
        	if ( GameConstants.gameStatus==GameConstants.IN_GAME ){
        		playfield.emergencyBreak=false;
        		// switchToSolve repeats the unlock check before anything starts.
        		switchToSolve();
            	repaint();
            }
        	return true;
        }
        case R.id.MENU_STORE_FIELD:{
        	if ( GameConstants.gameStatus==GameConstants.IN_GAME ){
       			playfield.storeField(false);
            	repaint();
            }
        	return true;
        }
        default:
        	return false;
        }
    }
    
    /**
     * Cancelling either progress dialog aborts the playfield's current work; cancelling the level
     * dialog changes nothing.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
	    if (dialog.equals(mDialog) || dialog.equals(mProgressDialog) ){
	        playfield.emergencyBreak=true;
	    } else if (dialog.equals(mLevelDialog)){
	    	
	    }
    }

    /**
     * The codes "XX", "YY" and "ZZ" pick difficulties 2, 3 and 4 with a generated field (-1), and
     * "XY" picks the subclass default difficulty with field 0; any other string is read as one
     * difficulty digit and one field digit.
     */
    public void actionLevelSelectResult(String levelNumber){
        int difficulty=playfield.setDifficulty;
        int index;
    	if (levelNumber.equals("XX") || levelNumber.equals("YY") || levelNumber.equals("ZZ") || levelNumber.equals("XY")){
        	if (levelNumber.equals("XX")){
        		screenLayout.setBackgroundResource(R.drawable.sky);
        		difficulty=2;
        	}
        	if (levelNumber.equals("YY")){
        		screenLayout.setBackgroundResource(R.drawable.sky2);
        		difficulty=3;
        	}
        	if (levelNumber.equals("ZZ")){
        		screenLayout.setBackgroundResource(R.drawable.sky3);
        		difficulty=4;
        	}
        	index=-1;
        	if (levelNumber.equals("XY")){
        		screenLayout.setBackgroundResource(R.drawable.sky3);
        		difficulty=getDefaultDifficulty();
        		index=0;
        	}
      		playfield.fieldNumber=index;
      		playfield.setDifficulty=difficulty;
        	mLevelDialog.dismiss();
        	switchToGenerate();
        	repaint();
        } else {
        	// Only the first two characters are parsed, so "32" gives difficulty 3, field 2 and
        	// the sky3 background; a non-digit throws NumberFormatException.
        	index=Integer.valueOf(levelNumber.substring(1,2));
        	difficulty=Integer.valueOf(levelNumber.substring(0,1));
        	
      		playfield.fieldNumber=index;
      		playfield.setDifficulty=difficulty;
        	
            if (playfield.setDifficulty==1 || playfield.setDifficulty==5 || playfield.setDifficulty==9){
            	screenLayout.setBackgroundResource(R.drawable.sky);
            } else 
            if (playfield.setDifficulty==2 || playfield.setDifficulty==6){
            	screenLayout.setBackgroundResource(R.drawable.sky2);
            } else 
            if (playfield.setDifficulty==3 || playfield.setDifficulty==7){
            	screenLayout.setBackgroundResource(R.drawable.sky3);
            } else 
            if (playfield.setDifficulty==4 || playfield.setDifficulty==8){
            	screenLayout.setBackgroundResource(R.drawable.sky5);
            }
    	
        	mLevelDialog.dismiss();

    		if (GameConstants.SHOW_LOG) Log.i(SODROID, "Selected Difficulty: "+levelNumber.substring(0,1)+" - Fiel Number: "+levelNumber.substring(1,2));

        	switchToGenerate();
        	repaint();
        }

    }

	/**
	 * Dialogs are identified by reference against the stored fields; positive presses act per
	 * dialog, while the negative button exits on the EULA and ends the webview ad.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which==DialogInterface.BUTTON_POSITIVE){
			if (dialog==eula){
				eulaAccepted=true;
				showAd();
			} else if (dialog==rate){
				if (!storage.playServicesAvailable) showOperationFailedToast(254);
				try{
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse(getRString(R.string.fullVersion)));
					startActivity(myIntent);
	    	    } catch (Exception e) {
	    	    	showOperationFailedToast(255);
	            }	
			} else if (dialog==update){
				try{
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					if (storage.playServicesAvailable){
						myIntent.setData(Uri.parse(getRString(R.string.fullVersion)));
					} else {
						myIntent.setData(Uri.parse(getRString(R.string.updateURL)));
					}
					startActivity(myIntent);
	    	    } catch (Exception e) {
	    	    	showOperationFailedToast(256);
	            }	
			} else if (dialog==internalAd){
				// Whether the link opens or fails, the webview is marked used and the game moves
				// on to the status recorded before the ad.
				try{
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					if (currentTargetUrl!=null){
						myIntent.setData(Uri.parse(currentTargetUrl));
					} else {
						myIntent.setData(Uri.parse(storage.getDefaultTargetURL()));
					}
					startActivity(myIntent);		
					webviewUsed=true;
					reloadAdUrls=true;
					switchToDesiredGameStatus();
	    	    } catch (Exception e) {
	    	    	showOperationFailedToast(260);
	    			webviewUsed=true;
					reloadAdUrls=true;
					switchToDesiredGameStatus();
	            }				
			}
		} else {	//NEGATIVE or other buttons
			if (dialog==eula){
				finish();
			} else if (dialog==internalAd){
				webviewUsed=true;
				reloadAdUrls=true;
				switchToDesiredGameStatus();
			}
		}
	}

	@Override
	public void onClick(View v) {
        // Only the about dialog's OK button is handled; other view clicks are ignored.
        if (about!=null && about.isShowing() && v.getId()==R.id.button_about_ok){
            about.dismiss();
        }
	}
	
	/**
	 * Uses postInvalidate so it can be called from threads other than the UI thread; repaint below
	 * is the UI-thread version.
	 */
	public void postRepaint(){
        gc.paintRequestValid=true;
        frameLayout.postInvalidate();
        screenLayout.postInvalidate();
        playfield.postInvalidate();
        infoTextLayout.postInvalidate();
	}
	
	public void repaint(){
        gc.paintRequestValid=true;
        frameLayout.invalidate();
        screenLayout.invalidate();
        playfield.invalidate();
        infoTextLayout.invalidate();
	}	

    public void showOperationFailedToast(int error){
    	// The code is appended to the failure text, for example "... - Code 255".
    	Toast toast = Toast.makeText(this, getRString(R.string.operationFailed)+" - "+"Code "+String.valueOf(error), Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();	
	}    

    /**
     * Subclasses provide the default difficulty, the level container and the welcome output used
     * during creation.
     */
    public abstract int getDefaultDifficulty();
    public abstract Level createLevel();
    public abstract void printWelcomeMessage();
    
	
	/**
	 * Any result other than SUCCESS, including a service that needs an update, counts as
	 * unavailable.
	 */
	private boolean checkPlayServices() {
	    GoogleApiAvailability api=GoogleApiAvailability.getInstance();	
	    int resultCode = api.isGooglePlayServicesAvailable(this);
	    if (resultCode != ConnectionResult.SUCCESS) {
	    		if (GameConstants.SHOW_LOG) Log.i(SODROID, "Google Play Services are NOT available");
	            return false;
	    } else {
    		if (GameConstants.SHOW_LOG) Log.i(SODROID, "Google Play Services are available");
    		return true;
	    }
	}
	
	/**
	 * Checks only the UI mode: a TV counts as having no browser, any other mode as having one.
	 */
	public boolean browserAvailable(){
		
		if (((UiModeManager) getSystemService(UI_MODE_SERVICE)).getCurrentModeType()==Configuration.UI_MODE_TYPE_TELEVISION){
			if (GameConstants.SHOW_LOG) Log.i(SODROID, "App is running on a TV set");
			return false;
		} else {
			if (GameConstants.SHOW_LOG) Log.i(SODROID, "App is not running on a TV set");
			return true;
		}
	}

	/**
	 * Builds the game frame: screenLayout gets the playfield with weight 20 and the info line with
	 * weight 0.5, so the playfield takes most of the height, and the frame gets screenLayout plus
	 * the banner when one exists.
	 */
	public void doLayout() {
        Date date = new Date();
		random.setSeed(date.getTime());		//Use the current time as seed for the random generator
	
        frameLayout = new FrameLayout(this); 
    	frameLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	
    	interstitialView = new View(this); 
    	interstitialView.setBackgroundResource(R.drawable.gradient);  

    	infoTextLayout=new LinearLayout(this);
    	infoTextLayout.setBackgroundResource(R.color.transparent_background);
    	infoTextLayout.setOrientation(LinearLayout.HORIZONTAL);
    	
    	infoText=new TextView(this);			//Info text on screen
    	infoText.setLines(1);						//1 line
    	infoText.setIncludeFontPadding(false);
    	infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX,gc.FONT_BIGMONOBOLD_SIZE);
    	infoText.setTypeface(gc.FONT_SPACEFONT);
    	
    	infoText.setText(getRString(R.string.selectNewGame));

    	infoText.setEnabled(true);				//and enable it

    	infoText.setVisibility(View.VISIBLE);
    	infoText.setGravity(Gravity.CENTER);

    	infoText.setBackgroundResource(R.color.empty_background);
    	infoText.setTextColor(Color.WHITE);		//in white color
    	// The bottom padding is doubled to leave extra room under the info text.
    	infoText.setPadding(gc.padding,gc.padding,gc.padding,gc.padding+gc.padding);

    	// The playfield receives the info line and the selectable progress dialog, so both must
    	// exist before this call.
    	playfield=new playfield(this,infoText,mProgressDialog,this);
    	playfield.setVisibility(View.VISIBLE);			//and make it visible
    	playfield.setWillNotDraw(false);				//always care about the playing area
    	playfield.setFocusable(true);
    	playfield.setFocusableInTouchMode(true);
    	playfield.setOnFocusChangeListener(playfield);
    	playfield.setBackgroundResource(R.color.empty_background);//set background of playing area
       	playfield.setClickable(false);      			//not clickable
       	playfield.setPadding(gc.padding, gc.padding, gc.padding, gc.padding);

    	screenLayout.addView(playfield, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,20));
    	infoTextLayout.addView(infoText,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 5));
    	screenLayout.addView(infoTextLayout,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5F));   
    	screenLayout.setPadding(gc.padding,gc.padding,gc.padding,gc.padding);	
       	
    	screenLayout.setFocusable(false);
    	screenLayout.setFocusableInTouchMode(false);

    	frameLayout.addView(screenLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	
        if (adView!=null){
    		frameLayout.addView(adView,relativeParams);    
    		if (GameConstants.SHOW_LOG) Log.i(SODROID, "AdView added to Layout");
    	} else {
    		if (GameConstants.SHOW_LOG) Log.i(SODROID, "AdView was not added to Layout");
    	}
    }
    
	/**
	 * Posts the load so callers on other threads reach the webviews on the UI thread.
	 */
	public void outerLoadInternalAd() {
		if (li==null){
			li=new LoadInternalAd();
		}
		outerLayout.post(li);
		
	}   
	
    public class LoadInternalAd implements Runnable{
        public void run(){
        	loadInternalAd();
        }
    }
	
	/**
	 * Creates the default webview and the ad webview once each, then reloads the ad page only when
	 * the previous one was used, so a loaded but unseen ad is kept.
	 */
	private void loadInternalAd(){
		if (defaultWebview==null){
			try {
				defaultWebview=new WebView(this);
				defaultWebview.getSettings().setLoadWithOverviewMode(true);
				defaultWebview.getSettings().setUseWideViewPort(true);
				defaultWebview.loadUrl(getRString(R.string.defaultWebviewFile));
	        	if (GameConstants.SHOW_LOG) Log.i(SODROID, "Internal Ad: Default webView loading");
			} catch (Exception e){
	        	if (GameConstants.SHOW_LOG) Log.i(SODROID, "Internal Ad: Exception in defaultWebView creation");
				e.printStackTrace();
				webview=null;
			}
		}
		if (webview==null){
			try {
	    		webview=createWebView();
	    		webviewUsed=true;
			} catch (Exception e) {
	        	if (GameConstants.SHOW_LOG) Log.i(SODROID, "Internal Ad: Exception ind webView creation");
	        	e.printStackTrace();
				webview=null;
			}
		}
		// The flags are cleared before loadUrl so the client callbacks report the state of this
		// new page; storage.adUrl is used when set, else the default ad URL.
		if (webviewUsed && webview!=null){
			webviewError=false;
    		webviewLoading=false;
    		webviewLoaded=false;
			if (storage.adUrl!=null){
				webview.loadUrl(storage.adUrl);
			} else {
				webview.loadUrl(storage.getDefaultAdURL());
			}
        	if (GameConstants.SHOW_LOG) Log.i(SODROID, "Starting to load internal ad");
		}
	}
	
	/**
	 * The dialog is built once, from the downloaded ad when it loaded without error and is unused,
	 * otherwise from the default webview, and later calls show the same dialog again.
	 */
	public void showInternalAd(){
	    if (internalAd==null){
	        if (webviewLoaded && !webviewError && webview!=null && !webviewUsed){
		        // Only the positive button label depends on Play Services; onClick uses
		        // currentTargetUrl either way.
		        if (storage.playServicesAvailable){
			        internalAd = new AlertDialog.Builder(this)
			        .setIcon(R.mipmap.ic_launcher_round)
			        .setTitle(getRString(R.string.advertisement))
			        .setPositiveButton(getRString(R.string.getIt), this)
			        .setNegativeButton(getRString(R.string.noThanks), this)
			        .setCancelable(false)
			        .setView(webview)
			        .create();			        	
		        } else {
			        internalAd = new AlertDialog.Builder(this)
			        .setIcon(R.mipmap.ic_launcher_round)
			        .setTitle(getRString(R.string.advertisement))
			        .setPositiveButton(getRString(R.string.getItOnApptebo), this)
			        .setNegativeButton(getRString(R.string.noThanks), this)
			        .setCancelable(false)
			        .setView(webview)
			        .create();		        	
		        }
	        } else if (defaultWebview!=null){
	        	if (GameConstants.SHOW_LOG) Log.i(SODROID, "Internal Ad - Showing default WebView");
		        if (storage.playServicesAvailable){
			        internalAd = new AlertDialog.Builder(this)
			        .setIcon(R.mipmap.ic_launcher_round)
			        .setTitle(getRString(R.string.advertisement))
			        .setPositiveButton(getRString(R.string.getIt), this)
			        .setNegativeButton(getRString(R.string.noThanks), this)
			        .setCancelable(false)
			        .setView(defaultWebview)
			        .create();			        	
		        } else {
			        internalAd = new AlertDialog.Builder(this)
			        .setIcon(R.mipmap.ic_launcher_round)
			        .setTitle(getRString(R.string.advertisement))
			        .setPositiveButton(getRString(R.string.getItOnApptebo), this)
			        .setNegativeButton(getRString(R.string.noThanks), this)
			        .setCancelable(false)
			        .setView(defaultWebview)
			        .create();			        	
		        }
	        }

	    }
        if (!this.isFinishing() && internalAd!=null)  {
        	internalAd.show();
        }
	}

	private boolean interstitialReady() {
		return (interstitial!=null);
	}
	
	
	/**
	 * Setting the interstitial status first makes handleStatusChange hide the banner and swap in
	 * the gradient view; the recorded target status is applied later by switchToDesiredGameStatus.
	 */
	public void outerDisplayInterstitial(int desiredGameStatus) {
		
    	GameConstants.gameStatus=GameConstants.IN_INTERSTITIAL;
		handleStatusChange();
		
    	GameConstants.desiredGameStatus=desiredGameStatus;
		if (GameConstants.SHOW_LOG) Log.i(SODROID, "Outer Display Interstitial");
		if (okToShowAds()){
			// A loaded interstitial is shown through the posted DisplayInterstitial; otherwise, or
			// when ads are not allowed, the webview ad dialog appears.
			if (interstitialReady()){
				displayInterstitial();
			} else {
				showInternalAd();
			}
		} else {
			showInternalAd();
		}
	}


    /**
     * Checks the ad again when it runs, since the interstitial may have been cleared between the
     * post and the run.
     */
    private class DisplayInterstitial implements Runnable{
    	private Sudoku app;
    	DisplayInterstitial(Sudoku app){
    		this.app=app;
    	}
		public void run() {
			GameConstants.gameStatus=GameConstants.IN_INTERSTITIAL;
			handleStatusChange();
			if (okToShowAds()){
				if (interstitialReady()){
			    	if (GameConstants.SHOW_LOG) Log.i(SODROID, "displayInterstitial: displayInterstitial() executed");
					interstitial.show(app);
				} else {
					showInternalAd();
					// the internal ad dialog switches to the desired game status
				}
			} else {
		    	if (GameConstants.SHOW_LOG) Log.i(SODROID, "displayInterstitial: not ok to show Ads");			
				showInternalAd();
			}
		}
    }

	
	
	/**
	 * Posts only when a browser is available; otherwise nothing is shown here.
	 */
	public void displayInterstitial() {
		if (browserAvailable){
	    	if (di==null){
	    		di=new DisplayInterstitial(this);
	    	}
	    	outerLayout.post(di);
		}
	}
	
	/**
	 * Every request asks for G-rated content; a user not confirmed adult also sets the global
	 * request configuration to child-directed and under-age treatment.
	 */
	private void createAdRequest(){
		
		Bundle extras = new Bundle();
		extras.putString("max_ad_content_rating", "G");
		    		
		if (!ageVerification.userIsAdult()){
			if (GameConstants.SHOW_LOG) Log.i(SODROID, "createAdRequest for child directed treatment");
		   	MobileAds.setRequestConfiguration(
	                new RequestConfiguration.Builder()
	                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
	                        .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
	                        .build());
		} else {
			if (GameConstants.SHOW_LOG) Log.i(SODROID, "createAdRequest for adult treatment");			
		}
		if (!personalizedAdsAccepted) {
			// "npa" set to "1" asks the adapter for non-personalized ads.
			extras.putString("npa", "1");	//Non Personalized Ads
		}

		
		ar = new AdRequest.Builder()
		.addNetworkExtrasBundle(AdMobAdapter.class, extras)
        .build(); 		
	}
	
	/**
	 * Ads need a non-TV device, a valid age confirmation and accepted ads, all three together.
	 */
	public boolean okToShowAds(){
		return (browserAvailable && ageVerification.confirmationIsValid() && adsAccepted);
	}
	
	/**
	 * The interstitial field stays null until a load succeeds, and it is nulled again on a failed
	 * load or show, when the ad is shown and when it is dismissed. In each of those cases the
	 * webview ad is used instead. A new load starts right after showing, so the next transition may
	 * have an ad ready.
	 */
	public void createInterstitial(){

		InterstitialAd.load(this,
				getRString(R.string.interstitialAdID),
				ar,
		        new InterstitialAdLoadCallback() {
		          @Override
		          public void onAdLoaded(InterstitialAd ad) {
		            // The interstitialAd reference will be null until
		            // an ad is loaded.
		            interstitial = ad;
                	if (GameConstants.SHOW_LOG) Log.i(SODROID, "Interstitial Ad was loaded");
		            interstitial.setFullScreenContentCallback(
		                new FullScreenContentCallback() {
		                  @Override
		                  public void onAdDismissedFullScreenContent() {
		                    // Called when fullscreen content is dismissed.
		            		if (GameConstants.SHOW_LOG) Log.i(SODROID, "Interstitial Ad was dismissed");
		                    // Set the ad reference to null so you don't show the ad a second time.
		                    interstitial = null;
		                	// A replacement is loaded before the game moves on to the recorded
		                	// status.
		                	createInterstitial();
		                	switchToDesiredGameStatus();
		                  }
		                  @Override
		                  public void onAdFailedToShowFullScreenContent(AdError adError) {
		            		if (GameConstants.SHOW_LOG) Log.i(SODROID, "Interstitial Ad failed to show");
		                    interstitial = null;
		                	createInterstitial();
		                    switchToDesiredGameStatus();
		                  }
		                  @Override
		                  public void onAdShowedFullScreenContent() {
		                    // The reference is cleared as soon as the ad appears and a new load
		                    // starts; the game status only changes when the ad is dismissed or
		                    // fails.
		                    interstitial = null;
		            		if (GameConstants.SHOW_LOG) Log.i(SODROID, "Interstitial Ad was shown");
		                	createInterstitial();
		            		if (GameConstants.SHOW_LOG) Log.i(SODROID, "New Interstitial Ad created");
		                  }
		            });
		          }
		          @Override
		          public void onAdFailedToLoad(LoadAdError loadAdError) {
			    		if (GameConstants.SHOW_LOG) Log.i(SODROID, loadAdError.getMessage());
		        	  // On failure nothing is retried here; the webview ad is used until a later
		        	  // load succeeds.
		        	  interstitial = null;
		          }
		        });
	}

	
	
	/**
	 * Clears adView first so it stays null when ads are not allowed, then builds the banner, its
	 * request and the first interstitial load.
	 */
	public void createAd(){

		adView=null;
    	if (GameConstants.SHOW_LOG) Log.i(SODROID,"in createAd()");
		if (okToShowAds()){
			
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {
				}
			});
			
			
		
		    relativeParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);	
		    relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		    // The height is a fifth of the display height, rounded, then doubled, and doubled
		    // again after the banner loads.
		    adHeight=Math.round(getWindowManager().getDefaultDisplay().getHeight()*0.2f)*2;
		    
			try {
		        adView = new AdView(this); 
		        adView.setAdUnitId(getRString(R.string.bannerAdID));
		        adView.setAdSize(getAdSize());
		        adView.setLayoutParams(relativeParams);
	            adView.setBackgroundColor(Color.DKGRAY);			        	
		        adView.setVisibility(View.VISIBLE);
		        createAdRequest();
				adView.loadAd(ar);

				adHeight*=2;
			} catch (Exception e) {
				showOperationFailedToast(3);
				Log.e(SODROID, "Exception in Ad Creation",e);
				e.printStackTrace();
			}
			
			try {
				// If banner creation threw before createAdRequest ran, the request is built here
				// so the interstitial can still load.
				if (ar==null) {
					createAdRequest();
				}
			} catch (Exception e){
				showToast(getRString(R.string.operationFailed));
				Log.e(SODROID, "Exception in Ad Creation",e);
				e.printStackTrace();
			}
			try {
				if (ar!=null) {
					createInterstitial();
				}
			} catch (Exception e){
				showToast(getRString(R.string.operationFailed));
				Log.e(SODROID, "Exception in Ad Creation",e);
				e.printStackTrace();
			}
			if (GameConstants.SHOW_LOG) Log.i(SODROID,"Ad was created");
		}
	}

	/**
	 * Converts the display width from pixels to density-independent units for the adaptive banner;
	 * 1080 pixels at density 2.75 gives 392.
	 */
	private AdSize getAdSize() {
	    // Determine the screen width (less decorations) to use for the ad width.
	    Display display = getWindowManager().getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics();        
	    display.getMetrics(outMetrics);

	    float widthPixels = outMetrics.widthPixels;
	    float density = outMetrics.density;

	    int adWidth = (int) (widthPixels / density);

	    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}	
	
	/**
	 * UNKNOWN turns ads off and, unless suppressRetry is set, asks again; any other status turns
	 * ads on, personalized for OBTAINED or NOT_REQUIRED and non-personalized otherwise.
	 */
	private void actionAdConsentStatus(boolean suppressRetry){
    	if (GameConstants.SHOW_LOG) Log.i(SODROID, "Consent Status ="+String.valueOf(consentInformation.getConsentStatus()));
    	if (consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.UNKNOWN){	//continue an unfinished dialog
    		adsAccepted=false;
    		personalizedAdsAccepted=false;
    		if (!suppressRetry){
    			determineAdConsentStatus();
    		}
		} else {	
			adsAccepted=true;
			if (consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.OBTAINED || consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.NOT_REQUIRED){
				personalizedAdsAccepted=true;
			} else {
				personalizedAdsAccepted=false;	
			}

    	}
		// Without a banner one is created, added and shown only in the intro or after-game-2; with
		// a banner only the request is rebuilt, so the personalization choice applies to its next
		// load.
		if (adsAccepted){
			if (adView==null){
	    		createAd();
	        	if (adView!=null){
	        		frameLayout.addView(adView, relativeParams);	
	        		if (GameConstants.gameStatus==GameConstants.IN_INTRO || GameConstants.gameStatus==GameConstants.IN_AFTERGAME2){
	        			adView.setVisibility(View.VISIBLE);
	            	} else {
	            		adView.setVisibility(View.INVISIBLE);
	            	}
	            	if (GameConstants.SHOW_LOG) Log.i(SODROID, "Ad created and added - in actionAdConsentStatus");
	        	}
			} else {
				createAdRequest();
			}
		}       	    						
	}
	

	/**
	 * Requests the current consent status, then acts at once when consent is settled, loads the
	 * form when one is available, or acts on the unsettled status; a failed update is only logged.
	 */
	private void determineAdConsentStatus() {
       	if (GameConstants.SHOW_LOG) Log.i(SODROID, "determining Ad Consent Status");
       	ConsentRequestParameters consentParams; 
		consentParams = new ConsentRequestParameters.Builder()
	            .setTagForUnderAgeOfConsent(false)
	            .build();

       	consentInformation = UserMessagingPlatform.getConsentInformation(this);
	    consentInformation.requestConsentInfoUpdate(this,
	    	consentParams,        	
	        new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
	          @Override
	          public void onConsentInfoUpdateSuccess() {
	        	if (GameConstants.SHOW_LOG) Log.i(SODROID, "Consent Info was updated");
	        	if (consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.NOT_REQUIRED || consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.OBTAINED) {
	        			// Passing true prevents an UNKNOWN status from starting another request
	        			// from inside this callback.
	        			actionAdConsentStatus(true);
	        	} else {
		            if (consentInformation.isConsentFormAvailable()) {
		            		if (GameConstants.SHOW_LOG) Log.i(SODROID, "Consent Info was updated - loading Form");
		                loadConsentForm(false);
		            } else {
		              	if (GameConstants.SHOW_LOG) Log.i(SODROID, "Consent Info was updated - actioning consent status");
		              	actionAdConsentStatus(true);
		            }
	        	}
	          }
	        },
	        new ConsentInformation.OnConsentInfoUpdateFailureListener() {
	          @Override
	          public void onConsentInfoUpdateFailure(FormError formError) {
	        	if (GameConstants.SHOW_LOG) Log.i(SODROID, "determineAdConsentStatus - Form Error: "+formError.getMessage());
	          }
	        });
	}

	/**
	 * Shows the loaded form when consent is REQUIRED or UNKNOWN, or whenever mustShow is set from
	 * the menu; a load failure shows code 1001.
	 */
	public void loadConsentForm(boolean mustShow) {
    	if (GameConstants.SHOW_LOG) Log.i(SODROID,"loadConsentForm called");
        UserMessagingPlatform.loadConsentForm(this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {  	 
            @Override
                  public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                    	if (GameConstants.SHOW_LOG) Log.i(SODROID, "loadConsentForm - Form loaded. Consent Status="+String.valueOf(consentInformation.getConsentStatus()));
                        if (consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.REQUIRED || consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.UNKNOWN || mustShow){
                           	if (GameConstants.SHOW_LOG) Log.i(SODROID,"loadConsentForm - show the form");
                            consentForm.show(Sudoku.this, new ConsentForm.OnConsentFormDismissedListener() {
                             	  @Override
                              	  public void onConsentFormDismissed(FormError formError) {
                                  		// A dismissal with an error loads the form again without
                                  		// forcing it; a clean dismissal acts on the new status
                                  		// with retry allowed, so UNKNOWN starts a new consent
                                  		// request.
                                  		if (formError != null) {
                                  			if (GameConstants.SHOW_LOG) Log.i(SODROID, "loadConsentForm - Form dismissed. Show the form again. FormError="+formError.getMessage());
                                  		  	loadConsentForm(false);   
                                  		} else {
                                      		if (GameConstants.SHOW_LOG) Log.i(SODROID, "loadConsentForm - Form dismissed. Show the form again. FormError is null");
                                      		actionAdConsentStatus(false);
                                  		}
                                    }
                            });
                        }
                  }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
					@Override
					public void onConsentFormLoadFailure(FormError formError) {	
	                   	if (GameConstants.SHOW_LOG) Log.i(SODROID, "loadConsentForm - Form Error: "+formError.getMessage());
	                   	showOperationFailedToast(1001);
					}
                });
	}


	/**
	 * A user who is not adult gets ads at once with the child-directed request from
	 * createAdRequest; an adult gets the ad choices item and the consent flow.
	 */
	public void actionAgeVerificationStatus(boolean userIsAdult) {
		if (!userIsAdult){
            adsAccepted=true;
            showAd();
		} else {
            adChoiceMenu.setVisible(true);
            determineAdConsentStatus();
		}
		
	}
	
	/**
	 * Shows and reloads an existing banner, or creates one and adds it to the frame, but only when
	 * okToShowAds allows it.
	 */
	private void showAd(){
		if (okToShowAds()){
			if (adView!=null){
				adView.setVisibility(View.VISIBLE);
        		adView.loadAd(ar); 			
			} else {
				createAd();
				if (adView!=null) frameLayout.addView(adView, relativeParams);
			}
		}
	}


}
