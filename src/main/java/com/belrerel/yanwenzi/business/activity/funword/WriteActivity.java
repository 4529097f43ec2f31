/*
 * Lets the user write a piece of text, pick one of a fixed list of categories and add a tag, then
 * submits it through FunwordService on a worker thread. onCreate builds the views and click
 * handlers, then the Handler, then loads the stored user. The send click reads userModel and
 * handler, so both must be set by then. The spinner listener keeps selectedCategory matched to the
 * chosen row. The handler closes the progress dialog and, on success, broadcasts a refresh and
 * closes the screen.
 */
package com.belrerel.yanwenzi.business.activity.funword;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.main.BaseActivity2;
import com.belrerel.yanwenzi.business.adapter2.CategoryAdapter;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.CategoryModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.service.FunwordService;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WriteActivity extends BaseActivity2 {

	private List<CategoryModel> categoryList = new ArrayList<CategoryModel>();
	private CategoryAdapter categoryAdapter;
	/**
	 * Listed after a placeholder row, so spinner position p maps to categoryNames[p - 1]. For
	 * example, position 1 is the first name.
	 */
	private String[] categoryNames = { "搞笑", "卖萌", "糗事", "吐槽", "恶搞", "祝福", "长图形", "其它" };
	private Handler handler;
	private Spinner categorySpinner;
	private RelativeLayout topBar;
	private LinearLayout backLayout;
	private TextView sendButton;
	private EditText contentEdit;
	private EditText tagEdit;
	/**
	 * Holds the name of the last selected row, which is the placeholder when position 0 is
	 * selected. The send click accepts it only when the selected position is above 0.
	 */
	private String selectedCategory = "";
	private UserModel userModel;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write);
		initViews();
		initHandler();
		loadUser();
	}

	private void initViews() {
		progressDialog = new ProgressDialog(WriteActivity.this);
		progressDialog.setCancelable(false);

		topBar = (RelativeLayout) findViewById(R.id.write_top_bar);
		topBar.setBackgroundColor(ThemeHelper.getThemeColor());

		backLayout = (LinearLayout) findViewById(R.id.write_layout_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WriteActivity.this.finish();
			}
		});

		contentEdit = (EditText) findViewById(R.id.write_content);
		contentEdit
				.setHint("可将平常碰见的搞siao的段子，配上颜文字表情，编辑成颜文字小段子喔>v<");
		
		sendButton = (TextView) findViewById(R.id.btn_send);
		sendButton
				.setBackgroundResource(ThemeHelper.getButtonBackground());
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(WriteActivity.this, "f_sendwrite");
				String content = contentEdit.getText().toString().trim();
				if (StringUtils.isEmpty(content)) {
					Toast.makeText(getApplicationContext(), "请填写内容",
							Toast.LENGTH_SHORT).show();
				} else {
					// Position 0 is the placeholder row added in initViews, so sending needs a
					// real category.
					if (categorySpinner.getSelectedItemPosition() == 0) {
						Toast.makeText(getApplicationContext(), "为段子选个分类吧~",
								Toast.LENGTH_SHORT).show();
					} else {
						// Unlike the content, the tag is sent untrimmed.
						String tag = tagEdit.getText().toString();
						// The category goes out as the display name string from categoryNames, not
						// as a spinner index.
						submitWork(userModel.getId(), selectedCategory, tag,
								content);
					}
				}
			}
		});

		categorySpinner = (Spinner) findViewById(R.id.sp_category);
		categoryList.clear();
		// Index 0 is a placeholder with only a name set. The send check rejects it by position,
		// not by name.
		CategoryModel emptyCategory = new CategoryModel();
		emptyCategory.setName("请选择分类");
		categoryList.add(0, emptyCategory);
		for (int i = 0; i < categoryNames.length; i++) {
			CategoryModel categoryModel = new CategoryModel();
			categoryModel.setName(categoryNames[i]);
			categoryList.add(categoryModel);
		}

		categoryAdapter = new CategoryAdapter(WriteActivity.this, categoryList);
		categorySpinner.setAdapter(categoryAdapter);
		categorySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View v, int position, long id) {
						// Stores the row's name, not its position.
						selectedCategory = categoryList.get(position).getName();
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		tagEdit = (EditText) findViewById(R.id.ed_tag);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dismissed for every code. Only 1 and -1 show a message; other codes just close
				// the dialog.
				progressDialog.dismiss();
				switch (msg.what) {
				case 1:
					Toast.makeText(getApplicationContext(), "投递成功啦，你的大作若被选中，喵呜君会发来贺电的喔ヾ(＠゜▽゜@)ノ",
							Toast.LENGTH_LONG).show();
					Intent refreshwork = new Intent();
					// Receivers registered for the action "refreshwork" get this. It is sent
					// before finish() so it still goes out as the screen closes.
					refreshwork.setAction("refreshwork");
					sendBroadcast(refreshwork);
					finish();
					break;
				case -1:
					Toast.makeText(getApplicationContext(), R.string.network_fail,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}

	private void loadUser() {
		userModel = UserStatsDao.getInstance().getUser();
	}

	private void submitWork(final String userId, final String category,
			final String tag, final String content) {
		progressDialog.setMessage("投稿提交中...");
		// Guarded so a dialog that is already up is not shown again. The message is updated either
		// way.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		new Thread() {
			public void run() {
				FunwordService.getInstance().submitFunword(handler, userId, category, tag,
						content);
			}
		}.start();
	}
}
