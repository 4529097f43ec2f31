-- The official catalogue (assets/miaowu_0212.db), read by ExpressionDatabase as dbFirst.
-- Categories and emoticons written for this project. Rebuild the asset from src/main with:
--   for n in miaowu_0212 myexpression_20140514 miaowu_vip_expression; do rm -f assets/$n.db; sqlite3 assets/$n.db < db/$n.sql; done
CREATE TABLE tb_category (id INTEGER UNIQUE, name TEXT, parent_id INTEGER, status INTEGER, is_top INTEGER, ordering INTEGER, hot INTEGER, hot_ordering INTEGER, tag TEXT);
CREATE TABLE tb_expression (id INTEGER UNIQUE, tag TEXT, category_id INTEGER, content TEXT, status INTEGER, ordering INTEGER, is_top INTEGER, is_show INTEGER, user_time INTEGER);

INSERT INTO tb_category (id, name, parent_id, status, is_top, ordering, hot, hot_ordering, tag) VALUES
 (1, '开心', -1, 1, 1, 1, 0, 0, ''),
 (2, '动物', -1, 1, 0, 2, 0, 0, ''),
 (3, '日常', -1, 1, 0, 3, 0, 0, ''),
 (11, '笑脸', 1, 1, 0, 1, 1, 1, '笑 开心 smile'),
 (12, '大笑', 1, 1, 0, 2, 0, 0, '哈哈 laugh'),
 (21, '猫咪', 2, 1, 0, 1, 1, 2, '猫 喵 cat'),
 (22, '小熊', 2, 1, 0, 2, 0, 0, '熊 bear'),
 (31, '问候', 3, 1, 0, 1, 0, 0, '你好 hello 早安'),
 (32, '晚安', 3, 1, 0, 2, 0, 0, '睡觉 sleep');

INSERT INTO tb_expression (id, tag, category_id, content, status, ordering, is_top, is_show) VALUES
 (1101, '笑', 11, '(^_^)', 1, 1, 0, 0),
 (1102, '笑', 11, '(＾▽＾)', 1, 2, 0, 0),
 (1103, '笑', 11, '(*^ω^*)', 1, 3, 0, 0),
 (1104, '笑', 11, '(◕‿◕)', 1, 4, 0, 0),
 (1105, '笑', 11, '(^▽^)', 1, 5, 0, 0),
 (1106, '笑', 11, '(´∀`)', 1, 6, 0, 0),
 (1107, '笑', 11, '(^ｰ^)', 1, 7, 0, 0),
 (1108, '笑', 11, '(•‿•)', 1, 8, 0, 0),
 (1201, '哈哈', 12, '(≧▽≦)', 1, 1, 0, 0),
 (1202, '哈哈', 12, 'ヽ(°▽°)ノ', 1, 2, 0, 0),
 (2101, '猫', 21, '(=^･ω･^=)', 1, 1, 0, 0),
 (2102, '猫', 21, '(^・x・^)', 1, 2, 0, 0),
 (2103, '猫', 21, 'ฅ(^ω^)ฅ', 1, 3, 0, 0),
 (2201, '熊', 22, 'ʕ•ᴥ•ʔ', 1, 1, 0, 0),
 (3101, '你好', 31, '(・ω・)ノ', 1, 1, 0, 0),
 (3102, '你好', 31, 'ヾ(＾∇＾)', 1, 2, 0, 0),
 (3201, '晚安', 32, '(-_-)zzZ', 1, 1, 0, 0);
