-- The user's favorites (diyflag 0) and DIY emoticons (diyflag 1) (assets/myexpression_20140514.db),
-- read by ExpressionDatabase as dbSecond. Ships empty. Rebuild: see miaowu_0212.sql.
CREATE TABLE tb_expression (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, category INTEGER, category_name TEXT, category_item TEXT, diyflag INTEGER, used_time INTEGER, tag TEXT, hot INTEGER);
