/*
 * Runs the app's main screen. It lists audio clips from a local provider, shows a horizontal strip
 * of categories, and filters the list through search. On first run the local list is empty, so it
 * fetches clips and categories through httpOperation behind a blocking progress dialog. Later
 * launches show cached data and check after two seconds whether a twelve-hour refresh is due. A
 * tapped clip is downloaded first and then played, shared, or handed to the camera screen. When
 * another app launches it to pick a file, it returns the chosen clip's content URI as the activity
 * result.
 */
package com.zaltavan.nakalappindia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.zaltavan.nakalappindia.database.audioClipInfoProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields here are state shared between methods that start work and methods that receive its
 * outcome. bPlay and tmpView carry a tap from downloadAudioFile to AudioLoadingDone. prefs and
 * editor persist counters, cached category JSON and timestamps across launches.
 */
public class MimicMainActivity extends ActionBarActivity {
	SearchView searchView;
    public MediaPlayer mediaPlayer = null;
    HttpOperation httpOperation;
    CategoryAdapter cAdapter;
    Button inviteButton;
    Button feedbackButton;
	Button videoButton;
	Button uploadButton;
    private ProgressDialog progressDialog;
    /**
     * Filled by setListData from the cached category JSON and passed to CategoryAdapter, so its
     * order is the order of the JSON "data" array.
     */
    public ArrayList<CategoryItem> CategoryValuesArr = new ArrayList<CategoryItem>();
	/**
	 * The request codes 1 to 4 are all distinct, because onActivityResult switches on them to
	 * decide what to do with a returned URI.
	 */
	public static final int SELECT_AUDIO = 1;
	public static final int SELECT_VIDEO = 2;
	public static final int SELECT_AUDIO_FOR_UPLOAD = 4;
    public static final int FACEBOOK_LOGIN = 3;
	private ListView audioList;
	/**
	 * Set by downloadAudioFile and read by AudioLoadingDone. Only the latest tap is remembered, so
	 * a second download started before the first completes replaces both values.
	 */
	private boolean bPlay;
	private View tmpView;
    private AudioListCursorAdapter dataAdapter;
    /**
     * Static, but handleIntent creates a new provider on every call, so it always belongs to the
     * latest intent handling.
     */
    private static audioClipInfoProvider mAudioListProvider;
    private SharedPreferences prefs;
    private Timer reloadTimer;
    /**
     * Loaded from prefs in handleIntent and raised by one on each share. ReloadTimerTask resets it
     * to 0 once twelve hours have passed since the last update.
     */
    public int dialogShareCount = 0;
    private SharedPreferences.Editor editor;
    /**
     * Set when the activity is launched with a pick, get-content or recording action. In that mode
     * the navigation buttons are hidden, and a SHARE tap returns a result instead of opening a
     * chooser.
     */
    public boolean bFileShare = false;
	private String facebookUserId;
	private String facebookUserName;
	HorizontalListView categoryList;


	/**
	 * Created in handleIntent with a custom action. AudioLoadingDone fills in the data, type and
	 * read-permission flag before returning it as the result.
	 */
	public Intent mResultIntent;

    /**
     * Once incrementAudioCount reaches this count, it deletes the local files the provider returns
     * from getTenAudioFiles. For example, with all ten having paths, a count of 210 drops back to
     * 200.
     */
    public static final int MAX_AUDIO_FILES_TO_STORE = 210;
    public static final int MAX_DIALOG_SHARE = 10;
	/**
	 * The third launch action, alongside ACTION_PICK and ACTION_GET_CONTENT, that switches
	 * handleIntent into file-selection mode.
	 */
	public static final String ACTION_WHATSAPP = "com.whatsapp.action.WHATSAPP_RECORDING";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("MimicMainActivity", "onCreate called");
		// Must run before the preference reads below, because handleIntent is what assigns prefs
		// and editor.
		handleIntent(getIntent());
		
