/*
 * Data access for emoticon categories and expressions, spread over three SQLite handles from the
 * parent class: dbFirst holds tb_category and the catalogue tb_expression (keyed by id), dbSecond
 * holds the user's own tb_expression (keyed by _id, with diyflag and used_time), and dbThird holds
 * tb_vip_expression. Callers reach it through getInstance(), so every screen shares one set of
 * open handles. Each read method queries one handle, turns each cursor row into a CategoryModel or
 * ExpressionModel and closes the cursor before returning. Writes go through ContentValues keyed on
 * the table's id column, and the insert methods use insertOrThrow, so a failed insert surfaces as
 * an exception instead of a silent -1.
 */
package com.belrerel.yanwenzi.business.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.belrerel.yanwenzi.business.model.CategoryModel;
import com.belrerel.yanwenzi.business.model.ExpressionModel;
import com.belrerel.yanwenzi.common.db.AppDatabases;

import java.util.ArrayList;
import java.util.List;

public class ExpressionDatabase extends AppDatabases {

    /**
     * Created by the first getInstance() call and reused after that.
     */
    private static ExpressionDatabase instance;

    /**
     * The three file names are handed to the parent constructor, which owns the dbFirst, dbSecond
     * and dbThird handles used below.
     */
    private static String mainDbName = "miaowu_0212.db";
    private static String expressionDbName = "myexpression_20140514.db";
    private static String vipDbName = "miaowu_vip_expression.db";

    /**
     * Lazily builds the shared instance on the first call; later calls return the same object and
     * ignore any other file names.
     */
    public static ExpressionDatabase getInstance() {
        if (instance == null) {
            instance = new ExpressionDatabase(mainDbName, expressionDbName, vipDbName);
        }
        return instance;
    }

    /**
     * Public, so code can also build a separate instance over other files; such an instance does
     * not replace the shared one.
     */
    public ExpressionDatabase(String name1, String name2, String name3) {
        super(name1, name2, name3);
    }

