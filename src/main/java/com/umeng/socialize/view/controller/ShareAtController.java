/*
 * Loads a user's friend list for one platform to support @-mentions. It reads up to five recent
 * friends and a locally stored, sorted friend list, and only fetches from the network when nothing
 * is stored. Results reach the caller through ASyncLifeListener, and network callbacks are routed
 * through a Handler so the listener is called on the constructing thread. setAsyncListener must
 * come before init, or the ready callbacks are silently skipped.
 */
package com.umeng.socialize.view.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.utils.FriendsUtils;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.OauthHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareAtController {
	private Context mContext;
	private String mDescription;
	private SHARE_MEDIA mPlatform;
	
	private static final int FLAG_INCOMING_START = 1;
	private static final int FLAG_INCOMING_SUCCESS = 2;
	private static final int FLAG_INCOMING_FAILED = 3;
	private Handler mIncoming;
	
	private static final int MAX_RECENTLY_NUM = 5;
	
	private static final String TAG = ShareAtController.class.getName();
	private List<UMFriend> mRecentlyFriends;
	private List<UMFriend> mFriends;
	
	private String mUsid;
	
	private UMSocialService mController;
	
	private ASyncLifeListener mAsyncListener;
	
	public ShareAtController(Context context , SHARE_MEDIA platform , String description)
	{
		mDescription = description;
		mContext = context;
		mPlatform = platform ;
		
		// The usid is read once here and passed to the loaders, which do not use it.
		mUsid = OauthHelper.getUsid(mContext, platform);
		
		// Handler() binds to the Looper of the calling thread, so this constructor must run on a
		// thread that has one, normally the UI thread.
		mIncoming = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
					case FLAG_INCOMING_START:
						// Start is reported only when a list is already loaded; after init clears
						// an empty list, a first fetch gives no start callback.
						if(mFriends == null)
						{
							
						}
						else if(mAsyncListener != null)
						{
							mAsyncListener.onUpdateStart();
						}
						break;
					case FLAG_INCOMING_FAILED:
						if(mAsyncListener != null)
						{
							mAsyncListener.onUpdateFailed();
						}
						break;
					case FLAG_INCOMING_SUCCESS:
						// A first fetch leaves mFriends null and takes the fallback branch; a
						// refresh of a loaded list reloads the stored list sorted and reports it
						// as ready and as updated.
						if(mFriends == null)
						{
							// Fallback that reloads the stored list sorted; if that still yields
							// null, the listener is told the update failed.
							mFriends = getSortFriends(mUsid);
							if( mAsyncListener != null && mFriends != null)
							{
								mAsyncListener.onReadyFriends(mFriends);
							}
							else if(mAsyncListener != null)
							{
								mAsyncListener.onUpdateFailed();
							}
						}
						else if(mAsyncListener != null)
						{
							mFriends = getSortFriends(mUsid);
							mAsyncListener.onReadyFriends(mFriends);
							mAsyncListener.onUpdated(mFriends);
						}
						break;
				
				}
			}
			
		};
		
		mController = UMServiceFactory.getUMSocialService(mDescription);
	}
	
	public void setAsyncListener(ASyncLifeListener listener)
	{
		mAsyncListener = listener;
	}
	
	/**
	 * Reports recent friends first, then the full list; a stored list that is null or empty counts
	 * as missing and starts a network fetch instead.
	 */
	public void init()
	{
		// get recently friends
		mRecentlyFriends = getRecentlyFriends(mUsid);
		if(mAsyncListener != null && mRecentlyFriends != null)
		{
			mAsyncListener.onReadyRecentlyFriends(mRecentlyFriends);
		}
		// get all friends
		mFriends = getSortFriends(mUsid);
		if(mFriends == null || mFriends.size() == 0)
		{
			mFriends = null;
			updateFriends();
		}
		else if(mAsyncListener != null)
		{
			mAsyncListener.onReadyFriends(mFriends);
		}
	}
	
	public void updateAtTime(UMFriend friend)
	{
		if(friend != null)
		{
			// A null friend is ignored.
			FriendsUtils.updateFriend(mContext , friend);
		}
	}
	
	@SuppressWarnings("unchecked")
	private List<UMFriend> getSortFriends(String usid)
	{
		List<UMFriend> friends = FriendsUtils.getFriends(mContext);
		if(friends != null)
		{
			try
			{
				// Sets a process-wide system property on every call before sorting; any exception
				// from the sort, such as an empty initial in the comparator, turns the result into
				// an empty list.
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
				Collections.sort(friends , new ComparatorFriend());
			}
			catch(Exception e)
			{
				Log.e(TAG, "unsort friends." , e);
				friends = new ArrayList<UMFriend>();
			}
		}
		return  friends;
	}
	
	private List<UMFriend> getRecentlyFriends(String usid)
	{
		// Limited to MAX_RECENTLY_NUM (5) entries.
		return FriendsUtils.getRecentFriends(mContext  , MAX_RECENTLY_NUM);
	}
	
	public void updateFriends()
	{
		SocializeListeners.FetchFriendsListener listener = new SocializeListeners.FetchFriendsListener(){

			@Override
			public void onStart() {
				mIncoming.sendEmptyMessage(FLAG_INCOMING_START);
			}
			
			@Override
			public void onComplete(int status , List<UMFriend> friends) {
				
				try
				{
					// Only HTTP-style status 200 with a non-null list counts as success; the
					// fetched friends are stored locally before the UI is notified.
					if(status == 200 && friends != null)
					{
						FriendsUtils.addFriends(mContext, friends);
						mIncoming.sendEmptyMessage(FLAG_INCOMING_SUCCESS);
					}
					else
					{
						mIncoming.sendEmptyMessage(FLAG_INCOMING_FAILED);
						StatusCode.showErrMsg(mContext, status, null);
					}
				}
				catch(Exception e)
				{
					mIncoming.sendEmptyMessage(FLAG_INCOMING_FAILED);
					Log.w(TAG, "update friends failed " + e.toString());
				}
			}
			
		};
		mController.getFriends(mContext, listener, mPlatform);
	}
	
	public static interface ASyncLifeListener
	{
		public void onReadyRecentlyFriends(List<UMFriend> friends);
		public void onReadyFriends(List<UMFriend> friends);
		
		public void onUpdateStart();
		public void onUpdated(List<UMFriend> friends);
		public void onUpdateFailed();
	}
	
	/**
	 * Orders friends by the first character of their pinyin initial only, so friends sharing that
	 * letter keep no defined order relative to each other. An empty mInitial makes charAt throw.
	 */
	private class ComparatorFriend implements Comparator<UMFriend>
	{
		@Override
		public int compare(UMFriend paramT1, UMFriend paramT2) {
			UMFriend.PinYin p1 = paramT1.getPinyin();
			UMFriend.PinYin p2 = paramT2.getPinyin();
			int ret = p1.mInitial.charAt(0) - p2.mInitial.charAt(0);
			return ret;
		}
	}
}
