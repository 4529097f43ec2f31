/*
 * Shows items from FunwordService one at a time, so the current user can pass, vote up, vote down
 * or report each one. onCreate builds the views, listeners and Handler before loadCurrentUser
 * starts the first background load, because that load posts its result to the handler. A loaded
 * batch is kept in funwordList, and shownIds records which of its ids have been displayed. Each
 * vote sends a background request and at once advances with showNextFunword, which fetches a new
 * batch after every item in the current one has been shown. Reports go through a themed dialog
 * whose radio buttons fill in the report text.
 */
package com.belrerel.yanwenzi.business.activity.funword;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.main.BaseActivity2;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.service.FunwordService;
import com.belrerel.yanwenzi.business.view.LoadingView;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ReadingverifyActivity extends BaseActivity2 {

	private LoadingView loadingView;
	private LinearLayout contentLayout;
	private LinearLayout backLayout;
	private TextView contentText;
	private LinearLayout passLayout;
	private LinearLayout upLayout;
	private LinearLayout downLayout;
	private LinearLayout reportLayout;
	private RelativeLayout topBar;
	private Handler handler;

	/**
	 * Replaced in loadCurrentUser by the stored user, which may be null. In that case no batch is
	 * loaded and later reloads are skipped too.
	 */
	private UserModel userModel = new UserModel();
	/**
	 * Starts as an empty model with no id, so a click before any batch arrives sends no vote.
	 */
	private FunwordModel currentFunword = new FunwordModel();
	private List<FunwordModel> funwordList = new ArrayList<FunwordModel>();
	/**
	 * Ids already displayed from the current batch. It is cleared whenever a new batch replaces
	 * funwordList, so it never holds ids from an older batch.
	 */
	private List<String> shownIds = new ArrayList<String>();

	private Dialog reportDialog;
	private EditText reportContent;
	private RadioButton rbOne;
	private RadioButton rbTwo;
	private RadioButton rbThree;

	private int themeColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reading_verify);
		initViews();
		setListeners();
		initHandler();
		loadCurrentUser();
	}

	private void initViews() {
		themeColor = PreferenceUtil.getValue(getApplicationContext(),
				"themecolor", -6563947);

		topBar = (RelativeLayout) findViewById(R.id.verify_top_bar);
		topBar.setBackgroundColor(themeColor);

		loadingView = (LoadingView) findViewById(R.id.loadingView);
		contentLayout = (LinearLayout) findViewById(R.id.sv_content);
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		contentText = (TextView) findViewById(R.id.verify_content);
		passLayout = (LinearLayout) findViewById(R.id.verify_pass);
		upLayout = (LinearLayout) findViewById(R.id.verify_up);
		downLayout = (LinearLayout) findViewById(R.id.verify_down);
		reportLayout = (LinearLayout) findViewById(R.id.reading_report);
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReadingverifyActivity.this.finish();
			}
		});

		// vote types: 0 = pass, 1 = up, 2 = down
		passLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When checkNetwork returns false, neither a vote nor an advance happens.
				if (checkNetwork(ReadingverifyActivity.this, true)) {
					if (currentFunword != null) {
						if (!StringUtils.isEmpty(currentFunword.getId())) {
							// Vote type 0 is sent for pass. The vote thread and the advance below
							// run independently, so the display never waits for the vote's reply.
							vote(userModel.getId(), currentFunword.getId(),
									0);
						}

					}
					showNextFunword();
				}
			}
		});

		upLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkNetwork(ReadingverifyActivity.this, true)) {
					if (currentFunword != null) {
						if (!StringUtils.isEmpty(currentFunword.getId())) {
							vote(userModel.getId(), currentFunword.getId(),
									1);
						}
					}
					showNextFunword();
				}
			}
		});

		downLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkNetwork(ReadingverifyActivity.this, true)) {
					if (currentFunword != null) {
						if (!StringUtils.isEmpty(currentFunword.getId())) {
							vote(userModel.getId(), currentFunword.getId(),
									2);
						}
					}
					showNextFunword();
				}
			}
		});

		reportLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ReadingverifyActivity.this, "f_report");
				if (checkNetwork(ReadingverifyActivity.this, true)) {
					// Passes the id of the item on screen now. The dialog keeps that id, so
					// advancing later does not change which item is reported.
					if (currentFunword != null && !StringUtils.isEmpty(currentFunword.getId())) {
						showReportDialog(currentFunword.getId());
					}
				}
			}
		});
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Both loadFunword and vote pass this one handler to FunwordService, so every code
				// they post is routed only by msg.what here.
				switch (msg.what) {
				case 1:
					contentLayout.setVisibility(View.VISIBLE);
					loadingView.hideLoading();
					List<FunwordModel> funwordModels = (List<FunwordModel>) msg.obj;
					// A new batch resets both lists, shows its first item and marks it shown. An
					// empty batch leaves the old text and currentFunword in place, and the next
					// advance triggers another reload.
					shownIds.clear();
					funwordList.clear();
					funwordList.addAll(funwordModels);
					if (funwordList.size() > 0) {
						contentText.setText(funwordList.get(0).getContent());
						currentFunword = funwordList.get(0);
						shownIds.add(funwordList.get(0).getId());
					}
					break;
				case 0:
					// Codes 0 and -1 both hide the content and show the loading view's error
					// state. Only -1 adds the network toast.
					contentLayout.setVisibility(View.GONE);
					loadingView.showError();
					break;
				case -1:
					contentLayout.setVisibility(View.GONE);
					loadingView.showError();
					Toast.makeText(getApplicationContext(),
							R.string.network_fail, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	private void loadCurrentUser() {
		userModel = UserStatsDao.getInstance().getUser();
		if (userModel != null && !StringUtils.isEmpty(userModel.getId())) {
			loadFunword(userModel.getId());
		}
	}

	/**
	 * Shows the first loaded item not shown yet; reloads once all have been shown.
	 */
	private void showNextFunword() {
		// Example: with batch ids [a, b, c] and shownIds [a], the loop picks b and appends it.
		// With shownIds [a, b, c], nothing is picked.
		boolean alreadyShown = false;
		// A fresh model with no id marks "nothing left". If the loop finds no unshown item, it
		// stays without an id and the else branch below reloads.
		FunwordModel nextShownFunword = new FunwordModel();
		for (int i = 0; i < funwordList.size(); i++) {
			alreadyShown = false;
			for (int j = 0; j < shownIds.size(); j++) {
				if (funwordList.get(i).getId().equals(shownIds.get(j))) {
					alreadyShown = true;
					break;
				}
			}
			if (!alreadyShown) {
				nextShownFunword = funwordList.get(i);
				break;
			}
		}
		if (nextShownFunword != null) {
			if (!StringUtils.isEmpty(nextShownFunword.getId())) {
				contentText.setText(nextShownFunword.getContent());
				currentFunword = nextShownFunword;
				shownIds.add(nextShownFunword.getId());
			} else {
				// Reloads only for a known user id. Otherwise the last item stays on screen.
				if (userModel != null && !StringUtils.isEmpty(userModel.getId())) {
					loadFunword(userModel.getId());
				}
			}
		}
	}

	private void loadFunword(final String userId) {
		// Content stays hidden until the handler gets code 1 and shows it again. On codes 0 and -1
		// it stays hidden beside the error view.
		contentLayout.setVisibility(View.GONE);
		loadingView.showLoading();
		new Thread() {
			public void run() {
				FunwordService.getInstance().loadAuditFunwords(handler, userId);
			}
		}.start();
	}

	/**
	 * Each vote gets its own thread, and any reply FunwordService posts goes through the shared
	 * handler.
	 */
	private void vote(final String userId, final String funwordId,
			final int voteType) {
		new Thread() {
			public void run() {
				FunwordService.getInstance().auditFunword(handler, userId,
						funwordId, voteType);
			}
		}.start();
	}

	/**
	 * No handler is passed, so nothing sends this call's outcome back to the screen.
	 */
	private void report(final String userId, final String funwordId,
			final String content) {
		new Thread() {
			public void run() {
				FunwordService.getInstance().reportFunword(userId, funwordId, content);
			}
		}.start();
	}

	private void showReportDialog(final String funwordId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Every call inflates a new dialog view and replaces reportContent, the radio-button
		// fields and reportDialog with the new dialog's.
		View reportDialogView = inflater.inflate(R.layout.reportdialog, null);
		TextView dialogTitle = (TextView) reportDialogView
				.findViewById(R.id.dialog_title);
		dialogTitle.setTextColor(themeColor);
		LinearLayout line = (LinearLayout) reportDialogView
				.findViewById(R.id.line);
		line.setBackgroundColor(themeColor);
		reportContent = (EditText) reportDialogView
				.findViewById(R.id.report_content);
		reportContent.setTextColor(themeColor);
		rbOne = (RadioButton) reportDialogView.findViewById(R.id.rb_one);
		rbTwo = (RadioButton) reportDialogView.findViewById(R.id.rb_two);
		rbThree = (RadioButton) reportDialogView.findViewById(R.id.rb_three);
		rbOne.setTextColor(themeColor);
		rbTwo.setTextColor(themeColor);
		rbThree.setTextColor(themeColor);
		// The three listeners make the buttons one exclusive group by hand. Each copies the chosen
		// label into the report text, which the user can still edit. Unchecking the others fires
		// their listeners with isChecked false, which skip the body, so no loop occurs.
		rbOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					rbOne.setChecked(true);
					rbTwo.setChecked(false);
					rbThree.setChecked(false);
					reportContent.setText(rbOne.getText());
				}

			}
		});
		rbTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					rbOne.setChecked(false);
					rbTwo.setChecked(true);
					rbThree.setChecked(false);
					reportContent.setText(rbTwo.getText());
				}
			}
		});
		rbThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					rbOne.setChecked(false);
					rbTwo.setChecked(false);
					rbThree.setChecked(true);
					reportContent.setText(rbThree.getText());
				}
			}
		});

		TextView negative = (TextView) reportDialogView
				.findViewById(R.id.btn_negative);
		negative.setBackgroundResource(ThemeHelper.getButtonBackground());
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportDialog.dismiss();
			}
		});

		TextView positive = (TextView) reportDialogView
				.findViewById(R.id.btn_positive);
		positive.setBackgroundResource(ThemeHelper.getButtonBackground());
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reportTxt = reportContent.getText().toString();
				if (StringUtils.isEmpty(reportTxt)) {
					Toast.makeText(ReadingverifyActivity.this.getApplicationContext(),
							"请输入举报内容~", Toast.LENGTH_SHORT).show();
				} else {
					// Sent on a background thread. The dialog closes and the confirmation toast
					// shows at once, not after the request finishes.
					report(userModel.getId(), funwordId,
							reportContent.getText().toString().trim());
					reportDialog.dismiss();
					Toast.makeText(ReadingverifyActivity.this.getApplicationContext(),
							"举报成功~", Toast.LENGTH_SHORT).show();

				}
			}
		});

		builder.setView(reportDialogView);
		reportDialog = builder.create();
		// The dialog was just created, so isShowing is false here and show is always called.
		if (!reportDialog.isShowing()) {
			reportDialog.show();
		}
	}
}
