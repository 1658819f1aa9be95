/*
 * Connects the game's activity to the Facebook SDK session and keeps the signed-in user's details
 * and a name-sorted friend list. Static facebook* entry points reach the single instance stored in
 * sController by onCreate, which must run first. Those that start work post it onto the UI thread.
 * An opened session triggers requestMyUserInfo, which chains into the friends request. Callers
 * poll mState until it is back to vFBSTATE_None, then read mResult and the cached fields. The same
 * friend list object is cleared and refilled in place, so adapters built on it see each refresh.
 */
package com.velteno.fastfood;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FacebookController 
{
	/**
	 * Outcome of the last request chain; each request sets it to Failed up front, and it becomes
	 * Succeeded when the friend list arrives or facebookCancelRequests is called.
	 */
	public enum FBResult
	{
		vFBRESULT_None,
		vFBRESULT_Succeeded,
		vFBRESULT_Failed
	}
	
	/**
	 * Which request chain is running; vFBSTATE_None means idle, which is what facebookInProgress
	 * tests.
	 */
	public enum FBState
	{
		vFBSTATE_None,
		vFBSTATE_Login,
		vFBSTATE_Logout,
		vFBSTATE_GetUserInfo,
		vFBSTATE_GetUserFriends,
		vFBSTATE_GetUserFriendsAppUsers,
	}
	
	
	public FacebookController()
	{
	}
	
    /**
     * Needs sActivity to be set beforehand, because both the lifecycle helper and the list view
     * lookup use it; it registers this instance as sController for the static entry points.
     */
    public void onCreate(Context context, Bundle savedInstanceState) 
    {
    	sController = this;
    	mContext = context;
    	
    	// Created once here and only cleared and refilled afterwards, so adapters and lookups keep
    	// sharing this one list.
    	mFriendsWithApp = new ArrayList<Friend>();
    	mSelectedFriend = new Friend();
    	
        // Session status changes reach onSessionStateChange through callback.
        uiHelper = new UiLifecycleHelper(sActivity, callback);
        uiHelper.onCreate(savedInstanceState);
        
        mFriendsListView = (ListView) sActivity.findViewById(R.id.friends_list);
        // Hidden until CreateInviteFriendsMenu or CreatePlayFriendsMenu shows it.
        mFriendsListView.setVisibility(View.GONE);
        
        // In the play menu, every tapped row becomes the selected friend.
        mPlayFriendsClickListener = new AdapterView.OnItemClickListener() 
        {
	        public void onItemClick(AdapterView<?> parent, final View view,int position, long id) 
	        {
	        	Friend obj_friend = (Friend) mFriendsListView.getItemAtPosition(position);

	        	playFriend(obj_friend);
	        }
        };

        // In the invite menu, friends flagged as having the app are selected for play and the
        // others get an invite dialog.
        mInviteFriendsClickListener = new AdapterView.OnItemClickListener() 
        {
	        public void onItemClick(AdapterView<?> parent, final View view,int position, long id) 
	        {
	        	Friend obj_friend = (Friend) mFriendsListView.getItemAtPosition(position);

	        	if (obj_friend.mHasApp == true)
	        	{
	        		playFriend(obj_friend);
	        	}
	        	else
	        	{
	        		inviteFriend(obj_friend);
	        	}
	        }
        };
    }
    
    
    static FacebookController sController;
    static BlitzActivity sActivity;
	private Context mContext;

    ListView mFriendsListView;
    AdapterView.OnItemClickListener mPlayFriendsClickListener;
    AdapterView.OnItemClickListener mInviteFriendsClickListener;
    
    /**
     * Sorted by display name; compareTo needs non-null names on both sides.
     */
    class Friend implements Comparable<Friend>
    {
    	String mUserRealName;
    	String mUserId;
    	/**
    	 * BlitzJNILib.getCRC of mUserId, kept so getFriend can match either form of id.
    	 */
    	String mHashedUserId;
    	String mUserImage;
    	boolean mHasApp = false;

    	public int compareTo(Friend another_friend)
    	{
    		return mUserRealName.compareTo(another_friend.mUserRealName);
    	}
    }
    
    /**
     * mState and mResult are written by the request callbacks and read by the static polling
     * methods.
     */
    FBResult mResult;
    FBState mState;
    private SharedPreferences mPrefs;

    String mUserId;
    String mUserName;
    String mUserRealName;
    String mUserImage;
    String mHashedUserId;
    String mEmail;
    
    /**
     * One object reused for the whole run; playFriend copies fields into it instead of replacing
     * it.
     */
    Friend mSelectedFriend;
    
    ArrayList<Friend> mFriendsWithApp;
    
    public void onResume() 
    {
        uiHelper.onResume();
    }
 
    public void onPause() 
    {
        uiHelper.onPause();
    }
 
    public void onDestroy()
    {
        uiHelper.onDestroy();
    }
 
    public void onSaveInstanceState(Bundle outState) 
    {
        uiHelper.onSaveInstanceState(outState);
    }
 
    /**
     * dialogCallback is passed so results of share dialogs are logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
    }
    
    /**
     * A session that is neither open nor closed is opened for reading with public_profile and
     * email permissions; in any other state openActiveSession is used with login UI allowed.
     * Either way, callback handles the result.
     */
    public void Login()
	{
    	Session session = Session.getActiveSession();
        if(!session.isOpened() && !session.isClosed())
        {
            session.openForRead(new Session.OpenRequest(sActivity).setPermissions(Arrays.asList("public_profile", "email")).setCallback(callback));     
        }
        else
        {
            Session.openActiveSession(sActivity, true, callback);
        }
	}
    
    /**
     * Clears the session token only; the cached user fields and friend list keep their last
     * values.
     */
    public void Logout()
	{
		Session.getActiveSession().closeAndClearTokenInformation();
	}

    
    /**
     * Login runs later on the thread of mOrderUpView, not on the caller's thread.
     */
    public static void facebookLogin()
    {
    	sActivity.mOrderUpView.post(new Runnable() 
    	{
			@Override
			public void run() 
			{
				sController.Login();
			}
		});
    }

    
    public static void facebookLogout()
    {
    	sActivity.mOrderUpView.post(new Runnable() 
    	{
			@Override
			public void run() 
			{
				sController.Logout();
			}
		});
    }
    
    
    public static void facebookRequestUserInfo()
    {
    	// Set before posting so that a poll right after this call already reports a request in
    	// progress.
    	sController.mState = FBState.vFBSTATE_GetUserInfo;
    	sController.mResult = FBResult.vFBRESULT_Failed;
    	
    	Log.d("Facebook", "facebookRequestUserInfo");
		sActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				sController.requestMyUserInfo();
			}
		});
    }

    
    public static void facebookRequestUserFriends()
    {
    	Log.d("Facebook", "facebookRequestUserFriends");
    	sController.mState = FBState.vFBSTATE_GetUserFriends;
    	sController.mResult = FBResult.vFBRESULT_Failed;
    	sActivity.runOnUiThread(new Runnable() 
    	{
			public void run() 
			{
				sController.requestUserFriends();
			}
		});
    }
    
    
    /**
     * The user getters return what the last successful requestMyUserInfo cached, and null before
     * any such request has completed.
     */
    public static String facebookGetUserId()
    {
    	Log.d("Facebook", "facebookGetUserId");
    	return sController.mUserId;
    }

    
    public static String facebookGetUserName()
    {
    	Log.d("Facebook", "facebookGetUserName");
    	return sController.mUserRealName;
    }

    
    public static String facebookGetUserEmail()
    {
    	Log.d("Facebook", "facebookGetUserEmail");
    	return sController.mEmail;
    }

    public static String facebookGetUserImage()
    {
    	Log.d("Facebook", "facebookGetUserImage");
    	return sController.mUserImage;
    }

    
    /**
     * True whenever mState is anything other than vFBSTATE_None.
     */
    public static boolean facebookInProgress()
    {
    	boolean in_progress;
    	
    	in_progress = true;
    	if (sController.mState == FBState.vFBSTATE_None)
    	{
        	in_progress = false;
    	}

    	return in_progress;
    }

    
    public static boolean facebookLastResultSucceeded()
    {
    	Log.d("Facebook", "facebookLastResultSucceeded");
    	return sController.mResult == FBResult.vFBRESULT_Succeeded;
    }

    
    public static boolean facebookIsSessionValid()
    {
	    return Session.getActiveSession().isOpened();
    }

    
  	public static String facebookGetPlayFriendID()
	{
  		Log.d("Facebook", "facebookGetPlayFriendID");
		return sController.mSelectedFriend.mUserId;
	}
  	
    
    /**
     * Returns an empty string when neither the plain nor the hashed id matches a friend.
     */
    public static String facebookGetFriendName(String the_id)
	{
  		Log.d("Facebook", "facebookGetFriendName");
  		Friend obj_friend = sController.getFriend(the_id);
  		
  		if (obj_friend != null)
  		{
  			return obj_friend.mUserRealName;
  		}
  		else
  		{
  			return "";
  		}
	}
    
    
    /**
     * Returns the id of the first exact, case-sensitive name match, or an empty string.
     */
    public static String facebookGetFriendWithName(String the_name)
	{
  		Log.d("Facebook", "facebookGetFriendWithName");
  		Friend obj_friend = sController.getFriendByName(the_name);
  		
  		if (obj_friend != null)
  		{
  			return obj_friend.mUserId;
  		}
  		else
  		{
  			return "";
  		}
	}
  	
    
    /**
     * Unknown ids count as not using the app.
     */
    public static boolean facebookIsFriendAppUser(String the_id)
    {
    	boolean is_user;
  		Friend obj_friend = sController.getFriend(the_id);
  		
  		if (obj_friend != null)
  		{
  	    	is_user = obj_friend.mHasApp;  			
  		}
  		else
  		{
  			is_user = false;
  		}

    	return is_user;
    }
    
    /**
     * the_id may be the plain or the hashed id. The URL always uses the plain id. An unknown id
     * returns an empty string.
     */
    public static String facebookGetFriendImage(String the_id)
    {
  		Log.d("Facebook", "facebookGetFriendImage");
  		Friend obj_friend = sController.getFriend(the_id);
  		if (obj_friend == null)
  		{
  			return "";
  		}
    	return "https://graph.facebook.com/" + obj_friend.mUserId + "/picture";
    }

    
    /**
     * Only marks the controller idle and succeeded; callbacks still pending can overwrite both
     * fields when they complete.
     */
    public static void facebookCancelRequests()
    {
    	Log.d("Facebook", "facebookCancelRequests");
    	sController.mResult = FBResult.vFBRESULT_Succeeded;
    	sController.mState = FBState.vFBSTATE_None;
    }

    
    public static void facebookPostToWall(String the_name, String the_picture_link)
    {
    	sController.postToWall(the_name, the_picture_link);
    }

    
    public static void facebookInviteFriend(String the_id)
    {
    	Friend friend = sController.getFriend(the_id);
    	if (friend != null)
    	{
    		sController.inviteFriend(friend);
    	}
    }

    
    public static int facebookGetNumFriends()
    {
    	return sController.mFriendsWithApp.size();
    }
    
    
    public static int facebookGetNumAppFriends()
    {
    	return sController.mFriendsWithApp.size();
    }
    
    
    /**
     * the_index must lie in 0 to size minus one, or ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    public static String facebookGetAppFriendId(int the_index)
    {
    	return sController.mFriendsWithApp.get(the_index).mUserId;
    }
    
    
	/**
	 * Queries the current user with the fields id, name, picture and email. On success it caches
	 * them and continues with requestUserFriends, so mState stays busy until the friend list
	 * arrives. A null user ends the chain as Failed.
	 */
	public void requestMyUserInfo()
	{
    	mState = FBState.vFBSTATE_GetUserInfo;
    	mResult = FBResult.vFBRESULT_Failed;

		final String REQUEST_FIELDS = TextUtils.join(",", new String[] {
							          "id",
							          "name",
							          "picture",
							          "email",
							          }); 

	    Request request = Request.newMeRequest(Session.getActiveSession(),
	    	new Request.GraphUserCallback() 
	    	{
		        @Override
		        public void onCompleted(GraphUser user, Response response) 
		        {
		        	if (user != null)
		        	{
		        		mUserRealName = user.getName();
		        		mUserName = user.getName();
				        
				        // The email property can be absent, for example when that permission was
				        // not granted, and then mEmail is null.
				        mEmail = (String)user.getProperty("email");
				        mUserId = user.getId();
				        mHashedUserId = BlitzJNILib.getCRC(mUserId);
				        // The image URL is built from the id, not taken from the returned picture
				        // field.
				        mUserImage = "https://graph.facebook.com/" + mUserId + "/picture";
				        
				        requestUserFriends();
		        	}
		        	else
		        	{
		            	mState = FBState.vFBSTATE_None;
		            	mResult = FBResult.vFBRESULT_Failed;		        		
		        	}
		        }
		    });
	    
	    Bundle parameters = new Bundle();
	    parameters.putString("fields", REQUEST_FIELDS);
	    request.setParameters(parameters);

	    // Returns at once; onCompleted runs when the response arrives.
	    request.executeAsync(); 
	}
	
	
	public void requestUserFriends()
	{
		requestUserFriendsAppUsers();
	}
	

	/**
	 * Empties the shared list and refreshes any attached adapter before the request, so an open
	 * menu shows nothing while loading. Each returned user becomes a Friend flagged mHasApp, and
	 * the list is then sorted and shown. A null list leaves it empty and marks the chain Failed.
	 */
	public void requestUserFriendsAppUsers()
	{
    	mState = FBState.vFBSTATE_GetUserFriendsAppUsers;
    	mResult = FBResult.vFBRESULT_Failed;

    	mFriendsWithApp.clear();
    	// The adapter only exists once one of the menus has been created.
    	if (mFriendsListView.getAdapter() != null)
    	{
    		((BaseAdapter) mFriendsListView.getAdapter()).notifyDataSetChanged();
    	}
		final String REQUEST_FIELDS = TextUtils.join(",", new String[] {
							          "id",
							          "name",
							          "picture",
							          "email",
							          }); 

	    Request request = Request.newMyFriendsRequest(Session.getActiveSession(),
	    	new Request.GraphUserListCallback() 
	    	{
		        @Override
		        public void onCompleted(List<GraphUser> users, Response response) 
		        {
		        	if (users != null)
		        	{
		        		for(int i = 0; i < users.size(); i++ ) 
		        		{
		        			GraphUser user = users.get(i);
		        			Friend new_friend = new Friend();
		        			
		        			new_friend.mUserRealName = user.getName();
		        			new_friend.mUserId = user.getId();
		        			new_friend.mHashedUserId = BlitzJNILib.getCRC(new_friend.mUserId);
		        			new_friend.mHasApp = true;
		        			new_friend.mUserImage = "https://graph.facebook.com/" + user.getId() + "/picture";
				        
		        			mFriendsWithApp.add(new_friend);
		                }
		        		// Uses Friend.compareTo, so for example "Ann" comes before "Bob".
		        		Collections.sort(mFriendsWithApp);
		        		if (mFriendsListView.getAdapter() != null)
		        		{
		        			((BaseAdapter) mFriendsListView.getAdapter()).notifyDataSetChanged();
		        		}
		        	         
		        		mResult = FBResult.vFBRESULT_Succeeded;
		        		mState = FBState.vFBSTATE_None;
		        	}
		        	else
		        	{
		        		mResult = FBResult.vFBRESULT_Failed;
		        		mState = FBState.vFBSTATE_None;
		        	}
		        }
		    });
	    
	    Bundle parameters = new Bundle();
	    parameters.putString("fields", REQUEST_FIELDS);
	    request.setParameters(parameters);

	    request.executeAsync(); 	
	}

    
    /**
     * Builds a fresh adapter over the shared list in invite mode (play_mode false) and routes taps
     * to the invite listener.
     */
    void CreateInviteFriendsMenu()
    {
    	mFriendsListView.setVisibility(View.VISIBLE);

        FriendListBaseAdapter listAdapter = new FriendListBaseAdapter(mContext, mFriendsWithApp, false);
        mFriendsListView.setAdapter(listAdapter);
        mFriendsListView.setOnItemClickListener(mInviteFriendsClickListener);        	
    }
    
    
    /**
     * Only hides the list; the adapter stays attached, so later refreshes still notify it.
     */
    void DestroyInviteFriendsMenu()
    {
    	mFriendsListView.setVisibility(View.GONE);
    }

    
    /**
     * Same as the invite menu but in play mode, with taps routed to the play listener.
     */
    void CreatePlayFriendsMenu()
    {
    	mFriendsListView.setVisibility(View.VISIBLE);

        FriendListBaseAdapter listAdapter = new FriendListBaseAdapter(mContext, mFriendsWithApp, true);
        mFriendsListView.setAdapter(listAdapter);
        mFriendsListView.setOnItemClickListener(mPlayFriendsClickListener);        	
    }
    
    
    void DestroyPlayFriendsMenu()
    {
    	mFriendsListView.setVisibility(View.GONE);
    }

    
    	
	/**
	 * Any status callback for an opened session, including the first open, starts a new user info
	 * and friends chain; other states are ignored.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) 
	{
	    if (session.isOpened()) 
	    {
	    	requestMyUserInfo();
	    }
	}
	
	private Session.StatusCallback callback = new Session.StatusCallback() 
	{
	    @Override
	    public void call(Session session, SessionState state, Exception exception) 
	    {
	        onSessionStateChange(session, state, exception);
	    }
	};
	
	private UiLifecycleHelper uiHelper;
	
	/**
	 * Both outcomes are only logged.
	 */
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() 
	{
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) 
		{
			Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
		}
	
		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) 
		{
			Log.d("HelloFacebook", "Success!");
		}
	};



    /**
     * The helper tracks the pending dialog call, so its result returns through onActivityResult to
     * dialogCallback.
     */
    public void postToWall(String the_name, String the_picture_link)
    {
        FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(sActivity).setName(the_name).setPicture(the_picture_link).build();
        uiHelper.trackPendingDialogCall(shareDialog.present());
    }

     
	/**
	 * Scans a snapshot array of the list and returns the first friend whose plain or hashed id
	 * equals the_friend_id, or null. For one friend, passing the id or its getCRC value returns
	 * the same object.
	 */
	Friend getFriend(String the_friend_id)
	{
		Friend friend_found;
		Friend friend;
		
		friend_found = null;
		
		//Convert ArrayList to Array
		Friend[] friend_array = new Friend[mFriendsWithApp.size()];
		mFriendsWithApp.toArray(friend_array);

		for(int j = 0; j < friend_array.length; j++) {
		    friend = friend_array[j];

		    if (  (friend.mUserId.compareTo(the_friend_id) == 0)
		    	 || (friend.mHashedUserId.compareTo(the_friend_id) == 0))
		    {
		    	friend_found = friend;
		    	break;
		    }
		}

		return friend_found;
	}

	
	/**
	 * Matches names exactly and case-sensitively; with duplicate names, the first one in sorted
	 * order is returned.
	 */
	Friend getFriendByName(String the_friend_name)
	{
		Friend friend_found;
		Friend friend;
		
		friend_found = null;
		
		//Convert ArrayList to Array
		Friend[] friend_array = new Friend[mFriendsWithApp.size()];
		mFriendsWithApp.toArray(friend_array);

		for(int j = 0; j < friend_array.length; j++) {
		    friend = friend_array[j];

		    if (  (friend.mUserRealName.compareTo(the_friend_name) == 0))
		    {
		    	friend_found = friend;
		    	break;
		    }
		}

		return friend_found;
	}

	
	/**
	 * Opens the requests web dialog addressed to this friend's id, with the message text taken
	 * from BlitzJNILib.getInviteBribeText.
	 */
	void inviteFriend(Friend friend)
	{
		Bundle params = new Bundle();
		params.putString("message", BlitzJNILib.getInviteBribeText());
		params.putString("to", friend.mUserId);
		new WebDialog.RequestsDialogBuilder(sActivity, Session.getActiveSession(), params).build().show();
	}

	
	/**
	 * Copies the friend into mSelectedFriend and recomputes its hash, then asks BlitzJNILib to
	 * select "play_friend_button"; facebookGetPlayFriendID later returns this id.
	 */
	void playFriend(Friend friend)
	{
		mSelectedFriend.mUserRealName = friend.mUserRealName;
		mSelectedFriend.mUserImage = friend.mUserImage;
		mSelectedFriend.mUserId = friend.mUserId;
		mSelectedFriend.mHashedUserId = BlitzJNILib.getCRC(mSelectedFriend.mUserId);
		BlitzJNILib.selectMenuElement("play_friend_button");
	}
	
}
