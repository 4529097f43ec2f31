/*
 * Runs a text search over expression categories and shows the matches in a two-list panel: the
 * categories, and the expressions of the chosen category. A search starts from the button or the
 * keyboard's search action. A worker thread does the lookup and refills the shared categories
 * list, then another worker thread loads the expressions of the first match. Each worker reports
 * back through the handler with one of two message codes. The handler runs on the main thread,
 * refreshes the adapters and switches between the results panel and the no-result layout.
 */
package com.belrerel.yanwenzi.business.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.model.ExpressionCategory;
import com.belrerel.yanwenzi.business.model.ExpressionModel;
import com.belrerel.yanwenzi.common.util.PrefHelper;
import com.belrerel.yanwenzi.common.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
    private LinearLayout backLayout, searchButtonLayout;
    EditText searchInput;

    LinearLayout searchContainer;
    LinearLayout noResultLayout;

    private View favoriteView;
    private LinearLayout favoriteBackground;
    private TextView categoryTitle1;
    TextView categoryTitle2;
    LinearLayout favoriteLine;
    ListView categoryListView, expressionListView;
    com.belrerel.yanwenzi.business.adapter.ExpressionCategoryAdapter categoryAdapter;
    /**
     * Shared between the worker threads, which refill it, and the category adapter, which reads
     * it; the handler's modeFirst branch tells the adapter to redraw from it.
     */
    List<ExpressionCategory> categories = new ArrayList<ExpressionCategory>();
    /**
     * Refilled by loadCategory's worker thread; the handler's modeSecond branch wraps it in a
     * fresh ExpressionAdapter each time.
     */
    List<ExpressionModel> expressions = new ArrayList<ExpressionModel>();
    com.belrerel.yanwenzi.business.adapter.ExpressionAdapter expressionAdapter;

    Handler handler;
    /**
     * Message code the handler treats as "categories refreshed"; it only has to differ from
     * modeSecond.
     */
    private final int modeFirst = 0x010101;
    /**
     * Message code for "expressions of a category loaded", sent even when that list is empty so
     * the handler can show the no-result layout.
     */
    private final int modeSecond = 0x010102;
    com.belrerel.yanwenzi.business.manager.ExpressionManager expressionManager = com.belrerel.yanwenzi.business.manager.ExpressionManager.getInstance();

    private RelativeLayout topBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        // Views must exist before the handler or any search touches them.
        initViews();

        // The handler is built here on the main thread, so its handleMessage runs there and may
        // touch views.
        initHandler();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Only the top bar follows a theme change on each resume; the panel background and titles
        // are tinted once in initViews.
        applyTheme();
    }

    private void initViews() {
        topBar = (RelativeLayout) findViewById(R.id.setting_top_bar);
        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchButtonLayout = (LinearLayout) findViewById(R.id.top_btn_search);
        searchButtonLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The key is trimmed before the emptiness check, so input made only of spaces
                // starts no search.
                String searchKey = searchInput.getText().toString();
                if (searchKey != null) {
                    searchKey = searchKey.trim();
                    if (!StringHelper.isEmpty(searchKey)) {
                        searchExpression(searchKey);
                    }
                }

            }
        });
        searchInput = (EditText) findViewById(R.id.dt_search);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled. The check uses the untrimmed text and
                // hands off to the search button, which trims, so a key of spaces reaches the
                // button but is dropped there. Returning false keeps the editor's default action
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = searchInput.getText().toString();
                    if (key != null)
                        if (!"".equals(key)) {
                            searchButtonLayout.performClick();
                        }
                }
                return false;
            }
        });
        
        if (Build.VERSION.SDK_INT < 14) {
            searchInput.setTextColor(getResources().getColor(R.color.black));
            searchInput.setHintTextColor(getResources().getColor(R.color.black));
        } else {
            searchInput.setTextColor(getResources().getColor(R.color.white));
            searchInput.setHintTextColor(getResources().getColor(R.color.white));
        }

        searchContainer = (LinearLayout) findViewById(R.id.search_container);
        noResultLayout = (LinearLayout) findViewById(R.id.search_noresult);

        // The results panel comes from a separate layout and is tinted with the saved theme color,
        // or the app-wide default when none is stored. It is added to searchContainer, which stays
        // hidden until the handler receives results.
        favoriteView = LayoutInflater.from(this).inflate(R.layout.favorite_expression, null);
        favoriteBackground = (LinearLayout) favoriteView.findViewById(R.id.favorite_bg);
        favoriteBackground.setBackgroundColor(PrefHelper.getInt(getApplicationContext(), "themecolor", -12274792));
        categoryTitle1 = (TextView) favoriteView.findViewById(R.id.favorite_categoryshow1);
        categoryTitle1.setTextColor(PrefHelper.getInt(getApplicationContext(), "themecolor", -12274792));
        categoryTitle2 = (TextView) favoriteView.findViewById(R.id.favorite_categoryshow2);
        categoryTitle2.setTextColor(PrefHelper.getInt(getApplicationContext(), "themecolor", -12274792));
        favoriteLine = (LinearLayout) favoriteView.findViewById(R.id.favorite_line);
        categoryListView = (ListView) favoriteView.findViewById(R.id.favorite_category_lv);
        categoryListView.setVisibility(View.VISIBLE);
        // Picking a category reloads the expression list for that category id on a worker thread.
        categoryListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (categories.size() >= position) {
                    ExpressionCategory category = categories.get(position);
                    loadCategory(category.getId());
                }

            }
        });
        categoryAdapter = new com.belrerel.yanwenzi.business.adapter.ExpressionCategoryAdapter(this, categories);
        categoryListView.setAdapter(categoryAdapter);

        expressionListView = (ListView) favoriteView.findViewById(R.id.favorite_expression_lv);
        expressionListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the expression name is passed to ExpressionDetailActivity.
                if (expressions.size() >= position) {
                    ExpressionModel expressionModel = expressions.get(position);
                    Intent intent = new Intent(SearchActivity.this, ExpressionDetailActivity.class);
                    intent.putExtra("expressionname", expressionModel.getExpressionName());
                    startActivity(intent);
                }
            }
        });
        expressionListView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long press shows the expression's description in a dialog. The positive button
                // only closes it; the negative button closes it, copies the expression content to
                // the clipboard and shows a toast. Returning true consumes the press so no item
                // click follows.
                final ExpressionModel expressionModel = expressions.get(position);
                if (expressionModel != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
                    builder.setTitle("温馨提示");
                    builder.setMessage(expressionModel.getDescription());
                    builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(expressionModel.getExpressionContent());
                            Toast.makeText(SearchActivity.this, getResources().getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.create().show();
                }
                return true;
            }
        });

        // The inflated panel fills searchContainer in both directions.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        favoriteView.setLayoutParams(params);
        searchContainer.addView(favoriteView);
        searchContainer.setVisibility(View.GONE);
    }

    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // modeFirst: the categories list was already refilled by the worker, so the
                // adapter only redraws, and the panel is shown.
                if (msg.what == modeFirst) {
                    if (categories != null) {
                        categoryAdapter.notifyDataSetChanged(categories);
                    }
                    searchContainer.setVisibility(View.VISIBLE);
                } else if (msg.what == modeSecond) {
                    // modeSecond: a non-empty list gets a new adapter and shows the panel; an
                    // empty list hides the panel and shows the no-result layout instead.
                    if (expressions != null && expressions.size() > 0) {
                        expressionAdapter = new com.belrerel.yanwenzi.business.adapter.ExpressionAdapter(SearchActivity.this, expressions);
                        expressionListView.setAdapter(expressionAdapter);
                        searchContainer.setVisibility(View.VISIBLE);
                        searchContainer.setVisibility(View.VISIBLE);
                    } else {
                        searchContainer.setVisibility(View.GONE);
                        noResultLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
        };
    }

    /**
     * Runs the category lookup off the main thread. On matches it replaces the shared categories
     * with them and posts modeFirst. It then always calls loadCategory, with the first match's id
     * or with -1 when nothing matched, and with no matches the previous categories stay in the
     * list. Example: matches with ids 7 and 9 give categories [7, 9] and loadCategory(7).
     */
    final void searchExpression(final String searchKey) {
        new Thread() {

            @Override
            public void run() {
                Message msg = new Message();
                List<ExpressionCategory> items = expressionManager.findByWdname(searchKey);
                if (items != null && items.size() > 0) {
                    categories.clear();
                    for (ExpressionCategory expCategory : items) {
                        categories.add(expCategory);
                    }
                    msg.what = modeFirst;
                    handler.sendMessage(msg);
                }
                loadCategory(items != null && items.size() > 0 ? items.get(0).getId() : -1);
            }
        }.start();
    }

    /**
     * Fetches the expressions of one category id on its own thread. A non-null result, even an
     * empty one, replaces the shared expressions list and posts modeSecond. A null result posts
     * nothing and leaves the screen unchanged.
     */
    private void loadCategory(final int categoryId) {
        new Thread() {

            @Override
            public void run() {
                List<ExpressionModel> expressionInfos = expressionManager.findExpressionsWithCategoryId(categoryId);
                Message msg = new Message();
                if (expressionInfos != null) {
                    expressions.clear();
                    expressions.addAll(expressionInfos);
                    msg.what = modeSecond;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }
    
	/**
	 * Reads the saved theme color, with the same default used across the app when none is stored,
	 * and paints the top bar with it.
	 */
	private void applyTheme() {
        int themeColor = PrefHelper.getInt(getApplicationContext(),
                "themecolor", -12274792);

        topBar.setBackgroundColor(themeColor);
    }
}