        // A stored 0 means no update time has been recorded yet, so the current time is saved. The
        // first ReloadTimerTask check then sees a gap well under twelve hours and does not
        // refresh.
        long lastUpdateTime = prefs.getLong("LAST_UPTATE_TIME", 0);
		if (lastUpdateTime == 0)
		{
			lastUpdateTime = System.currentTimeMillis();
			editor.putLong("LAST_UPTATE_TIME", lastUpdateTime);
			editor.commit();
		}

	}
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new action, such as a
        // search, before the screen is rebuilt.
        setIntent(intent);
        Log.v("MimicMainActivity", "onNewIntent called");
        handleIntent(intent);
    }
    /**
     * Called from both onCreate and onNewIntent. Each call rebuilds the whole layout, its views,
     * listeners and provider. It then picks one of three sources: search results, the cached list,
     * or a first-run load from the server. Finally it decides whether the launch is a
     * file-selection request.
     */
    private void handleIntent(Intent intent)
    {
        // The layout has to be set first, because every findViewById below looks up views in it.
        setContentView(R.layout.audio_list_layout);
        audioList = (ListView)findViewById(R.id.audioListId);
        mAudioListProvider = new audioClipInfoProvider(this);

    	ActionBar actionBar = getSupportActionBar();
    	actionBar.setBackgroundDrawable( new ColorDrawable( Color.rgb(43, 27, 23)));

    	// Enables the icon in the ActionBar
    	actionBar.setDisplayShowHomeEnabled(true);
    	actionBar.setIcon(R.drawable.ic_launcher_10);
    	actionBar.setDisplayShowTitleEnabled(true);

        // One private preferences file holds every persisted value. The single editor is reused
        // for all writes, and each write is committed at once.
        prefs = getSharedPreferences("MimicMainActivity", Context.MODE_PRIVATE);
		editor = prefs.edit();
        dialogShareCount = prefs.getInt("DIALOG_SHARE_COUNT", 0);

        categoryList = (HorizontalListView)findViewById(R.id.horizontalListViewId);
        httpOperation = new HttpOperation(this);

		videoButton = (Button)findViewById(R.id.videoButonId);
		videoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MimicMainActivity.this,
						VideoGridActivity.class);
				startActivity(intent);
			}
		});

		uploadButton = (Button)findViewById(R.id.uploadButonId);
		uploadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // An empty stored id or name counts as logged out. The login screen is then
                // started for a result, and onActivityResult opens the upload screen only when it
                // returns OK.
                facebookUserId = prefs.getString("FACEBOOK_USER_ID", "");
                facebookUserName = prefs.getString("FACEBOOK_USER_NAME", "");

                if (facebookUserId.contentEquals("") || facebookUserName.contentEquals(""))
                {
                    Intent intent = new Intent(MimicMainActivity.this,
                            FacebookLogin.class);
                    startActivityForResult(intent, FACEBOOK_LOGIN);
                }
                else {
                    Log.v("MimicMainActivity", "Facebook user already logged in: " + facebookUserName + " , " + facebookUserId);
                    Intent intent = new Intent(MimicMainActivity.this,
                            AudioUploadActivity.class);
                    startActivity(intent);


                }
			}
		});

		feedbackButton = (Button)findViewById(R.id.feedbackButonId);
		feedbackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // ACTION_VIEW on an https URI lets the system choose which installed app opens the
                // store listing.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.zaltavan.nakalappindia"));
                startActivity(intent);
			}


		});
		inviteButton = (Button)findViewById(R.id.inviteButonId);
		inviteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // Wraps a plain-text ACTION_SEND in a chooser, so the user picks the target app
                // each time instead of using a saved default.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Add filmy masala to your chat by sharing famous movie dialogs and video selfies: https://play.google.com/store/apps/details?id=com.zaltavan.nakalappindia");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Tell Friends about NakalApp via"));

			}


		});
		

      	 // A search launched from the search dialog arrives here as ACTION_SEARCH. Its query
      	 // replaces the full list with the provider's word matches.
      	 if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction()))
      	 {
	         String query = intent.getStringExtra(SearchManager.QUERY);
	         Log.v("MimicMainActivity", "User searched for: " + query);

    	     Cursor mCursor = mAudioListProvider.getWordMatches(query, null);
    	     DisplayListView(mCursor);
      	 }
      	 else
      	 {
            // A null or empty cursor marks a first run. A non-cancelable progress dialog blocks
            // the screen while the first page of clips (starting from the empty name "") and the
            // category list are requested. mimicInitDone later dismisses the dialog.
            Cursor mCursor = mAudioListProvider.getAudioListCursor();

             if(mCursor == null || mCursor.getCount() < 1) {
                progressDialog  = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Initializing NakalApp,Please Wait...");

                progressDialog.show();
                httpOperation.getNextAudioClips("");
                httpOperation.getCategoryList();
            }
             else {
                 // Data is already stored, so it is shown at once. Two seconds later
                 // ReloadTimerTask checks whether twelve hours have passed since the last update.
                 DisplayCategory();
                 DisplayListView(mCursor);
                 reloadTimer = new Timer();
                 reloadTimer.schedule(new ReloadTimerTask(), 2000);
             }
       	}

		// Any of these three actions means another app launched this screen to obtain a file. Any
		// other action leaves bFileShare unchanged.
		if (intent != null && Intent.ACTION_PICK.equals(intent.getAction())) {

            bFileShare = true;
        }
		else if (intent != null && Intent.ACTION_GET_CONTENT.equals(intent.getAction()))
		{
            bFileShare = true;
        }
        else if (intent != null && ACTION_WHATSAPP.equals(intent.getAction()))
        {
            bFileShare = true;
        }
		
       // Hides the buttons that lead to other screens, so that file-selection mode only offers
       // picking a clip.
       if (bFileShare)
       {
            videoButton.setVisibility(View.GONE);
            uploadButton.setVisibility(View.GONE);
            feedbackButton.setVisibility(View.GONE);
            inviteButton.setVisibility(View.GONE);
       }

       mResultIntent = new Intent( "com.zaltavan.nakalappindia.ACTION_RETURN_FILE");
       // Starts out canceled, so backing out returns nothing to the caller. AudioLoadingDone
       // replaces this with RESULT_OK once a clip is chosen.
       setResult(Activity.RESULT_CANCELED, null);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mimic_main, menu);

        // The SearchView widget needs API level 11 or later. On older versions the menu item falls
        // back to onSearchRequested in onOptionsItemSelected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {

	        SearchManager searchManager =
	               (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	        
	        searchView = (SearchView) menu.findItem(R.id.searchId).getActionView();
	        searchView.setSearchableInfo(
	                searchManager.getSearchableInfo(getComponentName()));
	        searchView.setIconifiedByDefault(true);
	        
	        // Both callbacks behave the same way, so the list filters live as the user types.
	        // Empty text restores the full list and any other text shows word matches. Returning
	        // true marks the query as handled, so the SearchView does not also launch its default
	        // search intent on submit.
	        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
	            public boolean onQueryTextChange(String newText) {
                    Cursor mCursor;
                	if (TextUtils.isEmpty(newText)) {
                		mCursor = mAudioListProvider.getAudioListCursor();
                	    DisplayListView(mCursor);
	                } else {
	                	Log.v("MimicMainActivity","search text = " + newText);
	                	mCursor = mAudioListProvider.getWordMatches(newText, null);
	                	DisplayListView(mCursor);

	                }
	                return true;
	        	}
                @Override
	            public boolean onQueryTextSubmit(String newText) {
	            	Cursor mCursor;
                	if (TextUtils.isEmpty(newText)) {
                		mCursor = mAudioListProvider.getAudioListCursor();
                	    DisplayListView(mCursor);
	                } else {
	                	Log.v("MimicMainActivity","search text = " + newText);
                		mCursor = mAudioListProvider.getWordMatches(newText, null);
                	    DisplayListView(mCursor);
	                }
                	
	                return true;
	            }
	        };

	        searchView.setOnQueryTextListener(queryTextListener);
	        searchView.setQueryHint("Search");
        }
        
        return true;
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
        if (item.getItemId() == R.id.searchId)
        	onSearchRequested();
	    // The search dialog is requested before the default handling, which still runs for every
	    // item.
	    return super.onOptionsItemSelected(item);
	}


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are acted on. A cancelled picker or login falls through without
        // doing anything.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case SELECT_AUDIO:

                    // The picked URI is resolved to a file path and copied to the app's own
                    // folder. If the copy throws, the resolved path from getPath is passed on
                    // unchanged.
                    Uri selectedAudioUri = data.getData();
                    String audioPath = getPath(selectedAudioUri);
                    try {
						audioPath = copyAudioFile(audioPath);
					} catch (Exception e) {
						e.printStackTrace();
					}

                    Intent intent = new Intent(this, AudioUploadActivity.class);
                    intent.putExtra("AUDIO_PATH", audioPath);
                    intent.putExtra("LOCAL_MODE", true);
                    startActivity(intent);
                    break;

                case SELECT_VIDEO:

                    Uri selectedVideoUri = data.getData();
                    String videoPath = getPath(selectedVideoUri);
                    File audioFile = CameraActivity.getOutputMediaFile(CameraActivity.MEDIA_TYPE_AUDIO,"aac");
                    audioPath = audioFile.getAbsolutePath();

                    Toast.makeText(this, "TBD", Toast.LENGTH_LONG);
                break;

            case FACEBOOK_LOGIN:

                
                // A successful login result leads straight to the upload screen, the same place
                // the upload button goes for a user who is already logged in.
                Intent facebookIntent = new Intent(this, AudioUploadActivity.class);
                startActivity(facebookIntent);


                break;

            case SELECT_AUDIO_FOR_UPLOAD:

                    // Works like SELECT_AUDIO, but does not add the LOCAL_MODE extra to the upload
                    // intent.
                    Uri uploadAudioUri = data.getData();
                    String uploadAudioPath = getPath(uploadAudioUri);
                    try {
                        uploadAudioPath = copyAudioFile(uploadAudioPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent uploadIntent = new Intent(this, AudioUploadActivity.class);
                    uploadIntent.putExtra("AUDIO_PATH", uploadAudioPath);
                    startActivity(uploadIntent);
                    break;

                default:
                    break;

            }
        }
    }


    /**
     * Passes the extracted audio path to the upload screen on success. On failure it only shows a
     * retry message.
     */
    public void audioExtracted(String audioPath, boolean bSuccess)
    {
        if (bSuccess)
        {
            Log.v("MimicMainActivity", "Success in audio extraction");
            Intent intent = new Intent(MimicMainActivity.this,
                    AudioUploadActivity.class);
            intent.putExtra("AUDIO_PATH", audioPath);
            startActivity(intent);
        }
        else
        {
            Toast.makeText(this, "Failed to extract audio,please retry...",Toast.LENGTH_LONG).show();
        }



    }
    /**
     * Asks the content resolver for the DATA column of the given URI and reads it from the first
     * row. It returns null when the query gives no cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        String result = null;

        if (cursor != null) {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            result = cursor.getString(column_index);
            cursor.close();
        }

        return result;
    }


    public void DisplayListView(Cursor mCursor)
    {
        // A null or empty cursor leaves the current adapter in place, so a search with no matches
        // keeps the previous list on screen. The columns and view ids pair up by position, and
        // both CLIP_TAGS and LIKES are bound to subtitleId.
        if (mCursor != null && mCursor.getCount() >= 1) {
            // The desired columns to be bound
            String[] columns = new String[] {
                    "LOCAL_PATH",
                    "TITLE",
                    "CLIP_TAGS",
					"LIKES"
            };

            // the XML defined views which the data will be bound to
            int[] to = new int[] {
                    R.id.playButtonId,
                    R.id.titleId,
                    R.id.subtitleId,
					R.id.subtitleId,
            };

            // create the adapter using the cursor pointing to the desired data
            //as well as the layout information
            dataAdapter = new AudioListCursorAdapter(
                    this, R.layout.audio_list_item_layout,
                    mCursor,
                    columns,
                    to,
                    0);

            // Assign adapter to ListView
            audioList.setAdapter(dataAdapter);


            // OnCLickListener For List Items
            audioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> listView, View view,
                                        int position, long id) {
                }
            });

        }
    }

    /**
     * Draws the category strip from the JSON cached under CATEGORY_LIST. When nothing is cached it
     * asks the server instead. StoreCategoryList saves the reply and calls back here, which takes
     * the cached branch.
     */
    public void DisplayCategory()
    {
        String categoryStr = prefs.getString("CATEGORY_LIST", null);

        if (categoryStr != null)
        {
            setListData(categoryStr);

            cAdapter = new CategoryAdapter( MimicMainActivity.this, R.layout.spinner_rows, CategoryValuesArr,getResources() );

            categoryList.setAdapter(cAdapter);
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parentView, View v, int position, long id)
                {
                    // Clears the strip to black and marks the tapped item yellow. The item's
                    // search_tag tag then selects the query: "New" shows the latest dialogs, "All"
                    // shows the full list, and any other value is run as a word search.
                    if (v != null) {
                        categoryList.setBackgroundColor(Color.BLACK);
                        v.setBackgroundColor(Color.YELLOW);

                        String query = (String) v.getTag(R.string.search_tag);
                        Cursor mCursor;
                        if (query.contentEquals("New"))
                        {
                            mCursor = mAudioListProvider.getLatestDialogs();
                            DisplayListView(mCursor);
                        }
                        else if (!query.contentEquals("All")) {
                            mCursor = mAudioListProvider.getWordMatches(query, null);
                            DisplayListView(mCursor);
                        }
                        else
                        {
                            mCursor = mAudioListProvider.getAudioListCursor();
                            DisplayListView(mCursor);
                        }

                    }
                }
            });
        }
        else
        {
            httpOperation.getCategoryList();
        }


    }

    /**
     * Copies a raw resource into the file in 1 KB chunks, closes both streams, then runs chmod
     * with the given mode. waitFor blocks until chmod has finished before returning.
     */
    public static void copyRawFile(Context ctx, int resid, File file, String mode) throws IOException, InterruptedException
    {
        final String abspath = file.getAbsolutePath();
        FileOutputStream stream = new FileOutputStream(file);
        OutputStream out = new BufferedOutputStream(stream);
        InputStream is = ctx.getResources().openRawResource(resid);

        byte[] buf = new byte[1024];
        int len;
        while((len = is.read(buf)) != -1){
            out.write(buf, 0, len);
        }
        out.close();
        is.close();

        Runtime.getRuntime().exec("chmod " + mode + " " + abspath).waitFor();
    }

    /**
     * The three choices map by index: 0 opens an audio picker for upload, 1 opens a video picker,
     * and 2 opens the upload screen directly. The dialog is dismissed after any tap, so only one
     * choice acts.
     */
    private void showUploadDialog ()
    {
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle("Select Audio Source");
    	String[] choiceArray = {"Audio/Music Files", "Extract Audio From Video","Record Audio"};

    	alert.setMultiChoiceItems(choiceArray,null,new DialogInterface.OnMultiChoiceClickListener(){
    	    public void onClick

    	       (DialogInterface dialog, int which, boolean isChecked)
    	    {
    	       	Log.v("MimicMainActivity", which + "th Item is clicked");

    	        if (which == 0)
    	        {
                    Intent intent = new Intent();
                    intent.setType("audio/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, SELECT_AUDIO_FOR_UPLOAD);
    	        }
    	        else if (which == 1)
    	        {
                    Intent intent = new Intent();
                    intent.setType("video/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, SELECT_VIDEO);
    	        }
    	        else if (which == 2)
    	        {
    	        	Intent intent = new Intent(MimicMainActivity.this,
                            AudioUploadActivity.class);

                    startActivity(intent);
    	        }

    	        dialog.dismiss();
    	    }
    	});

    	alert.show();
    }

    /**
     * Copies the file to a fixed name under external storage, /mimic/Audio/mimicAudio.<ext>, so
     * each new copy replaces the previous copy with the same extension. It returns null if the
     * folder cannot be created. If the path has no dot, lastIndexOf returns -1 and the whole path
     * becomes the extension.
     */
    public static String copyAudioFile(String inputPath) throws IOException, InterruptedException {

        // Takes the text after the last dot, e.g. "/sdcard/my.songs/song.mp3" gives "mp3".
        String extn = inputPath.substring(inputPath.lastIndexOf('.') + 1);
        Log.v("MimicMainActivity", "file extension = " + extn);

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/mimic/Audio");
        // Create the storage directory if it does not exist
        if ((mediaStorageDir.exists()) || (mediaStorageDir.mkdirs()))
    	{
            File mediaFile = new File(mediaStorageDir.getAbsolutePath() + File.separator + "mimicAudio." + extn);
            
            if (mediaFile.exists())
            {
            	mediaFile.delete();
            }
        	
        	final String outPath = mediaFile.getAbsolutePath();
        	
	        FileOutputStream stream = new FileOutputStream(mediaFile);
	        OutputStream out = new BufferedOutputStream(stream);
	        InputStream is = new FileInputStream(inputPath);
	
	        byte[] buf = new byte[1024];
	        int len;
	        while((len = is.read(buf)) != -1){
	            out.write(buf, 0, len);
	        }
	        out.close();
	        is.close();

	        Runtime.getRuntime().exec("chmod 777 " + outPath).waitFor();
	        return outPath;
    	}
    	else
    	{
    		Log.d("mimic", "failed to create directory");
    		return null;
    	}
    	
    }


    /**
     * Handles the end of the first-run load. On success it shows categories and the list. While
     * 600 or fewer rows are stored it asks for the page after the newest name; for example, 250
     * rows triggers another request and 601 does not. On failure it asks for a data connection.
     * The progress dialog is dismissed in both cases.
     */
    public void mimicInitDone(boolean bSuccess)
    {
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.setMessage("To Record Video, Click On Dialog Title.");

        if(bSuccess)
        {
            DisplayCategory();

            Cursor mCursor = mAudioListProvider.getAudioListCursor();
            DisplayListView(mCursor);
            if (mCursor.getCount() <= 600) {
                String lastAudioName = mAudioListProvider.getLatestAudioName();
                httpOperation.getNextAudioClips(lastAudioName);
            }
        }
        else
        {
            Toast.makeText(this,"Please connect to data network",Toast.LENGTH_LONG).show();
        }

        if(progressDialog != null && progressDialog.isShowing())
         progressDialog.dismiss();
    }

    /**
     * Blocks the screen with a progress dialog and saves bIsPlay and the tapped view for
     * AudioLoadingDone, then starts the download.
     */
    public void downloadAudioFile (String audioName,boolean bIsPlay, View vw)
    {

            progressDialog = new ProgressDialog(MimicMainActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");

            progressDialog.show();
            bPlay = bIsPlay;
            tmpView = vw;
            httpOperation.getFile(audioName);

    }
    /**
     * Dismisses the progress dialog, then branches on bPlay and on the tapped button's share_tag.
     * The file-share, SHARE and SELFIE branches return early. Only the playback branch and the
     * bPlay-false branch reach incrementAudioCount, so those two are the ones counted toward the
     * storage limit.
     */
    public void AudioLoadingDone(String audioName, String localPath,boolean bSuccess)
    {
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        if(bSuccess)
        {
        	if (bPlay)
        	{
        		final Button audioButton = (Button)tmpView;
        	  final String shareTag = (String)audioButton.getTag(R.string.share_tag);

                // In file-selection mode the calling app gets a content URI from the FileProvider
                // authority, not a file URI. The activity then finishes with the result set.
                if (bFileShare && shareTag.contentEquals("SHARE"))
                {
                    try {
                        File audioFile = new File(localPath);
                        Uri fileUri = FileProvider.getUriForFile(
                                MimicMainActivity.this,
                                "com.zaltavan.nakalappindia.fileprovider",
                                audioFile);

                        if (fileUri != null) {
                            // The read-permission grant lets the receiving app open the content
                            // URI. The MIME type is looked up from the resolver for that URI.
                            mResultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            mResultIntent.setDataAndType(fileUri, getContentResolver().getType(fileUri));
                            setResult(Activity.RESULT_OK, mResultIntent);

                            incrementDialogCounter();
                        } else {
                            mResultIntent.setDataAndType(null, "");
                            setResult(RESULT_CANCELED, mResultIntent);
                        }
                        finish();
                        return;
                    } catch(IllegalArgumentException e) {
                        Log.e("File Selector",
                                "The selected file can't be shared: " + localPath);
                        return;
                    }
                }
                else if (shareTag.contentEquals("SHARE"))
                {
                    // Stores the path under the audio_path key on the tapped view, its row, and
                    // two siblings chosen by fixed child index. These indices depend on the row
                    // layout's child order.
                    tmpView.setTag(R.string.audio_path, localPath);
                    //set the audio path to the audio list parent
                    ((ViewGroup)tmpView.getParent()).setTag(R.string.audio_path, localPath);
                    ((ViewGroup)tmpView.getParent()).getChildAt(0).setTag(R.string.audio_path, localPath);
                    ((ViewGroup)tmpView.getParent()).getChildAt(3).setTag(R.string.audio_path, localPath);

                    File audioFile = new File(localPath);
                    // Outside file-selection mode the send intent carries a plain file URI, with a
                    // generic audio type.
                    Uri uri = Uri.fromFile(audioFile);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sendIntent.setType("audio/*");
                    startActivity(Intent.createChooser(sendIntent, "Share dialog via"));

                    incrementDialogCounter();
                    return;
                }
        		else if (shareTag.contentEquals("SELFIE"))
        		{
        			// The SELFIE path tags children 0 and 4, where SHARE tags 0 and 3. The camera
        			// screen receives the local path as AUDIO_PATH.
        			tmpView.setTag(R.string.audio_path, localPath);
        			//set the audio path to the audio list parent
        			((ViewGroup)tmpView.getParent()).setTag(R.string.audio_path, localPath);
        			((ViewGroup)tmpView.getParent()).getChildAt(0).setTag(R.string.audio_path, localPath);
                    ((ViewGroup)tmpView.getParent()).getChildAt(4).setTag(R.string.audio_path, localPath);

        			Intent intent = new Intent(this,CameraActivity.class);
                    intent.putExtra("AUDIO_PATH", localPath);

        			startActivity(intent);
        			return;
        		}
        		else
        		{
        	        if (mediaPlayer != null && mediaPlayer.isPlaying())
        	        {
        	        	mediaPlayer.stop();
        	        	mediaPlayer.release();
        	        	mediaPlayer = null;
        	        }
        	        
        	        mediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(localPath)));
        	        // A downloaded file that can't be played gives a message, not a player.
        	        if (mediaPlayer == null)
        	        {
        	            Toast.makeText(this, "Could Not Play Audio!",Toast.LENGTH_LONG).show();
        	            return;
        	        }
        	     	 // When playback ends the player is released and the field cleared, and the
        	     	 // button returns to the Play icon and text. Before start, the button is
        	     	 // switched to Pause.
        	     	 mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        	     	        @Override
        	     	        public void onCompletion(MediaPlayer mp) {
        	     	            mp.release();
      					        mediaPlayer = null;
                                Drawable d = getResources().getDrawable(android.R.drawable.ic_media_play);
                                audioButton.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                                audioButton.setText("Play");
        	     	        }
        	     	    });
                        Drawable d = getResources().getDrawable(android.R.drawable.ic_media_pause);
                        audioButton.setCompoundDrawablesWithIntrinsicBounds( null, d, null, null);
                        audioButton.setText("Pause");
        	     	    mediaPlayer.start();
        				tmpView.setTag(R.string.audio_path, localPath);
        				//set the audio path to the audio list parent
        				((ViewGroup)tmpView.getParent()).setTag(R.string.audio_path, localPath);
        				((ViewGroup)tmpView.getParent()).getChildAt(3).setTag(R.string.audio_path, localPath);
        				((ViewGroup)tmpView.getParent()).getChildAt(4).setTag(R.string.audio_path, localPath);


        		}
				
			}
        	else
        	{
				// With bPlay false, tmpView is treated as the row itself, so its own children are
				// tagged rather than its parent's.
				tmpView.setTag(R.string.audio_path, localPath);
				//set the audio path to the audio list parent
				((ViewGroup)tmpView).getChildAt(0).setTag(R.string.audio_path, localPath);
				((ViewGroup)tmpView).getChildAt(3).setTag(R.string.audio_path, localPath);
				((ViewGroup)tmpView).getChildAt(4).setTag(R.string.audio_path, localPath);

				Intent intent = new Intent(this,CameraActivity.class);
                intent.putExtra("AUDIO_PATH", localPath);

		        startActivity(intent);
        	}
 
			// Counts one more locally stored file. This may trigger deletion of older files once
			// the limit is reached.
			incrementAudioCount();
        	
           }
          else
          {
                Toast.makeText(this, "Could Not Download Audio!",Toast.LENGTH_LONG).show();
          }

    }

    /**
     * Records the newest clip name and the current time, but only when the provider returns a
     * name. While 600 or fewer rows exist it requests the next page, so paging repeats through
     * this method until the count passes 600. Only then are the categories and list drawn.
     */
    public void GotNewAudioList()
    {
	   String lastAudioName = mAudioListProvider.getLatestAudioName();

	   long lastUpdateTime = System.currentTimeMillis();
	   if (lastAudioName != null)
	   {
		   editor.putString("LAST_AUDIO_NAME", lastAudioName);
		   editor.putLong("LAST_UPTATE_TIME", lastUpdateTime);
	       editor.commit();
       }

	   Cursor mCursor = mAudioListProvider.getAudioListCursor();
       if (mCursor.getCount() <= 600)
       {
		   mCursor.close();
		   httpOperation.getNextAudioClips(lastAudioName);
       }
       else
       {
           DisplayCategory();
        DisplayListView(mCursor);
       }
           
    }

    /**
     * Raises the stored count by one. At 210 or more it deletes each file listed by
     * getTenAudioFiles and clears that clip's stored path. The count drops only for rows whose
     * path was non-empty, so 210 with eight non-empty paths leaves 202.
     */
    private void incrementAudioCount ()
    {
    	int currentCount = prefs.getInt("AUDIO_FILES_COUNT", 0);
    	currentCount = currentCount + 1;
        Log.v("MimicMainActivity", "audio file count = " + currentCount);
        
        if (currentCount >= MAX_AUDIO_FILES_TO_STORE)
        {
            Cursor mCursor = mAudioListProvider.getTenAudioFiles();

            if (mCursor != null)
            {
	            for (int j= 0;j<mCursor.getCount();j++)
	            {
	            	String audioPath = mCursor.getString(mCursor.getColumnIndex("LOCAL_PATH"));
	            	String audioName = mCursor.getString(mCursor.getColumnIndex("NAME"));

                    if (audioPath != null && !audioPath.contentEquals("")) {

                        File delFile = new File(audioPath);
                        if (delFile != null && delFile.exists())
                            delFile.delete();

                        mAudioListProvider.updatePathForAudioClip(audioName, "");

                        currentCount = currentCount - 1;
                    }
                    // Advances on every row, including rows skipped for having an empty path, so
                    // the loop visits each row once.
                    mCursor.moveToNext();
                }
	            mCursor.close();

               Log.v("MimicMainActivity", "audio file count after 10 files deletion = " + currentCount);
            }
        }
        
        // Written after any deletions, so the stored count reflects the files removed above.
        editor.putInt("AUDIO_FILES_COUNT", currentCount);
        editor.commit();
    }

    public void resetAudioPath(String audioName)
    {
        // Writes the same empty-path marker that incrementAudioCount stores after deleting a
        // clip's file.
        mAudioListProvider.updatePathForAudioClip(audioName, "");
    }
    /**
     * Expects {"data":[...]} where each item has ImgPath, CatTitle, SearchStr and Priority. The
     * image name is the second segment of ImgPath split on "/": "cat/new.png" gives "new.png", and
     * "a/b/c.png" gives "b". An empty array keeps the old list. Any exception, such as a missing
     * key or a path without a slash, is printed and leaves only the items added before it.
     */
    public void setListData( String jsonStr) {

        try {
            JSONObject jObj         = new JSONObject(jsonStr);
            JSONArray docs        = jObj.getJSONArray( "data" );


            if(docs.length() == 0)
            {
                Log.v("Mimic", "No data found");
            }
            else
            {
                CategoryValuesArr.clear();
                for(int i=0; i < docs.length(); i++ )
                {
                    JSONObject child = docs.getJSONObject(i);

                    String imgPath = child.getString("ImgPath");
                    Log.d("Mimic", "category image path = " + imgPath);
                    String imgName = imgPath.split("\\/")[1];

                    String title = child.getString( "CatTitle" );

                    String search = child.getString( "SearchStr" );
                    Integer priority = child.getInt("Priority");

                    CategoryItem categoryItem = new CategoryItem(
                            title,
                            search,
                            imgName
                    );

                    CategoryValuesArr.add( categoryItem );
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the raw JSON before redrawing, so that DisplayCategory finds it and binds it instead
     * of asking the server again.
     */
    public void StoreCategoryList(String data)
    {
        editor.putString("CATEGORY_LIST", data);
        editor.commit();

        DisplayCategory();
    }

    /**
     * Each share is persisted immediately, so the count survives the activity finishing straight
     * after a file-selection result.
     */
    public void incrementDialogCounter() {

        dialogShareCount = dialogShareCount + 1;
        editor.putInt("DIALOG_SHARE_COUNT", dialogShareCount);
        editor.commit();
    }

    /**
     * The Timer calls this on its own background thread, so the work is posted to the UI thread
     * before touching views or starting requests. A gap above 12 hours (43,200,000 ms) triggers a
     * refresh; for example, 13 hours is 46,800,000 ms. This task does not write LAST_UPTATE_TIME.
     * GotNewAudioList does that once a newer name arrives.
     */
    class ReloadTimerTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    //if data reload time is across 12 hrs,
                    //get the new list
                    //but first set the dialog counter back to 0
                    long currentTime = System.currentTimeMillis();
                    long lastUpdateTime = prefs.getLong("LAST_UPTATE_TIME", 0);

                    long timeDiffInMillies = currentTime - lastUpdateTime;
                    long millisIn12Hours = 12*60*60*1000;

                    Log.v("MimicMainActivity", "lastUpdateTime,currentTime = " + lastUpdateTime + ", " + currentTime);
                    if (timeDiffInMillies > millisIn12Hours) {
                        // The share counter is cleared before new content is requested, so each
                        // twelve-hour period starts again from 0.
                        dialogShareCount = 0;
                        editor.putInt("DIALOG_SHARE_COUNT", dialogShareCount);
                        editor.commit();

                        Log.v("MimicMainActivity", "get the new audio list from server");

                        String lastAudioName = prefs.getString("LAST_AUDIO_NAME", "");

                        // Prefers the stored name. If none is stored it falls back to the
                        // provider's newest name and caches it for the next check.
                        if (lastAudioName.contentEquals("")) {
                        lastAudioName = mAudioListProvider.getLatestAudioName();
                            if (lastAudioName != null)
                            {
                                editor.putString("LAST_AUDIO_NAME", lastAudioName);
                                editor.commit();
                            }
                        }

                        Log.v("MimicMainActivity", "lastAudioName = " + lastAudioName);

                        // A null name, meaning nothing stored and nothing from the provider, skips
                        // both requests.
                        if (httpOperation != null && lastAudioName != null) {
							httpOperation.getNextAudioClips(lastAudioName);
                            httpOperation.getCategoryList();

                        }
                    }
                }});

        }

    }
}
