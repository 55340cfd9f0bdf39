package com.zaltavan.nakalappindia;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaltavan.nakalappindia.database.audioClipInfo;
import com.zaltavan.nakalappindia.database.audioClipInfoProvider;
import com.zaltavan.nakalappindia.database.videoInfo;
import com.zaltavan.nakalappindia.database.videoInfoProvider;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class acts as a asynchronous Http request/response dispatcher. It 
 * handles all the network transactions required for various operations. It
 * uses 
 *	i)  the loopj android-async-http library to perform the get and post requests.
 *	ii) JSON to format the data
 */
public class HttpOperation {
	private static final String LOG_TAG = "HttpOperation"; //Tag for debugging
	private static final String QUERY_URL = "http://clips-server.example/get_audioclip_list.php?Clip_name="; //The url to perform the audio clips query search operation
	private static final String CATEGORY_QUERY_URL = "http://clips-server.example/get_category.php"; //The url to perform the fetch category list operation
	private static final String THUMBNAIL_QUERY_URL = "http://clips-server.example/get_thumbnail.php?Clip_name="; //The url to perform the fetch thumnail list operation

	private static final String UPLOAD_FILE_URL = "http://clips-server.example/uploadAudioClip.php";	//URL used to upload audio clips to the server
	private static final String UPLOAD_VIDEO_URL = "http://clips-server.example/uploadVideoClip.php";	//URL used to upload video clips to the server
	public static final String FILE_URL = "http://clips-server.example/"; //URL is used to download a specified audio or video clip file
	private static AsyncHttpClient client = new AsyncHttpClient(); //The asynchronous JAVA Http client class object
	private Context context = null;	//The context passed to the class is used to get system services and to type cast the callback interface to perform callbacks 
	private String networkType = "2G";	//The network type to tell the server the network type

	/**
	 * This is the basic constructor to the the HttpOperation class that
	 * initializes the context class Object passed as the argument.
	 * The context object is used to get system services and perform callbacks
	 * 
	 * @param context Constructor builds the HttpOperation instance using a
	 * 				  specified context
	 */
	public HttpOperation(Context context){
		this.context = context;
	}

	
	/**
	 * This function is used to determine if the network 
	 * resource is available or not.
	 * 
	 * @return true - if network resources is available on the device
	 * 		   false - if network is not available
	 */
	public Boolean isNetworkAvailable() {
		boolean isConnected = true;

		final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetworkInfo != null) {
			if((activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI))
				networkType = "WIFI";
			else
				networkType = "2G";
		}

