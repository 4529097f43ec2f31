-- VIP emoticons (assets/miaowu_vip_expression.db), read by ExpressionDatabase as dbThird.
-- Categories 5001-5003 are the children 表情1/2/3 of the "VIP表情" group. Written for this project.
-- Rebuild: see miaowu_0212.sql.
CREATE TABLE tb_vip_expression (_id INTEGER PRIMARY KEY, category INTEGER, content TEXT, category_name TEXT, used_time INTEGER, category_item TEXT);

INSERT INTO tb_vip_expression (_id, category, content, category_name) VALUES
 (1, 5001, '✧(≖ ◡ ≖✿)', '表情1'),
 (2, 5001, '(๑•̀ㅂ•́)و✧', '表情1'),
 (3, 5001, '☆*:.｡.o(≧▽≦)o.｡.:*☆', '表情1'),
 (4, 5002, '(◕‿◕✿)', '表情2'),
 (5, 5003, '(✪ω✪)', '表情3');
