/*
 * Searches expression categories by keyword and shows the matching categories beside the
 * expressions of the selected one. A search from the button or the keyboard starts a worker thread
 * that queries ExpressionDatabase and posts the list to handler under categoryMessage. The handler
 * selects the first category and calls loadExpressions, whose result returns under
 * expressionMessage and gets a new expression adapter. categories and expressions back the
 * adapters and are refilled only inside the handler. Tapping an expression copies it to the
 * clipboard and opens ExpressionClickActivity; a long press saves it as a favourite and broadcasts
 * a data-changed action.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.funword.ExpressionClickActivity;
import com.belrerel.yanwenzi.business.adapter2.ExpressionAdapter;
import com.belrerel.yanwenzi.business.favorite.FavoriteGroupAdapter;
import com.belrerel.yanwenzi.business.dao.ExpressionDatabase;
import com.belrerel.yanwenzi.business.model.CategoryModel;
import com.belrerel.yanwenzi.business.model.ExpressionModel;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.common.util.DensityUtil;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity2 {
    // 搜索按钮
    private LinearLayout searchButton;
    // 搜索输入框
    private EditText searchInput;
    /**
     * Created in initHandler after initViews; searches can only start from user input, which comes
     * after onCreate has finished.
     */
    private Handler handler;
    private RelativeLayout topBar;
    // 返回按钮
    private LinearLayout backLayout;
    // 主容器
    private LinearLayout searchContainer;
    // 搜索结果为空的容器
    private LinearLayout noResultLayout;
    // 分割线
    private LinearLayout divider;
    // 最外层容器背景
    private LinearLayout favoriteBg;
    // 显示"当前:"
    private TextView categoryLabel;
    // 表情分组列表
    private ListView categoryListView;
    // 表情列表
    private ListView expressionListView;
    /**
     * Backed directly by categories, so every change to that list needs notifyDataSetChanged.
     */
    private FavoriteGroupAdapter categoryAdapter;
    /**
     * Null until the first expression result arrives; a new one is created for every result.
     */
    private ExpressionAdapter expressionAdapter;
    // 表情分组视图
    private View favoriteView;
    /**
     * Filled in place by the handler rather than replaced, so the adapters keep pointing at the
     * same lists.
     */
    private List<CategoryModel> categories = new ArrayList<CategoryModel>();
    private List<ExpressionModel> expressions = new ArrayList<ExpressionModel>();
    /**
     * Distinct message codes that tell the handler which kind of result list msg.obj holds.
     */
    private final int categoryMessage = 0X010101;
    private final int expressionMessage = 0X010102;
    private ExpressionDatabase expressionDao = ExpressionDatabase.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        initViews();
        initHandler();
    }

    /**
     * Reapplied on every resume, so a theme color changed elsewhere shows when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 设置主题色
        applyThemeColor();
    }

    private void initViews() {
        topBar = (RelativeLayout) findViewById(R.id.setting_top_bar);
        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        backLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        searchButton = (LinearLayout) findViewById(R.id.top_btn_search);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same empty-keyword check as the keyboard action; a blank keyword only shows a
                // toast.
                String keyword = searchInput.getText().toString().trim();
                if (StringUtils.isEmpty(keyword)) {
                    Toast.makeText(getApplicationContext(), "请输入搜索关键字", Toast.LENGTH_SHORT).show();
                } else {
                    searchCategories(keyword);
                    InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    systemService.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        searchInput = (EditText) findViewById(R.id.dt_search);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Accepts the IME send action or an Enter key event; event is null for pure IME
                // actions, so it is checked before use.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String keyword = searchInput.getText().toString().trim();
                    if (StringUtils.isEmpty(keyword)) {
                        Toast.makeText(getApplicationContext(), "请输入搜索关键字", Toast.LENGTH_SHORT).show();
                    } else {
                        searchCategories(keyword);
                        InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        systemService.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        handled = true;
                    }
                }
                // Returns true only when a search was started; otherwise the editor keeps its
                // default handling.
                return handled;
            }
        });
        // Below API 14 the input uses black text and hint; from API 14 on it uses white.
        if (VERSION.SDK_INT < 14) {
            searchInput.setTextColor(getResources().getColor(R.color.black));
            searchInput.setHintTextColor(getResources().getColor(R.color.black));
        } else {
            searchInput.setTextColor(getResources().getColor(R.color.white));
            searchInput.setHintTextColor(getResources().getColor(R.color.white));
        }
        searchContainer = (LinearLayout) findViewById(R.id.search_container);
        noResultLayout = (LinearLayout) findViewById(R.id.search_noresult);
        // 设置表情分组展示视图
        favoriteView = LayoutInflater.from(this).inflate(R.layout.favorite_expression, null);
        favoriteBg = (LinearLayout) favoriteView.findViewById(R.id.favorite_bg);
        favoriteBg.setBackgroundColor(ThemeHelper.getThemeColor());
        categoryLabel = (TextView) favoriteView.findViewById(R.id.favorite_categoryshow);
        categoryLabel.setTextColor(ThemeHelper.getThemeColor());
        divider = (LinearLayout) favoriteView.findViewById(R.id.favorite_line);
        categoryListView = (ListView) favoriteView.findViewById(R.id.favorite_category_lv);
        categoryListView.setVisibility(View.VISIBLE);
        categoryListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks only the clicked category as selected (1) and all others as 0, then loads
                // that category's expressions.
                for (int j = 0; j < categories.size(); j++) {
                    CategoryModel categoryModel = categories.get(j);
                    if (j == position) {
                        categoryModel.setSelect(1);
                    } else {
                        categoryModel.setSelect(0);
                    }
                    categories.set(j, categoryModel);
                }
                loadExpressions(categories.get(position).getId());
                categoryAdapter.notifyDataSetChanged();
                categoryLabel.setText("当前:" + categories.get(position).getName());
            }
        });
        categoryAdapter = new FavoriteGroupAdapter(this, categories);
        categoryListView.setAdapter(categoryAdapter);
        expressionListView = (ListView) favoriteView.findViewById(R.id.favorite_expression_lv);
        expressionListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(SearchActivity.this, "expression_click");
                Intent intent = new Intent(SearchActivity.this, ExpressionClickActivity.class);
                startActivity(intent);
                // The expression text is copied only when clipboardManager is non-null;
                // ExpressionClickActivity opens either way.
                if (clipboardManager != null) {
                    clipboardManager.setText(expressions.get(position).getContent());
                }

            }
        });
        expressionListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Saves the long-pressed expression through insertDiyExpression with diyflag 0,
                // then broadcasts "datachangedaction" so listening screens can reload.
                ExpressionModel selectedExpression = new ExpressionModel();
                selectedExpression = ExpressionModel.copy(expressions.get(position));
                selectedExpression.setDiyflag(0);
                expressionDao.insertDiyExpression(selectedExpression);
                expressionAdapter.notifyDataSetChanged();
                Toast.makeText(SearchActivity.this, R.string.addtocollect, Toast.LENGTH_SHORT).show();
                Intent notifyIntent = new Intent();
                notifyIntent.setAction("datachangedaction");
                sendBroadcast(notifyIntent);
                // Returning true consumes the long press, so a normal click does not also fire.
                return true;
            }
        });
        // The panes fill the container, which stays hidden until a search returns at least one
        // category.
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        favoriteView.setLayoutParams(params);
        searchContainer.addView(favoriteView);
        searchContainer.setVisibility(View.GONE);
    }

    private void initHandler() {
        handler = new Handler() {
            @SuppressWarnings("deprecation")
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case categoryMessage:
                        // The list posted by searchCategories replaces the contents of categories.
                        List<CategoryModel> list = (List<CategoryModel>) msg.obj;
                        categories.clear();
                        categories.addAll(list);
                        // With results, the no-result view is hidden, dividers take the saved
                        // theme color, and the first category is selected and its expressions
                        // loaded; with none, only the no-result view shows.
                        if (categories.size() > 0) {
                            noResultLayout.setVisibility(View.GONE);
                            searchContainer.setVisibility(View.VISIBLE);
                            int themecolor = PreferenceUtil.getInt(getApplicationContext(), "themecolor",
                                    -6563947);

                            divider.setBackgroundColor(themecolor);
                            categoryListView.setDivider(new ColorDrawable(PreferenceUtil.getInt(getApplicationContext(), "themecolor",
                                    -6563947)));
                            // Divider height is 1 dp converted to pixels for the current screen
                            // density.
                            categoryListView.setDividerHeight(DensityUtil.dip2px(getApplicationContext(), 1.0F));
                            CategoryModel defaultCategoryModel = categories.get(0);
                            defaultCategoryModel.setSelect(1);
                            categories.set(0, defaultCategoryModel);
                            loadExpressions(categories.get(0).getId());
                            categoryAdapter.notifyDataSetChanged();
                            categoryLabel.setText("当前:" + defaultCategoryModel.getName());
                        } else {
                            noResultLayout.setVisibility(View.VISIBLE);
                            searchContainer.setVisibility(View.GONE);
                        }
                        break;
                    case expressionMessage:
                        // Each result replaces the expression list and gets a new adapter set on
                        // the list view.
                        List<ExpressionModel> emlist = (List<ExpressionModel>) msg.obj;
                        expressions.clear();
                        expressions.addAll(emlist);
                        expressionAdapter = new ExpressionAdapter(SearchActivity.this, expressions);
                        expressionListView.setAdapter(expressionAdapter);
                        break;
                }
            }
        };
    }

    /**
     * Runs the keyword query on a new thread and posts the result to handler, which was created on
     * the main thread and so handles it there.
     */
    private void searchCategories(final String keyword) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                List<CategoryModel> categories = new ArrayList<CategoryModel>();
                categories = expressionDao.searchCategories(keyword);
                Message msg = new Message();
                msg.what = categoryMessage;
                msg.obj = categories;
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    /**
     * Loads one category's expressions on a new thread and posts them under expressionMessage for
     * the handler to display.
     */
    private void loadExpressions(final int categoryId) {
        // 开启线程，加载列表
        Thread thread = new Thread() {
            @Override
            public void run() {
                List<ExpressionModel> expressions = new ArrayList<ExpressionModel>();
                expressions = expressionDao.getExpressionsByCategory(categoryId);
                Message msg = new Message();
                msg.what = expressionMessage;
                msg.obj = expressions;
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    /**
     * Reads the saved theme color, falling back to the given default, and applies it to the top
     * bar; the other themed views were colored once in initViews.
     */
    private void applyThemeColor() {
        int themeColor = PreferenceUtil.getInt(getApplicationContext(), "themecolor",
                -6563947);
        topBar.setBackgroundColor(themeColor);
    }
}