		isConnected= activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
		return isConnected;
	}

	/**
	 * This function is used to determine if the network
	 * capabilities available to access the clip server successfully using ping
	 *  
	 * @return true if ping is successful
	 */
	public Boolean isOnline() {
		Boolean ret = false;
	    int       exitValue;
	    Process   processResponse;

	    try {
	        //Network Test
	        //The -c 1 option tells ping to send a single ping
	    	processResponse = Runtime.getRuntime().exec("ping -c 1 www.clips-server.example");
	    	
	        exitValue = processResponse.waitFor();
	        ret = exitValue == 0;
	    }
	    catch(Exception e) {
	        e.printStackTrace();
	    }

		return ret;
	}	

	/**
	 * This function is used to validate the network response
	 * for failure. We perform sanity checks here.
	 * Used on response of server i.e. after on success response
	 * 
	 * @return true if server response success
	 */
	public boolean checkResponse(JSONObject jsonObject) {
		boolean ret = true;
		
		try {
			JSONArray docs = jsonObject.getJSONArray("data");
			if (docs.length() == 0) {
				Log.v(LOG_TAG , "No data found");
				ret = true;
			}
			
		
			if(docs.length() == 1) {
				JSONObject childJson = docs.getJSONObject(0);
				int Clip_id = childJson.getInt("Clip_id");
				if(Clip_id == -1) {
					Log.v(LOG_TAG, "Server response - no audio clip found");
					ret = false; 
				}				
			}
		} 
		catch (Exception e) {
			Log.v(LOG_TAG, "Server response error");
		}
		return ret;
	}
	
	/**
	 * This function is used to parse the json formatted and received from the server
	 * and save the same to the SQLite databse of the device
	 * 
	 * @param jsonObject Object of type JsonObject that has the audio clip list information
	 */
	private void addAudioClipsToDb(JSONObject jsonObject, String audioclipMasterPath) {
		try {
			JSONArray docs = jsonObject.getJSONArray("data");
			String lpath = audioclipMasterPath;

			if (docs.length() == 0) {
				Log.v(LOG_TAG , "No data found");
			}
			else {
				for (int i = 0; i < docs.length(); i++) {
					JSONObject childJson = docs.getJSONObject(i);
					String message = "";

					int Clip_id = childJson.getInt("Clip_id");
					String Table_id = childJson.getString("Table_id");
					String Server_id = childJson.getString("Server_id");
					String User_id = childJson.getString("User_id");
					String User_name = childJson.getString("User_name");
					String Clip_name = childJson.getString("Clip_name");
					String Clip_title = childJson.getString("Clip_title");
					String Clip_awaj = childJson.getString("Clip_awaj");
					String Clip_language = childJson.getString("Clip_language");
					String Clip_path = childJson.getString("Clip_path");
					String Clip_tags = childJson.getString("Clip_tags");
					int Clip_likes = childJson.getInt("Clip_likes");
					String Clip_created_at = childJson.getString("Clip_created_at");

					message += "Clip_id = " + Clip_id  
							+ " Table_id = " + Table_id 
							+ " Server_id = " + Server_id 
							+ " User_id = " + User_id 
							+ " User_name = " + User_name 
							+ " Clip_name = " + Clip_name 
							+ " Clip_title" + Clip_title 
							+ " Clip_awaj" + Clip_awaj 
							+ " Clip_language = " + Clip_language 
							+ " Clip_path" + Clip_path 
							+ " Clip_tags = " + Clip_tags 
							+ " Clip_likes" + Clip_likes 
							+ " Clip_created_at = " + Clip_created_at;

					Log.v(LOG_TAG, message);

					audioClipInfo msg = new audioClipInfo();
					if(lpath == null) {
						lpath = "";
					}

					msg.setAudioClipInfoServerParams(Clip_id, Table_id, Server_id,User_id,User_name, Clip_name, Clip_title, Clip_awaj, Clip_language, Clip_path,  Clip_tags, Clip_likes, Clip_created_at, lpath);
					Log.d(LOG_TAG, "audioclip data created");
					audioClipInfoProvider.getInstance(context).addAudioClip(msg);
	
					Log.d(LOG_TAG, "audio clip data added to db");
				}
			}
		}
		catch(Exception e) {
			Log.d(LOG_TAG,"Exception caught in addAudioClipsToDb" + e.getMessage());
		}			
	}

	/**
	 * This function is used to download an audioclip file from the server
	 * into byte stream and convert the byte stream into a file. The path of 
	 * the file result from this function is passed as an argument to the 
	 * callback.AudioLoadingDone() callback to notify the UI about the result
	 * of download.
	 * 
	 * @param audioClipName Name of the audio clip whose file is to be downloaed
	 *                      from the server
	 *                      
	 * Also the local path of this audio clip is updated in the database
	 */	
	public void getFile(final String audioClipName) {
	   	try{
	   			Log.v(LOG_TAG, "In getFile fn");

		    	if(!isNetworkAvailable()) {
					Log.d(LOG_TAG, "Network not available");

			    	((MimicMainActivity) context).AudioLoadingDone(audioClipName, null, false);
			    	return;
				}
		    	
		    	if(audioClipName == null) {
		    		Log.d(LOG_TAG, "Audio clip name passed as null");

			    	((MimicMainActivity) context).AudioLoadingDone(audioClipName, null, false);
		    		return;
		    	}
		    	
		    	audioClipInfo msg = audioClipInfoProvider.getInstance(context).getAudioClipByName(audioClipName);
		    	if(msg == null) {
		        	Log.d(LOG_TAG, "Audio clip does not exists in db for name = " + audioClipName);
		    		
			    	((MimicMainActivity) context).AudioLoadingDone(audioClipName, null, false);
				    return;
		    	}	    	
		    	else if((msg.getPath() == null) || msg.getPath().isEmpty()) {
		        	Log.d(LOG_TAG, "path invalid for clip = " + audioClipName);
		    		
		    		((MimicMainActivity) context).AudioLoadingDone(audioClipName, null, false);
				    return;
		    	}
		    		
	        	String urlString = msg.getPath();	    	
						
				client.get(FILE_URL + urlString, new FileAsyncHttpResponseHandler(context) {
				    @Override
				    public void onStart() {
				    	Log.d(LOG_TAG, "getFile onStart called");
				    }
				
				    @Override
				    public void onSuccess(int statusCode, Header[] headers, File response) {
				        // Handle a successful binary response
				    	try {
					    	Log.d(LOG_TAG, "getFile onSuccess called");
					    	
					    	utility.logHeaders(LOG_TAG, headers);
					    	utility.logStatusCode(LOG_TAG, statusCode);
					    	utility.logFile(response);
					    
					    	String localPath;
					    		
					        Log.d(LOG_TAG, "path = " + response.getPath());
					        Log.d(LOG_TAG, "cannonical path = " + response.getCanonicalPath());
					        Log.d(LOG_TAG, "parent = " + response.getParent());
					        Log.d(LOG_TAG, "name = " + response.getName());
							
					        File renamedFile = new File(response.getParent() + "/" + audioClipName + ".mp4");
						    response.renameTo(renamedFile);
						    
					    	localPath = renamedFile.getCanonicalPath();					    	
					    	
							renamedFile.setReadable(true, false);
					
					        if(audioClipInfoProvider.getInstance(context).updatePathForAudioClip(audioClipName, localPath) == false) {
					        	Log.d(LOG_TAG, "db update error");
					        	
					        	if(renamedFile.exists()) {
					        		renamedFile.delete();
					        	}
						    	((MimicMainActivity) context).AudioLoadingDone(audioClipName, null, false);
					        }	
						    else {
						    	((MimicMainActivity) context).AudioLoadingDone(audioClipName, localPath, true);			            
						    }
				    	}
				    	catch(Exception e) {
					    	Log.d(LOG_TAG, "Exception caught in getFile onSuncess");
					    	e.printStackTrace();
					    	
					    	if(response.exists()) {
					    		response.delete();
					    	}
					    	
				    		((MimicMainActivity)context).AudioLoadingDone(audioClipName, null, false);
				    	}
				    }
				    
				    @Override
				    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
				    	try {
					    	// Handle a failed binary response
					    	Log.d(LOG_TAG, "getFile onFailure called");
					
					    	utility.logHeaders(LOG_TAG, headers);
					    	utility.logStatusCode(LOG_TAG, statusCode);
					    	utility.logFile(response);
					    	
					    	if(response.exists()) {
					    		response.delete();
					    	}
					    	Log.d(LOG_TAG, "Network error download failed, try later");
					    } catch(Exception e) {
					    	if(response.exists()) {
					    		response.delete();
					    	}

					    	Log.d(LOG_TAG,"Exception caught in getFile onFailure");
					    }
						
						((MimicMainActivity)context).AudioLoadingDone(audioClipName, null, false);					
				    }
				});
		    
	   }catch(Exception e) {
        	Log.d(LOG_TAG, "Caught exception in getFile function");
			
	    	((MimicMainActivity)context).AudioLoadingDone(audioClipName, null, false);
	   }
		 
	}
	
	/**
	 * This function is used to search for audio clips from the server having the tags
	 * specified as searchString. Once the JSON format data for the audio clips information
	 * is received from the server, the data is parsed to get the instances of the audio clips
	 * and add them to the database of the local device.
	 * 
	 * After adding the audioclip info to db a callback is performed to notify the UI
	 * thread that loading is done from this network transaction.
	 * 
	 * @param searchString This is the search string used by the JSON client to send to the server as part of get message
	 * 
	 */
	public void getNextAudioClips(final String searchString){
		try{
			Log.v(LOG_TAG, "In getNextAudioClips");

			if(searchString == null) {
				Log.d(LOG_TAG, "String passes as null");
				return;
			}

			if(!isNetworkAvailable()) {
				Log.d(LOG_TAG, "Network not available");

				if(searchString.contentEquals("")) {
					((MimicMainActivity) context).mimicInitDone(false);
				}

				return;
			}
			
			String urlString = searchString;

			if(urlString.contentEquals("")) {
				urlString = networkType;
			}
			client.setTimeout(60000); // 60 Seconds
			client.get(QUERY_URL + urlString, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
					// Successfully got a JSON object
					try{	    	
						Log.d(LOG_TAG, "onSuccess called");

						utility.logHeaders(LOG_TAG, headers);
						utility.logStatusCode(LOG_TAG, statusCode);

						String data = jsonObject.toString();

						Log.d(LOG_TAG, "received datat = " + data);

						if(checkResponse(jsonObject) == false) {
							if(searchString.contentEquals("")) {
								((MimicMainActivity) context).mimicInitDone(false);	
							}

							return;
						} 

						addAudioClipsToDb(jsonObject, null);

						if(searchString.contentEquals(""))
							((MimicMainActivity) context).mimicInitDone(true);	
						else {
							((MimicMainActivity) context).GotNewAudioList();
						}
					}				   
					catch (Exception e) {
						Log.d(LOG_TAG, "Caught exception in get on success function");

						if(searchString.contentEquals("")) {
							((MimicMainActivity) context).mimicInitDone(false);
						}
						
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
					// Failure in transmission or failure in response
					try{
						Log.d(LOG_TAG, "onFailure called");
						if(searchString.contentEquals("")) {
							((MimicMainActivity) context).mimicInitDone(false);
						}
						
					} catch(Exception e) {
						Log.v(LOG_TAG, "Caught exception in JsonHttpResponseHandler onFailure");
					}
				}
			});


		}catch(Exception e) {
			Log.d(LOG_TAG, "Caught exception in get function");

			if(searchString.contentEquals("")) {
				((MimicMainActivity) context).mimicInitDone(false);
			}
			
		}
		
	}
	
	/**
	 * Function used to upload the Audio file and server parameter to the server
	 * 
	 * @param user_id           User Id of the user uploading the clip
	 * @param awaj              Word for which an audioclip is uploaded
	 * @param description       Short description about the uploaded word for which audio clip is created
	 * @param tags              Tags for which the audio clip can be found by users
	 * @param path              path where the audioclip data gets stored
	 * 
	 * After successful server call, the UI is updated
	 */
	public void uploadAudioClip(String user_id, String awaj, String description, String tags, String language, final String path) {
	   	try {
			Log.v(LOG_TAG, "In uploadAudioClip fn for uploading file");
			
			Log.v(LOG_TAG, "In uploadAudioClip");

			if(!isNetworkAvailable()) {
				Log.d(LOG_TAG, "Network not available");

				Toast.makeText(context, "No data network connection found.", Toast.LENGTH_LONG).show();
			}
			else {
				final ProgressDialog progressDialog = new ProgressDialog(context);
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage("Uploading Audio to NakalApp,Please Wait...");
				progressDialog.show();
				
				RequestParams params = new RequestParams();
					
				params.put("user_id", user_id);
				params.put("awaj", awaj);
				params.put("description", description);
				params.put("language", language);
				params.put("tags", tags);
				
				File file = new File(path);
				
				params.put("clip_data", file, "application/octet-stream");

				client.post(UPLOAD_FILE_URL, params, new JsonHttpResponseHandler() {
					   @Override
					    public void onSuccess(int code, Header[] headers, JSONObject jsonObject) {
					        // Called after a successful register response is received
							try {
								Log.v(LOG_TAG, "onSuccess called");

						    	utility.logHeaders(LOG_TAG, headers);
						    	utility.logStatusCode(LOG_TAG, code);

								String data = jsonObject.toString();
								
								Log.d(LOG_TAG, "received data = " + data);

								if(checkResponse(jsonObject) == false) {
								    progressDialog.dismiss();
								    Toast.makeText(context, "Audio Upload Failed.", Toast.LENGTH_LONG).show();
									return;
								}
								
								addAudioClipsToDb(jsonObject, path);

								progressDialog.dismiss();
								Toast.makeText(context, "Audio Successfully Uploaded To NakalApp.", Toast.LENGTH_LONG).show();
								    
							} catch (Exception e) {
								Log.v(LOG_TAG, "Caught exception in get uploadAudioClip on success function");
								e.printStackTrace();
								progressDialog.dismiss();
								Toast.makeText(context, "Audio Upload Failed.", Toast.LENGTH_LONG).show();
							}
					    }

						@Override
						public void onFailure(int code, Header[] headers, Throwable thrown, JSONObject error) {
							try {
								Log.v(LOG_TAG, "onFailure called");
							    progressDialog.dismiss();
							    Toast.makeText(context, "Audio Upload Failed.", Toast.LENGTH_LONG).show();
							    
							} catch(Exception e) {
								Log.v(LOG_TAG,"Caught exception in uploadAudioClip JsonHttpResponseHandler onFailure");
							}
						}
					});	
			}
		} catch(Exception e) {
		    Log.v(LOG_TAG,"Caught exception in uploadAudioClip" + e.getMessage());
			Toast.makeText(context, "Audio Upload Failed.", Toast.LENGTH_LONG).show();
		}
	}	
	
	/**
	 * Function used to upload the video thumbnail file and video file to the server
	 * user_id is passed in the parameteres
	 * 
	 * @param userName         Name of the user uploading the clip
	 * @param videoPath        Path of the video clip
	 * @param thumbnailPath    Path of the thumbnail image 
	 * 
	 * After successful server call, the UI is updated
	 */
	public void uploadVideoClip(String user_id, String userName, final String videoPath, final String thumbnailPath) {
	   	try {
			Log.v(LOG_TAG, "In uploadVideoClip fn for uploading video file");
			
			Log.v(LOG_TAG, "In uploadVideoClip");

			if(!isNetworkAvailable()) {
				Log.d(LOG_TAG, "Network not available");

				Toast.makeText(context, "No data network connection found.", Toast.LENGTH_LONG).show();
			}
			else {
				final ProgressDialog progressDialog = new ProgressDialog(context);
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage("Uploading Video to NakalApp,Please Wait...");
				progressDialog.show();
				
				RequestParams params = new RequestParams();
					
				params.put("userId", user_id);
				params.put("userName", userName);
				
				File videoFile = new File(videoPath);
				File thumbnailFile = new File(thumbnailPath);
				
				params.put("videoData", videoFile, "application/octet-stream");
				params.put("thumbnailData", thumbnailFile, "application/octet-stream");

				client.post(UPLOAD_VIDEO_URL, params, new JsonHttpResponseHandler() {
					   @Override
					    public void onSuccess(int code, Header[] headers, JSONObject jsonObject) {
					        // Called after a successful register response is received
							try {
								Log.v(LOG_TAG, "onSuccess called");

						    	utility.logHeaders(LOG_TAG, headers);
						    	utility.logStatusCode(LOG_TAG, code);

								String data = jsonObject.toString();
								
								Log.d(LOG_TAG, "received data = " + data);

								if(checkResponse(jsonObject) == false) {
								    progressDialog.dismiss();
								    Toast.makeText(context, "Video Upload Failed.", Toast.LENGTH_LONG).show();
									return;
								}

								progressDialog.dismiss();
								Toast.makeText(context, "Video Successfully Uploaded To NakalApp.", Toast.LENGTH_LONG).show();
								    
							} catch (Exception e) {
								Log.v(LOG_TAG, "Caught exception in uploadVideoClip on success function");
								e.printStackTrace();
								progressDialog.dismiss();
								Toast.makeText(context, "Video Upload Failed.", Toast.LENGTH_LONG).show();
							}
					    }

						@Override
						public void onFailure(int code, Header[] headers, Throwable thrown, JSONObject error) {
							try {
								Log.v(LOG_TAG, "onFailure called");
							    progressDialog.dismiss();
							    Toast.makeText(context, "Video Upload Failed.", Toast.LENGTH_LONG).show();
							    
							} catch(Exception e) {
								Log.v(LOG_TAG,"Caught exception in uploadVideoClip JsonHttpResponseHandler onFailure");
							}
						}
					});	
			}
		} catch(Exception e) {
		    Log.v(LOG_TAG,"Caught exception in uploadVideoClip" + e.getMessage());
			Toast.makeText(context, "Video Upload Failed.", Toast.LENGTH_LONG).show();
		}
	}	

	/**
	 * This function is used to search for video clips from the server having the tags
	 * specified as searchString. Once the JSON format data for the video clips information
	 * is received from the server, the data is parsed to get the instances of the video clips
	 * and add them to the database of the local device.
	 * 
	 * After adding the video clip info to db a callback is performed to notify the UI
	 * thread that loading is done from this network transaction.
	 * 
	 * @param searchString This is the search string used by the JSON client to send to the server as part of get message
	 * 
	 */
	public void getNextVideoClips(final String searchString){
		try{
			Log.v(LOG_TAG, "In getNextVideoClips");

			if(searchString == null) {
				Log.d(LOG_TAG, "String passes as null");
				return;
			}

			if(!isNetworkAvailable()) {
				Log.d(LOG_TAG, "Network not available");

				if(searchString.contentEquals("")) {
					((VideoGridActivity) context).InitDone(false);
				}

				return;
			}
			
			String urlString = searchString;

			client.get(THUMBNAIL_QUERY_URL + urlString, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
					// Successfully got a JSON object
					try{	    	
						Log.d(LOG_TAG, "onSuccess called");

						utility.logHeaders(LOG_TAG, headers);
						utility.logStatusCode(LOG_TAG, statusCode);

						String data = jsonObject.toString();

						Log.d(LOG_TAG, "received datat = " + data);

						if(checkResponse(jsonObject) == false) {
							if(searchString.contentEquals("")) {
								((VideoGridActivity) context).InitDone(false);	
							}

							return;
						} 

						addVideoClipsToDb(jsonObject, null);

						if(searchString.contentEquals(""))
							((VideoGridActivity) context).InitDone(true);	
						else {
							((VideoGridActivity) context).GotNewVideoList();
						}
					}				   
					catch (Exception e) {
						Log.d(LOG_TAG, "Caught exception in get on success function");

						if(searchString.contentEquals("")) {
							((VideoGridActivity) context).InitDone(false);
						}
						
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
					// Failure in transmission or failure in response
					try{
						Log.d(LOG_TAG, "onFailure called");
						if(searchString.contentEquals("")) {
							((VideoGridActivity) context).InitDone(false);
						}
						
					} catch(Exception e) {
						Log.v(LOG_TAG, "Caught exception in JsonHttpResponseHandler onFailure");
					}
				}
			});


		}catch(Exception e) {
			Log.d(LOG_TAG, "Caught exception in get function");

			if(searchString.contentEquals("")) {
				((VideoGridActivity) context).InitDone(false);
			}
			
		}
		
	}

	/**
	 * This function is used to parse the json formatted and received from the server
	 * and save the same to the SQLite databse of the device
	 * 
	 * @param jsonObject Object of type JsonObject that has the video clip list information
	 */
	private void addVideoClipsToDb(JSONObject jsonObject, String audioclipMasterPath) {
		try {
			JSONArray docs = jsonObject.getJSONArray("data");
			if (docs.length() == 0) {
				Log.v(LOG_TAG , "No data found");
			}
			else {
				for (int i = 0; i < docs.length(); i++) {
					videoInfo msg = new videoInfo();

					JSONObject childJson = docs.getJSONObject(i);

					msg.serverDbId = childJson.getInt("Clip_id");
					msg.userId = childJson.getString("User_id");
					msg.userName = childJson.getString("User_name");
					msg.thumbnailPath = childJson.getString("Thumbnail_path");
					msg.videoPath = childJson.getString("Video_path");

					Log.d(LOG_TAG, "video clip data created");
					videoInfoProvider.getInstance(context).addVideoClip(msg);
	
					Log.d(LOG_TAG, "video clip data added to db");
				}
			}
		}
		catch(Exception e) {
			Log.d(LOG_TAG,"Exception caught in addVideoClipsToDb" + e.getMessage());
		}			
	}

	/**
	 * This function is used to download a video clip file from the server
	 * into a file. The path of the file result from this function is passed
	 * as an argument to the VideoLoadingDone() callback to notify the UI
	 * about the result of download.
	 * 
	 * @param videoClipName Name of the video clip whose file is to be downloaed from the server
	 * @param serverDbId    server db id used to store the file on local storage                     
	 */	
	public void getVideoFile(final String videoClipName, final int serverDbId) {
	   	try{
	   			Log.v(LOG_TAG, "In getFile fn");

		    	if(!isNetworkAvailable()) {
					Log.d(LOG_TAG, "Network not available");

		    		((VideoGridActivity)context).VideoLoadingDone(null);
			    	return;
				}
		    	
	        	String urlString = videoClipName;	    	
						
				client.get(FILE_URL + urlString, new FileAsyncHttpResponseHandler(context) {
				    @Override
				    public void onStart() {
				    	Log.d(LOG_TAG, "getFile onStart called");
				    }
				
				    @Override
				    public void onSuccess(int statusCode, Header[] headers, File response) {
				        // Handle a successful binary response
				    	try {
					    	Log.d(LOG_TAG, "getFile onSuccess called");
					    	
					    	utility.logHeaders(LOG_TAG, headers);
					    	utility.logStatusCode(LOG_TAG, statusCode);
					    	utility.logFile(response);
					    
					    	String localPath;
					    		
					        Log.d(LOG_TAG, "path = " + response.getPath());
					        Log.d(LOG_TAG, "cannonical path = " + response.getCanonicalPath());
					        Log.d(LOG_TAG, "parent = " + response.getParent());
					        Log.d(LOG_TAG, "name = " + response.getName());
							
					        File renamedFile = new File(response.getParent() + "/video_" + serverDbId + ".mp4");
						    response.renameTo(renamedFile);
						    
					    	localPath = renamedFile.getAbsolutePath();					    	
							
					    	Log.d(LOG_TAG, "renamed file name = " + localPath);
					    		
					    	((VideoGridActivity)context).VideoLoadingDone(localPath);			            
				    	}
				    	catch(Exception e) {
					    	Log.d(LOG_TAG, "Exception caught in getFile onSuccess");
					    	
				    		((VideoGridActivity)context).VideoLoadingDone(null);
				    	}
				    }
				    
				    @Override
				    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
				    	try {
					    	// Handle a failed binary response
					    	Log.d(LOG_TAG, "getFile onFailure called");
					
					    	utility.logHeaders(LOG_TAG, headers);
					    	utility.logStatusCode(LOG_TAG, statusCode);
					    	utility.logFile(response);
					    	
					    	if(response.exists()) {
					    		response.delete();
					    	}
					    	Log.d(LOG_TAG, "Network error download failed, try later");
					    } catch(Exception e) {
					    	if(response.exists()) {
					    		response.delete();
					    	}
					    	Log.d(LOG_TAG,"Exception caught in getFile onFailure");
					    }
						
						((VideoGridActivity)context).VideoLoadingDone(null);					
				    }
				});
		    
	   }catch(Exception e) {
        	Log.d(LOG_TAG, "Caught exception in getFile function");
			
    		((VideoGridActivity)context).VideoLoadingDone(null);
	   }
		 
	}

	public void getCategoryList(){
		try{
			Log.v(LOG_TAG, "In getCategoryList");

		    if(!isNetworkAvailable()) {
		    	Log.d(LOG_TAG, "Network not available");

		    	return;
		    }
		    
			client.get(CATEGORY_QUERY_URL, new JsonHttpResponseHandler() {
		        @Override
		        public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
		            // Successfully got a JSON object
		        	try{	    	
			        	Log.d(LOG_TAG, "onSuccess called");
			
			        	utility.logHeaders(LOG_TAG, headers);
			        	utility.logStatusCode(LOG_TAG, statusCode);

				        String data = jsonObject.toString();
				        
			        	Log.d(LOG_TAG, "received datat = " + data);

				        if(checkResponse(jsonObject) == false) {
				        	return;
				        } 

		        		((MimicMainActivity) context).StoreCategoryList(data);	        			        			        		
		            } 				   
		            catch (Exception e) {
			        	Log.d(LOG_TAG, "Caught exception in get on success function");
		            }
		        }

		        @Override
		        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
		            // Failure in transmission or failure in response
		        	Log.d(LOG_TAG, "onFailure called");
		        }
		    });


	   }catch(Exception e) {
        	Log.d(LOG_TAG, "Caught exception in get function");
	   }
		
	}
	

}
