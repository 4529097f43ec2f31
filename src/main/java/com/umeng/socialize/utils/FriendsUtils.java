/*
 * Caches friends of the account logged in on the currently selected platform as one serialized
 * list per user id, in a file named from a fixed prefix plus that id. Every method resolves the id
 * through getUid, so changing the selected platform changes which file is read or written.
 * updateFriend and getRecentFriends are built on getFriends and addFriends.
 */
package com.umeng.socialize.utils;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.UMFriend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * @Description 好友管理类
 *
 */
public class FriendsUtils {
	
	private static final String SOCIAL_FRIENDS_PREFIX = BitmapUtils.PATH + "social_friends";
	
	/**
	 * 添加好友到本地缓存
	 * 
	 * @param context
	 * @param friends
	 */
	public static void addFriends(Context context, List<UMFriend> friends) {
		String uid = getUid(context);
		if (friends != null && friends.size() > 0) {
			// A null or empty list is never written, so passing one leaves any existing file
			// untouched.
			SocializeUtils.saveObject(friends, getFileName(uid));
		}
	}
	
	/**
	 * 获取本地缓存的所有好友
	 * 
	 * @param context
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<UMFriend> getFriends(Context context) {
		String uid = getUid(context);
		if (TextUtils.isEmpty(uid)) {
			return null;
		}
		return (List<UMFriend>) SocializeUtils.getObject(getFileName(uid));
	}
	
	/**
	 * 更新某个好友的信息。
	 * 
	 * @param context
	 * @param friend
	 */
	public static void updateFriend(Context context, UMFriend friend) {
		String uid = getUid(context);
		if (friend == null || TextUtils.isEmpty(uid)) {
			return;
		}
		// The loaded list is edited in memory and then written back whole through addFriends.
		List<UMFriend> list = getFriends(context);
		String fuid = friend.getFid();
		if (list != null && list.size() > 0) {
			for (UMFriend f : list) {
				// Friends are matched by fid, and the loop breaks right after the removal, so the
				// changed list is not iterated further. A friend whose fid is absent from a
				// non-empty list is not added.
				if (f.getFid().equals(fuid)) {
					list.remove(f);
					list.add(friend);
					break;
				}
			}
		} else {
			list = new ArrayList<UMFriend>();
			list.add(friend);
		}
		addFriends(context, list);
	}
	
	private static String getFileName(String uid) {
		return SOCIAL_FRIENDS_PREFIX + uid;
	}
	
	private static String getUid(Context context) {
		return OauthHelper.getUsid(context, SocializeConfig.getSelectedPlatfrom());
	}
	
	/**
	 * 获取最近@我的好友
	 * 
	 * @param context     Context
	 * @param count       返回记录数
	 * @return
	 */
	public static List<UMFriend> getRecentFriends(Context context, int count) {
		List<UMFriend> list = getFriends(context);
		List<UMFriend> rs = new ArrayList<UMFriend>();
		if (list != null) {
			// The sort reorders the loaded list only; nothing here writes it back to the file.
			Collections.sort(list, RecentTimeComparator.getInstance());
			if (count > list.size()) {
				count = list.size();
			}
			for (int i = 0; i < count; i ++) {
				UMFriend friend = list.get(i);
				if (friend != null) {
					// With the list sorted newest first, the first time of zero or less ends the
					// scan. For example, times 7, 5, 3, 0 with count 10 cap count at 4 and return
					// three friends. Null entries are skipped without stopping the scan.
					if (friend.getLastAtTime() <= 0) {
						break;
					}
					rs.add(friend);
				}
			}
		}
		return rs;
	}

	// Orders friends by last @ time, most recent first.
	static class RecentTimeComparator implements Comparator<UMFriend> {

		@Override
		public int compare(UMFriend lhs, UMFriend rhs) {
			long lhsTime = lhs.getLastAtTime();
			long rhsTime = rhs.getLastAtTime();
			// Comparing instead of subtracting keeps the descending order correct even for long
			// values whose difference does not fit in an int.
			return lhsTime < rhsTime ? 1 : (lhsTime > rhsTime ? -1 : 0);
		}
		
		static RecentTimeComparator getInstance() {
			// Each call returns a new comparator; it holds no state, so sharing one would behave
			// the same.
			return new RecentTimeComparator();
		}
	}
}
