/*
 * Adapts a list of task steps for a ListView, filling each row with a completion text, the step's
 * description and its point reward. setSteps replaces the list and turns null into an empty list,
 * so getCount and getItem never see null; it does not call notifyDataSetChanged, so the caller
 * refreshes the view.
 */
package com.belrerel.yanwenzi.business.adapter.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.model.TaskStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务步骤：状态（2 = 已完成）、说明和积分
 */
public class DetailStepAdapter extends BaseAdapter {

    private Context context;
    private List<TaskStep> steps = new ArrayList<TaskStep>();

    public DetailStepAdapter(Context context, List<TaskStep> steps) {
        this.context = context;
        setSteps(steps);
    }

    public void setSteps(List<TaskStep> steps) {
        this.steps = steps == null ? new ArrayList<TaskStep>() : steps;
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    @Override
    public Object getItem(int position) {
        return steps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row skips inflation, and every text field is set again below, so values left
        // from the row's previous position are overwritten.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.task_step_item, parent, false);
        }
        TaskStep step = steps.get(position);
        ((TextView) view.findViewById(R.id.tv_step_status)).setText(step.getStatus() == 2 ? "已完成" : "未完成");
        ((TextView) view.findViewById(R.id.tv_step_content)).setText(step.getContent());
        ((TextView) view.findViewById(R.id.tv_step_points)).setText(step.getPoints() > 0 ? "+" + step.getPoints() : "");
        return view;
    }
}
