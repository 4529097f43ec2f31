/*
 * Lists the user's own funword submissions with date, text, approval mark and counts, and lets the
 * user like, share, open comments on, or delete each one. Only submissions with status 3 show the
 * approval mark and the like, share and comment actions. A like changes the count and flag on the
 * model in the shared list, then updates the local DAO, calls the inherited likeItem or
 * unlikeItem, and broadcasts funupdateflag. Deleting goes through a confirmation dialog: the item
 * is removed locally and from the DAO, deleted on the server in a background thread, and
 * workupdateflag is broadcast once nothing is left.
 */
package com.belrerel.yanwenzi.business.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.funword.FunworddetailsActivity;
import com.belrerel.yanwenzi.business.adapter.base.CommentAdapter;
import com.belrerel.yanwenzi.business.dao.FunwordDao;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.helper.CountFormatter;
import com.belrerel.yanwenzi.business.helper.ShareHelper;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.service.FunwordService;
import com.belrerel.yanwenzi.common.util.DateUtil;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class WorkAdapter extends CommentAdapter {
	/**
	 * This is the same list object the caller passed; like and delete changes are made directly on
	 * it.
	 */
	public List<FunwordModel> funwords;
	public Activity activity;

	// 列表项
	class ViewHolder {
		TextView title; // 标题
		TextView date; // 时间
		TextView content; // 视为内容
		ImageView passImage; // 通过标记
		TextView likeCount; // 喜欢数
		TextView shareCount; // 分享数
		TextView commentCount; // 评论数
		LinearLayout likeLayout; // 喜欢
		LinearLayout shareLayout; // 分享
		LinearLayout commentLayout; // 评论
		LinearLayout deleteLayout; // 删除
		ImageView likeImage;
	}

	// 构造函数
	public WorkAdapter(Activity activity, List<FunwordModel> funwords) {
		this.activity = activity;
		this.funwords = funwords;
	}

	// 元素个数
	public int getCount() {
		return funwords.size();
	}

	// 元素数据
	public Object getItem(int i) {
		return null;
	}

	// 元素ID
	public long getItemId(int i) {
		return 0;
	}

	// 生成列表视图
	public View getView(final int i, View v, ViewGroup vg) {
		View view = v;
		final ViewHolder holder;
		// A row is inflated only when there is no view to reuse; the ViewHolder tag keeps its
		// child views for later binds.
		if (view == null) {
			// 生成View
			view = LayoutInflater.from(activity).inflate(
					R.layout.mywork_fun_item, null);
			// 生成ViewHolder
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.mywork_txt);
			holder.date = (TextView) view.findViewById(R.id.mywork_date);
			holder.content = (TextView) view.findViewById(R.id.mywork_content);
			holder.passImage = (ImageView) view.findViewById(R.id.mywork_pass);
			holder.likeCount = (TextView) view
					.findViewById(R.id.mywork_likecount);
			holder.shareCount = (TextView) view
					.findViewById(R.id.mywork_sharecount);
			holder.commentCount = (TextView) view
					.findViewById(R.id.mywork_commentcount);
			holder.likeLayout = (LinearLayout) view
					.findViewById(R.id.mywork_layout_like);
			holder.shareLayout = (LinearLayout) view
					.findViewById(R.id.mywork_layout_share);
			holder.commentLayout = (LinearLayout) view
					.findViewById(R.id.mywork_layout_comment);
			holder.deleteLayout = (LinearLayout) view
					.findViewById(R.id.layout_delete);
			holder.likeImage = (ImageView) view
					.findViewById(R.id.mywork_like_img);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 数据配对
		holder.title.setTextColor(ThemeHelper.getThemeColor());
		holder.date.setTextColor(ThemeHelper.getThemeColor());
		// The mark is reset to hidden on every bind, so a recycled row from an approved item does
		// not keep it; only the status 3 branch shows it again.
		holder.passImage.setVisibility(View.GONE);
		try {
			if (!StringUtils.isEmpty(funwords.get(i).getCreateTime())) {
				Date date = DateUtil.parse2(funwords.get(i).getCreateTime(),
						"yyyy-MM-dd HH:mm:ss");
				// Only the day is shown; the time part of yyyy-MM-dd HH:mm:ss is dropped.
				holder.date.setText(DateUtil.format2(date, "yyyy-MM-dd"));
			} else {
				holder.date.setText("");
			}
		} catch (ParseException e) {
			// 格式化日期错误
			holder.date.setText("");
		}
		holder.content.setText(funwords.get(i).getContent());
		holder.likeCount.setText(CountFormatter.formatCount(funwords.get(i)
				.getLikeCount()));
		holder.shareCount.setText(CountFormatter.formatCount(funwords.get(i)
				.getShreCount()));
		holder.commentCount.setText(CountFormatter.formatCount(funwords.get(i)
				.getCommentCount()));

		final FunwordModel funword = funwords.get(i);
		// Opens this funword's detail screen with type 1; the listener is set again on each bind
		// so it captures this position's item.
		holder.commentLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(activity, FunworddetailsActivity.class);
				it.putExtra("funword", funword);
				it.putExtra("type", 1);
				activity.startActivity(it);
			}
		});

		// Only status 3 shows the like, share and comment actions.
		if (funwords.get(i).getStatus() == 3) {
			// 沃词已经通过
			holder.passImage.setVisibility(View.VISIBLE);
			holder.likeLayout.setVisibility(View.VISIBLE);
			holder.shareLayout.setVisibility(View.VISIBLE);
			holder.commentLayout.setVisibility(View.VISIBLE);
		} else {
			// 沃词还未通过
			holder.likeLayout.setVisibility(View.INVISIBLE);
			holder.shareLayout.setVisibility(View.INVISIBLE);
			holder.commentLayout.setVisibility(View.INVISIBLE);
		}
		// The text is read back from the view after setText, so the share uses the text this row
		// showed at bind time.
		final String contentText = holder.content.getText().toString();
		holder.likeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetworkUtil2.isNetworkAvailable(activity)) {
					// The flag is read at click time. updateLikeState changes the list's model
					// with this id, which is the object captured here, so the next click sees the
					// toggled flag. Example: flag 0 with count 5 becomes flag 1 with count 6, and
					// a second click returns to 0 and 5.
					if (funword.getLikeflag() == 0) {
						updateLikeState(funword.getId(), 1);
						FunwordDao.getInstance().addLike(funword.getId());
						likeItem(funword.getId());
					} else {
						updateLikeState(funword.getId(), 0);
						FunwordDao.getInstance().removeLike(funword.getId());
						unlikeItem(funword.getId());
					}
					// The list is refreshed before the broadcast, so it already shows the new
					// count and icon.
					notifyDataSetChanged();
					Intent it = new Intent();
					it.setAction("funupdateflag");
					activity.sendBroadcast(it);
				} else {
					Toast.makeText(activity, R.string.network_fail,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		holder.shareLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShareHelper.shareContribution(activity, contentText,
						funword.getId());
				// Counting the share right after sharing, instead of after a confirmed share,
				// depends on ShareHelper's behaviour.
				countShare(funword.getId());
			}
		});
		// The icon follows the stored flag on every bind, so after notifyDataSetChanged it
		// reflects what the like listener changed.
		if (funwords.get(i).getLikeflag() == 0) {
			holder.likeImage.setImageResource(R.drawable.fun_unlike);
		} else {
			holder.likeImage.setImageResource(R.drawable.fun_like);
		}

		holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteDialog(funword.getId());
			}
		});
		return view;
	}

	/**
	 * Changes only the first item with a matching id, and the set call stores back the same object
	 * it just changed. State 1 adds one like; any other state subtracts one. In both cases the
	 * flag is set to state.
	 */
	private void updateLikeState(final String funwordId, final int state) {
		for (int i = 0; i < funwords.size(); i++) {
			if (funwords.get(i).getId().equals(funwordId)) {
				FunwordModel model = funwords.get(i);
				if (state == 1) {
					model.setLikeCount(model.getLikeCount() + 1);
				} else {
					model.setLikeCount(model.getLikeCount() - 1);
				}
				model.setLikeflag(state);
				funwords.set(i, model);
				break;
			}
		}
	}

	/**
	 * The list changes only when 删除 is pressed; 取消 only dismisses the dialog and leaves the list,
	 * the DAO and the server untouched.
	 */
	public void showDeleteDialog(final String funwordId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示:");
		builder.setMessage("您确定要删除该条大作吗？");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				removeFunword(funwordId);
				notifyDataSetChanged();
				if (funwords.size() == 0) {
					Intent it = new Intent();
					it.setAction("workupdateflag");
					activity.sendBroadcast(it);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Removes the first item with this id from the list, then from the local DAO on the calling
	 * thread. The server delete runs on a new thread and is skipped when there is no stored user
	 * or user id; the local removal stands either way.
	 */
	private void removeFunword(final String funwordId) {
		for (int i = 0; i < funwords.size(); i++) {
			if (funwords.get(i).getId().equals(funwordId)) {
				funwords.remove(i);
				break;
			}
		}
		FunwordDao.getInstance().removeWork(funwordId);
		new Thread() {
			public void run() {
				UserModel user = UserStatsDao.getInstance().getUser();
				if (user != null && !StringUtils.isEmpty(user.getId())) {
					FunwordService.getInstance().deleteMyFunword(user.getId(),
							funwordId);
				}
			}
		}.start();
	}
}