    // 获取一级分类
    public List<CategoryModel> getTopCategories() {
        // Top-level categories are the rows whose parent_id is -1; searchCategories excludes
        // exactly these rows.
        List<CategoryModel> list = new ArrayList<CategoryModel>();
        String selectionArgs[] = { "-1" };
        // Pinned rows (is_top descending) come first, then ascending ordering, so two pinned rows
        // are sorted by their ordering value.
        Cursor cursor = dbFirst.query("tb_category", null, "parent_id = ? and status = 1", selectionArgs,
                null, null, "is_top desc,ordering", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryModel item = CategoryModel.parseFromSqlite(cursor);
                list.add(item);
            }
        }
        // The cursor is closed only after the loop has consumed it; an exception inside
        // parseFromSqlite would skip this close.
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    // 获取分类（二级分类）
    public List<CategoryModel> getCategories(boolean isHot, int parentId) {
        // An empty list is returned when nothing matches or the query returns null, never null
        // itself.
        List<CategoryModel> list = new ArrayList<CategoryModel>();
        String selectionArgs[] = { String.valueOf(parentId) };
        String selection = "parent_id = ? and status = 1";
        String orderString = "is_top desc,ordering";
        // In hot mode the whole filter is replaced, so parentId is ignored and status is no longer
        // checked; for example getCategories(true, 5) returns every row with hot = 1 from any
        // parent, ordered by hot_ordering.
        if (isHot) {
            selection = "hot = ?";
            selectionArgs = new String[1];
            selectionArgs[0] = "1";
            orderString = "hot_ordering";
        }
        Cursor cursor = dbFirst.query("tb_category", null, selection, selectionArgs, null, null,
                orderString, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryModel item = CategoryModel.parseFromSqlite(cursor);
                list.add(item);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    // 按ID获取单个分类
    public CategoryModel getCategory(int parentId) {
        // Starts as an empty model, so a missing or disabled id returns a blank CategoryModel
        // instead of null; callers cannot tell "not found" from the result alone except by its
        // fields.
        CategoryModel item = new CategoryModel();
        String selectionArgs[] = { String.valueOf(parentId) };
        String selection = "id = ? and status = 1";
        Cursor cursor = dbFirst.query("tb_category", null, selection, selectionArgs, null, null, null, null);
        if (cursor != null) {
            // If several rows matched, the loop keeps overwriting, so the last row wins.
            while (cursor.moveToNext()) {
                item = CategoryModel.parseFromSqlite(cursor);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return item;
    }

    /**
     * Looks a category up by its exact name among active rows only (status = 1), with the same
     * blank-model and last-row-wins behaviour as getCategory.
     */
    public CategoryModel getCategoryByName(String categoryName) {
        CategoryModel item = new CategoryModel();
        String selectionArgs[] = { categoryName };
        String selection = "name = ? and status = 1";
        Cursor cursor = dbFirst.query("tb_category", null, selection, selectionArgs, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                item = CategoryModel.parseFromSqlite(cursor);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return item;
    }

    /**
     * Rewrites every editable column of the row whose id matches item.getId(); the id itself is
     * not changed, and an unknown id updates no rows without any error.
     */
    public void updateCategory(CategoryModel item) {
        ContentValues values = new ContentValues();
        values.put("name", item.getName());
        values.put("parent_id", item.getParentid());
        values.put("hot", item.getHot());
        values.put("hot_ordering", item.getHot_order());
        values.put("is_top", item.getIstop());
        values.put("ordering", item.getOrder());
        values.put("status", item.getStatus());
        values.put("tag", item.getTag());
        String whereClause = "id=?";
        String[] args = { String.valueOf(item.getId()) };
        dbFirst.update("tb_category", values, whereClause, args);
    }

    /**
     * Stores the caller's id explicitly instead of letting SQLite assign one, so inserting an id
     * that already exists throws if the table enforces uniqueness on it.
     */
    public void insertCategory(CategoryModel item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("name", item.getName());
        values.put("tag", item.getTag());
        values.put("parent_id", item.getParentid());
        values.put("hot", item.getHot());
        values.put("hot_ordering", item.getHot_order());
        values.put("is_top", item.getIstop());
        values.put("ordering", item.getOrder());
        values.put("tag", item.getTag());
        values.put("status", item.getStatus());
        dbFirst.insertOrThrow("tb_category", null, values);
    }

    // 获取分类表情
    public List<ExpressionModel> getExpressionsByCategory(int categoryId) {
        // Only active expressions (status = 1) of one category, in the same pinned-then-ordering
        // order as the category lists.
        List<ExpressionModel> list = new ArrayList<ExpressionModel>();
        String selectionArgs[] = { String.valueOf(categoryId) };
        String selection = "category_id = ? and status = 1";
        Cursor cursor = dbFirst.query("tb_expression", null, selection, selectionArgs, null, null,
                "is_top desc,ordering", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ExpressionModel item = ExpressionModel.parseFromSqlite(cursor);
                list.add(item);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    // 获取最近使用的表情
    public List<ExpressionModel> getRecentExpressions() {
        // Recent items come from the catalogue table on dbFirst and use its user_time column,
        // unlike getUsedExpressions, which reads used_time from dbSecond.
        List<ExpressionModel> list = new ArrayList<ExpressionModel>();
        String selectionArgs[] = { "" };
        // A row is kept only if user_time is not null and differs from the bound argument, and
        // newest timestamps come first.
        String selection = " user_time is not null and user_time != ? and status = 1";
        Cursor cursor = dbFirst.query("tb_expression", null, selection, selectionArgs, null, null,
                "user_time desc", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ExpressionModel item = ExpressionModel.parseFromSqlite(cursor);
                // user_time is read here and copied into the model's used-time field.
                long user_time = cursor.getLong(cursor.getColumnIndex("user_time"));
                item.setUsed_time(user_time);
                list.add(item);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return list;
    }

    // 获取使用过的非自定义表情
    public List<ExpressionModel> getUsedExpressions() {
        // Reads the user table on dbSecond, where diyflag 0 marks catalogue expressions the user
        // has used and 1 marks self-made ones.
        List<ExpressionModel> list = new ArrayList<ExpressionModel>();
        String selectionArgs[] = { "", "0" };

        String selection = " used_time is not null and  used_time != ? and diyflag = ?";
        Cursor cursor = dbSecond.query("tb_expression", null, selection, selectionArgs, null, null,
                "used_time desc", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Rows from dbSecond use different column names from the catalogue (category, _id,
                // category_name), so they are mapped by hand instead of through parseFromSqlite.
                ExpressionModel item = new ExpressionModel();
                item.setCategoryid(cursor.getInt(cursor.getColumnIndex("category")));
                item.setContent(cursor.getString(cursor.getColumnIndex("content")));
                item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                item.setCategoryname(cursor.getString(cursor.getColumnIndex("category_name")));
                item.setUsed_time(cursor.getLong(cursor.getColumnIndex("used_time")));
                // category_item holds the id of the source expression, as written by
                // insertDiyExpression, and is exposed as the collect id.
                item.setCollectid(cursor.getString(cursor.getColumnIndex("category_item")));
                list.add(item);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    // 获取VIP分类表情
    public List<ExpressionModel> getVipExpressionsByCategory(int categoryId) {
        // VIP rows are matched on the category column only, with no status filter and no ordering,
        // so they come back in the table's own order.
        List<ExpressionModel> list = new ArrayList<ExpressionModel>();
        String selectionArgs[] = { String.valueOf(categoryId) };
        String selection = "category = ?";
        Cursor cursor = dbThird.query("tb_vip_expression", null, selection, selectionArgs, null, null, null,
                null);
        // Debug logging of the cursor and each row step; it writes to logcat on every call.
        Log.d("vipClick", "cursor: " + cursor);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Log.d("vipClick", "moveToNext");
                ExpressionModel item = new ExpressionModel();
                item.setCategoryid(cursor.getInt(cursor.getColumnIndex("category")));
                item.setContent(cursor.getString(cursor.getColumnIndex("content")));
                item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                item.setCategoryname(cursor.getString(cursor.getColumnIndex("category_name")));
                item.setUsed_time(cursor.getLong(cursor.getColumnIndex("used_time")));
                item.setCollectid(cursor.getString(cursor.getColumnIndex("category_item")));
                list.add(item);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    // 按分类和类型获取表情
    public List<ExpressionModel> getExpressionsByCategoryAndDiy(int categoryId, boolean isDiy) {
        List<ExpressionModel> list = new ArrayList<ExpressionModel>();
        // isDiy is turned into "1" or "0" to match the integer diyflag column; SQLite compares the
        // bound text against the integer column's values.
        String selectionArgs[] = { String.valueOf(categoryId), (isDiy ? "1" : "0") };
        String selection = "category = ? and diyflag = ?";
        // Most recently used first, by used_time descending.
        Cursor cursor = dbSecond
                .query("tb_expression", null, selection, selectionArgs, null, null, "used_time desc", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ExpressionModel item = new ExpressionModel();
                item.setCategoryid(cursor.getInt(cursor.getColumnIndex("category")));
                item.setContent(cursor.getString(cursor.getColumnIndex("content")));
                item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                item.setCategoryname(cursor.getString(cursor.getColumnIndex("category_name")));
                item.setUsed_time(cursor.getLong(cursor.getColumnIndex("used_time")));
                item.setCollectid(cursor.getString(cursor.getColumnIndex("category_item")));
                list.add(item);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    // 获取全部表情
    public List<ExpressionModel> getAllExpressions() {
        // Null selection and arguments return every row of the user table with no ordering.
        List<ExpressionModel> list = new ArrayList<ExpressionModel>();
        String selectionArgs[] = null;
        String selection = null;
        Cursor cursor = dbSecond.query("tb_expression", null, selection, selectionArgs, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ExpressionModel item = new ExpressionModel();
                item.setCategoryid(cursor.getInt(cursor.getColumnIndex("category")));
                item.setContent(cursor.getString(cursor.getColumnIndex("content")));
                item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                item.setCategoryname(cursor.getString(cursor.getColumnIndex("category_name")));
                item.setUsed_time(cursor.getLong(cursor.getColumnIndex("used_time")));
                item.setCollectid(cursor.getString(cursor.getColumnIndex("category_item")));
                // Only this list fills in diyflag; the other dbSecond readers leave it at the
                // model's default, so callers that need the flag must use this method.
                item.setDiyflag(cursor.getInt(cursor.getColumnIndex("diyflag")));
                list.add(item);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    // 按类型获取表情
    public List<ExpressionModel> getExpressionsByDiyFlag(boolean isDiy) {
        List<ExpressionModel> list = new ArrayList<ExpressionModel>();
        // Same mapping as getExpressionsByCategoryAndDiy, but across all categories.
        String selectionArgs[] = { (isDiy ? "1" : "0") };
        String selection = "diyflag = ?";
        Cursor cursor = dbSecond
                .query("tb_expression", null, selection, selectionArgs, null, null, "used_time desc", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ExpressionModel item = new ExpressionModel();
                item.setCategoryid(cursor.getInt(cursor.getColumnIndex("category")));
                item.setContent(cursor.getString(cursor.getColumnIndex("content")));
                item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                item.setCategoryname(cursor.getString(cursor.getColumnIndex("category_name")));
                item.setUsed_time(cursor.getLong(cursor.getColumnIndex("used_time")));
                item.setCollectid(cursor.getString(cursor.getColumnIndex("category_item")));
                list.add(item);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    // 搜索查找分类
    public List<CategoryModel> searchCategories(String key) {
        List<CategoryModel> categories = new ArrayList<CategoryModel>();
        // The key is wrapped in % for a substring LIKE on both tag and name; % or _ inside key
        // also act as wildcards, and a null key becomes the literal text "%null%" through string
        // concatenation.
        String selectionArgs[] = { "%" + key + "%", "%" + key + "%" };
        // Only sub-categories (parent_id other than -1) that are active are searched.
        String selection = "(tag like ? or name like ?) and parent_id != -1 and status = 1";
        String order = "is_top desc,ordering";
        Cursor cursor = dbFirst.query("tb_category", null, selection, selectionArgs, null, null, order, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // This new model is replaced on the next line by the parsed one.
                CategoryModel item = new CategoryModel();
                item = CategoryModel.parseFromSqlite(cursor);
                categories.add(item);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return categories;
    }

    // 判断表情是否存在
    public boolean hasExpression(long expressionId) {
        // Checks the catalogue table on dbFirst by id regardless of status; only whether at least
        // one row exists matters.
        String selectionArgs[] = { expressionId + "" };
        String selection = "id = ?";
        Cursor cursor = dbFirst.query("tb_expression", null, selection, selectionArgs, null, null, null, null);
        boolean flag = cursor != null && cursor.moveToNext();
        if (cursor != null) {
            cursor.close();
        }
        return flag;
    }

    // 判断分类是否存在
    public boolean hasCategory(int categoryId) {
        // Same existence test for categories, also ignoring status.
        String selectionArgs[] = { categoryId + "" };
        String selection = "id = ?";
        Cursor cursor = dbFirst.query("tb_category", null, selection, selectionArgs, null, null, null, null);
        boolean flag = cursor != null && cursor.moveToNext();
        if (cursor != null) {
            cursor.close();
        }
        return flag;
    }

    // 获取自定义表情二级标签
    public List<CategoryModel> getDiyCategories(String diyFlag) {
        // diyFlag is bound as given, so callers pass "0" or "1".
        List<CategoryModel> list = new ArrayList<CategoryModel>();
        String selectionArgs[] = { diyFlag };
        String selection = "diyflag = ?";
        // Grouping on category returns one row per category present in the user table, turning
        // expression rows into a list of the categories they belong to, with only id and name
        // filled in.
        Cursor cursor = dbSecond.query("tb_expression", null, selection, selectionArgs, "category", null,
                "used_time desc", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryModel category = new CategoryModel();
                category.setId(cursor.getInt(cursor.getColumnIndex("category")));
                category.setName(cursor.getString(cursor.getColumnIndex("category_name")));
                list.add(category);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Inserts a catalogue expression with its own id; status is put twice with the same value, so
     * the second put simply overwrites the first.
     */
    public void insertExpression(ExpressionModel item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("tag", item.getTag());
        values.put("category_id", item.getCategoryid());
        values.put("content", item.getContent());
        values.put("status", item.getStatus());
        values.put("ordering", item.getOrdering());
        values.put("is_top", item.getTop());
        // The model's isnew value is stored in the is_show column, both here and in
        // updateExpression.
        values.put("is_show", item.getIsnew());
        values.put("status", item.getStatus());
        dbFirst.insertOrThrow("tb_expression", null, values);
    }

    /**
     * Updates every column except id and user_time, so the recent-use timestamp kept by
     * updateUserTime survives a catalogue refresh.
     */
    public void updateExpression(ExpressionModel item) {
        ContentValues values = new ContentValues();
        values.put("tag", item.getTag());
        values.put("category_id", item.getCategoryid());
        values.put("content", item.getContent());
        values.put("status", item.getStatus());
        values.put("ordering", item.getOrdering());
        values.put("is_top", item.getTop());
        values.put("is_show", item.getIsnew());
        final String whereClause = "id=?";
        final String[] whereArgs = { String.valueOf(item.getId()) };
        dbFirst.update("tb_expression", values, whereClause, whereArgs);
    }

    // 插入自定义表情
    public void insertDiyExpression(ExpressionModel item) {
        // Duplicate rule: an item with diyflag other than 1 is skipped when any row in dbSecond
        // already has the same content; an item with diyflag 1 is always inserted, even as a
        // duplicate.
        boolean flag = true;
        if (item.getDiyflag() != 1 && hasExpressionContent(item.getContent())) {
            flag = false;
        }

        if (flag) {
            ContentValues values = new ContentValues();
             values.put("tag", item.getTag());
             values.put("hot", item.getHot());
            values.put("content", item.getContent());
            // The source expression's id is kept in category_item, while the new row gets its own
            // _id from dbSecond.
            values.put("category_item", item.getId());
            values.put("category", item.getCategoryid());
            // The category name is copied from dbFirst at insert time; if the category is missing
            // or inactive, getCategory returns a blank model and its default name is stored.
            values.put("category_name", getCategory(item.getCategoryid()).getName());
            values.put("diyflag", item.getDiyflag());// 表情类型
            // used_time is stored as the millisecond clock value in text form, for example
            // "1700000000000", and the lists that sort by used_time desc place the newest insert
            // first.
            values.put("used_time", System.currentTimeMillis() + "");// 使用时间
            dbSecond.insertOrThrow("tb_expression", null, values);
        }
    }

    // 更新最近使用时间
    public void updateUserTime(ExpressionModel item) {
        // Writes the model's used time into the catalogue's user_time column, which feeds
        // getRecentExpressions.
        ContentValues values = new ContentValues();
        values.put("user_time", item.getUsed_time());
        String whereClause = "id=?";
        String[] whereArgs = { String.valueOf(item.getId()) };
        dbFirst.update("tb_expression", values, whereClause, whereArgs);
    }

    // 判断是否已存在相同内容的表情
    public boolean hasExpressionContent(String content) {
        // Matches exact content in the user table whatever its diyflag.
        String selectionArgs[] = { String.valueOf(content) };
        String selection = "content = ?";
        Cursor cursor = dbSecond
                .query("tb_expression", null, selection, selectionArgs, null, null, null, null);
        boolean flag = cursor != null && cursor.moveToNext();
        if (cursor != null) {
            cursor.close();
        }
        return flag;
    }

    // 判断有没有和当前自定义表情重复的官方表情
    public boolean hasOfficialExpression(String expression_str) {
        String selectionArgs[] = { String.valueOf(expression_str) };
        // Restricted to diyflag 0, so only catalogue expressions the user has used count as
        // official duplicates.
        String selection = "content = ?  and diyflag = 0";
        Cursor cursor = dbSecond
                .query("tb_expression", null, selection, selectionArgs, null, null, null, null);
        boolean flag = cursor != null && cursor.moveToNext();
        if (cursor != null) {
            cursor.close();
        }
        return flag;
    }

    // 获取和当前自定义表情重复的官方表情ID
    public int getExpressionId(String expression_str) {
        String selectionArgs[] = { String.valueOf(expression_str) };
        String selection = "content = ?  and diyflag = 0";
        Cursor cursor = dbSecond
                .query("tb_expression", null, selection, selectionArgs, null, null, null, null);
        // -1 is returned when no match exists; with several matches the first row's _id is used.
        int id = -1;
        if (cursor != null && cursor.moveToNext()) {
            id = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * Only content and category fields change; used_time and diyflag keep their stored values.
     */
    public void updateDiyExpression(ExpressionModel item) {
        ContentValues values = new ContentValues();
        values.put("content", item.getContent());
        values.put("category", item.getCategoryid());
        values.put("category_name", item.getCategoryname());
        String whereClause = "_id=?";
        String[] whereArgs = { String.valueOf(item.getId()) };
        dbSecond.update("tb_expression", values, whereClause, whereArgs);
    }

    // 删除自定义表情
    public int deleteDiyExpression(int diy_id) {
        // Returns the number of deleted rows, 0 when the _id does not exist.
        String[] whereArgs = { Integer.toString(diy_id) };
        return dbSecond.delete("tb_expression", "_id = ?", whereArgs);
    }

    // 更新最近使用时间
    public void updateUsedTime(ExpressionModel item) {
        // Bumps the user-table row keyed by _id so it moves to the top of lists ordered by
        // used_time desc.
        ContentValues values = new ContentValues();
        values.put("used_time", item.getUsed_time());
        String whereClause = "_id=?";
        String[] whereArgs = { String.valueOf(item.getId()) };
        dbSecond.update("tb_expression", values, whereClause, whereArgs);
    }

    // 删除自定义表情
    public int deleteExpression(Long id) {
        // String.valueOf on a null Long yields "null", which matches no numeric _id, so nothing is
        // deleted and 0 is returned.
        String[] whereArgs = { String.valueOf(id) };
        return dbSecond.delete("tb_expression", "_id = ?", whereArgs);
    }

    /**
     * The id string is bound as given; a value that matches no row leaves the table unchanged.
     */
    public void updateCategoryOrdering(String id, int ordering) {
        ContentValues values = new ContentValues();
        values.put("ordering", ordering);
        String whereClause = "id=?";
        String[] whereArgs = { id };
        dbFirst.update("tb_category", values, whereClause, whereArgs);
    }

    /**
     * Same as updateCategoryOrdering, but for catalogue expressions on dbFirst.
     */
    public void updateExpressionOrdering(String id, int ordering) {
        ContentValues values = new ContentValues();
        values.put("ordering", ordering);
        String whereClause = "id=?";
        String[] whereArgs = { id };
        dbFirst.update("tb_expression", values, whereClause, whereArgs);
    }

}
