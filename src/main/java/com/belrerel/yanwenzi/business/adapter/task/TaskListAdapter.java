/*
 * Lists tasks as rows of icon, app name, slogan and either the point reward or a status text, and
 * implements the callbacks of d, each of which records a status text for an ad id. Every callback
 * goes through setState, which stores the text in states and redraws the list; getView then
 * prefers that text over the points for the row whose ad id matches. The adapter owns its items
 * list: the constructor copies the given entries in, setItems appends and clear empties it, and
 * neither of the last two notifies the view.
 */
package com.belrerel.yanwenzi.business.adapter.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.model.TaskListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xm.w.ts.os.df.AppSummaryObject;
import xm.w.ts.os.df.d;

/**
 * 任务列表；作为下载监听时，在对应任务上显示下载状态
 */
public class TaskListAdapter extends BaseAdapter implements d {

    private Context context;
    private List<TaskListItem> items = new ArrayList<TaskListItem>();
    /**
     * adId -> 下载状态
     */
    private Map<Integer, String> states = new HashMap<Integer, String>();

    public TaskListAdapter(Context context, List<TaskListItem> items) {
        this.context = context;
        if (items != null) {
            // The entries are copied into the adapter's own list, so later adds or removes on the
            // caller's list do not change the rows; a null list just leaves it empty.
            this.items.addAll(items);
        }
    }

    public void clear() {
        items.clear();
    }

    /**
     * 追加一页任务
     */
    public void setItems(List<TaskListItem> newItems) {
        // Appends rather than replaces, so each loaded page adds to the rows already there;
        // newItems must not be null.
        items.addAll(newItems);
    }

    public List<TaskListItem> getItems() {
        return items;
    }

    public TaskListItem getTaskItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.task_list_item, parent, false);
        }
        TaskListItem item = items.get(position);
        AppSummaryObject summary = item.getSummary();
        ImageView iconView = (ImageView) view.findViewById(R.id.iv_task_icon);
        if (item.getIcon() != null) {
            iconView.setImageBitmap(item.getIcon());
        } else {
            // Without a loaded bitmap the row falls back to the app icon resource, which also
            // replaces any bitmap left on a recycled row.
            iconView.setImageResource(R.drawable.icon);
        }
        ((TextView) view.findViewById(R.id.tv_task_name)).setText(summary.getAppName());
        ((TextView) view.findViewById(R.id.tv_task_slogan)).setText(summary.getSlogan());
        // The int ad id is boxed to look up states; e.g. with "45%" stored for ad 7 the row shows
        // "45%", and with no entry and 10 points it shows "+10".
        String state = states.get(summary.getAdId());
        ((TextView) view.findViewById(R.id.tv_task_points)).setText(state != null ? state : "+" + summary.getPoints());
        return view;
    }

    private void setState(int adId, String state) {
        states.put(adId, state);
        // Redraws the list so the changed status text appears at once in the matching row.
        notifyDataSetChanged();
    }

    @Override
    public void a(int adId) {
        setState(adId, "开始下载");
    }

    @Override
    public void b(int adId) {
        setState(adId, "下载失败");
    }

    @Override
    public void c(int adId) {
        setState(adId, "下载完成");
    }

    @Override
    public void a(int adId, long totalSize, long downloadedSize, int progress, long speed) {
        // Only the percentage is shown, e.g. 45 becomes "45%"; totalSize, downloadedSize and speed
        // are ignored.
        setState(adId, progress + "%");
    }

    @Override
    public void d(int adId) {
        setState(adId, "已安装");
    }
}
