/*
 * Holds every server endpoint as a static final String made by joining one of three host constants
 * from AppConstants to a path under /api/ that ends in .do; a few paths go through /api/channel/.
 * Static fields initialize in textual order, so the three host fields must stay above every URL
 * that reads them, or a non-constant host would be read as null and give "null/api/...". Each path
 * starts with "/", so a host H should carry no trailing slash: H + "/api/doSample.do" gives
 * H/api/doSample.do. Only adwallOnoffWithBusiUrl carries a query string; it appends
 * AppConstants.BUSI_CODE as is with no encoding, so that value must already be URL-safe. The rest
 * of the request data is supplied separately by the callers. adwallOnoffUrl and
 * adwallOnoffStatusUrl build the same string, so either can be used for that endpoint.
 */
package com.belrerel.yanwenzi.api;

import com.belrerel.yanwenzi.common.constant.AppConstants;

/*API 放这里*/
public class ApiUrls {

	/**
	 * Base for all URL fields except four, covering the account, contribution, comment, channel,
	 * news, sign-in and activity endpoints. Changing it moves every one of those together. Both
	 * addDiyExpressionUrl and addDiyExpressionNewUrl add a custom expression, but only the second,
	 * at addDiyExpressionNew.do, is on this host.
	 */
	public final static String primaryHost = AppConstants.MAIN_HOST;
	/**
	 * Used by exactly three endpoints: addDiyExpressionUrl, syncKeywordUrl and addFeedbackUrl.
	 * addFeedbackUrl sits under the main-port heading yet still resolves here, so a change to this
	 * host moves feedback too.
	 */
	public final static String secondaryHost = AppConstants.SECONDARY_HOST;
	/**
	 * Read only by advertListUrl, so changing this host affects the advert list alone.
	 */
	public final static String tertiaryHost = AppConstants.TERTIARY_HOST;

	/* 版本更新检测url */
	public static final String checkUpdateUrl = primaryHost + "/api/checkForUpdate.do";

	/* 是否显示应用墙 */
	public static final String adwallOnoffWithBusiUrl = primaryHost + "/api/getAdwallOnoff.do?busi_code="
			+ AppConstants.BUSI_CODE;
	
	/* 获取推荐样本 */
	public static final String sampleListUrl = primaryHost + "/api/getSampleList.do";
	
	/* 采纳样本 */
	public static final String doSampleUrl = primaryHost + "/api/doSample.do";
	
	/* 用户添加自定义表情 */
	public static final String addDiyExpressionUrl = secondaryHost + "/api/addDiyExpression.do";
	
	// 关键词同步
	public static final String syncKeywordUrl = secondaryHost + "/api/syncKeyword.do";
	

	/* 获取广告列表 */
	public static final String advertListUrl = tertiaryHost + "/api/getAdvertList.do";
	
	
	/**************************** 主端口API **********************************/
	// 系统默认的表情信息
	public static final String syncSysExpressionUrl = primaryHost + "/api/syncSysExpressionNew.do";
	
	// 系统默认的分类信息
	public static final String syncSysCategoryUrl = primaryHost + "/api/syncSysCategoryNew.do";
	
	// 增加反馈内容
	public static final String addFeedbackUrl = secondaryHost + "/api/addFeedback.do";
	
	// 是否显示应用墙
	public static final String adwallOnoffUrl = primaryHost + "/api/getAdwallOnoff.do";

	// 是否有新的默认表情包
	public static final String hasNewExpressionUrl = primaryHost + "/api/hasNewExpressionNew.do";

	// 用户注册
	public static final String createUserUrl = primaryHost + "/api/createUser.do";

	// 用户登陆
	public static final String userLoginUrl = primaryHost + "/api/userLogin.do";

	// 表情列表
	public static final String contributionListUrl = primaryHost + "/api/getContributionList.do";

	// 创建一张表情
	public static final String createContributionUrl = primaryHost + "/api/createContributionNew.do";

	// 我的表情列表
	public static final String myContributionUrl = primaryHost + "/api/myContribution.do";

	// 删除表情
	public static final String deleteMyContributionUrl = primaryHost + "/api/deleteMyContribution.do";

	// 修改用户信息
	public static final String modifyUserInfoUrl = primaryHost + "/api/modifyUserInfo.do";

	// 点赞一张表情
	public static final String zanContributionUrl = primaryHost + "/api/zanContribution.do";

	// 取消点赞一张表情
	public static final String cancelZanContributionUrl = primaryHost + "/api/cancelZanContribution.do";

	// 获取新闻列表（通知）
	public static final String newsListUrl = primaryHost + "/api/getNewsList.do";

	// 获取未读新消息条数
	public static final String unreadNewNumberUrl = primaryHost + "/api/getUnreadNewNumber.do";

	// 阅读一条新闻（通知）
	public static final String readNewsUrl = primaryHost + "/api/readNews.do";

	// 修改密码
	public static final String modifyUserPasswdUrl = primaryHost + "/api/modifyUserPasswd.do";

	// 根据本机mac同步数据
	public static final String syncLocalMacUrl = primaryHost + "/api/syncLocalMac.do";

	// 根据本机mac同步购买过的数据
	public static final String syncLocalPayedUrl = primaryHost + "/api/syncLocalPayed.do";

	// 根据本机mac检查
	public static final String checkLocalMacUrl = primaryHost + "/api/checkLocalMac.do";

	// 忘记密码服务
	public static final String forgetUserPasswdUrl = primaryHost + "/api/forgetUserPasswd.do";

	// 收藏一条表情
	public static final String collectContributionUrl = primaryHost + "/api/collectContribution.do";

	// 取消收藏一条表情
	public static final String cancelContributionUrl = primaryHost + "/api/cancelContribution.do";

	// 获取收藏表情列表
	public static final String collectionListUrl = primaryHost + "/api/getCollectionList.do";

	// 分享表情的接口
	public static final String shareContributionUrl = primaryHost + "/api/shareContribution.do";
	
	// 获取评论列表
	public static final String commentListUrl = primaryHost + "/api/getCommentList.do";
	
	// 创建评论
	public static final String createCommentUrl = primaryHost + "/api/createComment.do";
	
	// 获取回复列表
	public static final String replyToListUrl = primaryHost + "/api/getReplyToList.do";
	
	// 用户未读评论信息列表
	public static final String userUnreadCommentListUrl = primaryHost + "/api/getUserUnreadCommentList.do";
	
	// 清除用户发出的评论列表
	public static final String clearCommentListFromUserUrl = primaryHost + "/api/channel/clearCommentListFromUser.do";
	
	// 清除回复评论
	public static final String clearReplyToCommentUrl = primaryHost + "/api/clearReplyToComment.do";
	
	// 清除用户收到的评论列表
	public static final String clearCommentListToUserUrl = primaryHost + "/api/channel/clearCommentListToUser.do";
	
	// 获取等待审核表情列表
	public static final String randomAuditContributionListUrl = primaryHost + "/api/getRandomAuditContributionList.do";
	
	// 审核通过或拒决表情
	public static final String auditContributionUrl = primaryHost + "/api/auditContribution.do";
	
	// 获取精选表情列表
	public static final String niceContributionListUrl = primaryHost + "/api/getNiceContributionList.do";
	
	// 获取最新表情列表
	public static final String newContributionListUrl = primaryHost + "/api/getNewContributionList.do";
	
	// 官方表情列表
	public static final String adminPublishContributionListUrl = primaryHost + "/api/getAdminPublishContributionList.do";
	
	// 用户原创表情列表
	public static final String userPublishContributionListUrl = primaryHost + "/api/getUserPublishContributionList.do";
	
	// 获取官方信息
	public static final String adminInfoUrl = primaryHost + "/api/getAdminInfo.do";
	
	// 获取用户信息
	public static final String userInfoUrl = primaryHost + "/api/getUserInfo.do";
	
	// 修改用户签名
	public static final String modifyUserSignUrl = primaryHost + "/api/modifyUserSign.do";
	
	// 获取分类最新信息
	public static final String categoryOrderInfoUrl = primaryHost + "/api/getCategoryOrderInfo.do";
	
	// 获取表情最新信息
	public static final String expressionOrderInfoUrl = primaryHost + "/api/getExpressionOrderInfo.do";
	
	// 收藏一条表情包
	public static final String collectExpressionUrl = primaryHost + "/api/collectExpression.do";
	
	// 取消收藏一条表情包
	public static final String cancelExpressionCollectionUrl = primaryHost + "/api/cancelExpressionCollection.do";
	
	// 获取表情包收藏列表
	public static final String expressionCollectionListUrl = primaryHost + "/api/getExpressionCollectionList.do";
	
	// 获取用户自定义表情列表
	public static final String diyExpressionListUrl = primaryHost + "/api/getDiyExpressionList.do";
	
	// 用户添加自定义表情
	public static final String addDiyExpressionNewUrl = primaryHost + "/api/addDiyExpressionNew.do";
	
	// 用户取消自定义表情
	public static final String cancelDiyExpressionUrl = primaryHost + "/api/cancelDiyExpression.do";
	
	// 用户未读评论数量
	public static final String unreadCommentListToUserNumberUrl = primaryHost + "/api/channel/getUnreadCommentListToUserNumber.do";
	
	// 清除用户未读新闻计数
	public static final String clearUnreadUserNewsUrl = primaryHost + "/api/channel/clearUnreadUserNews.do";
	
	// 清除用户未读表情评论计数
	public static final String clearUnreadUserContributionCommentNumberUrl = primaryHost + "/api/channel/clearUnreadUserContributionCommentNumber.do";
	
	// 取出一个有效的活动
	public static final String validHdConfigUrl = primaryHost + "/api/getValidHdConfig.do";
	
	// 增加一次活动计数
	public static final String addHdCountUrl = primaryHost + "/api/addHdCount.do";
	
	// 增加一次活动参与
	public static final String addHdJoinUrl = primaryHost + "/api/addHdJoin.do";
	
	// 用户表情举报
	public static final String createReportUrl = primaryHost + "/api/createReport.do";
	
	// 用户上传表情下载数量
	public static final String uploadExpressionCountUrl = primaryHost + "/api/uploadExpressionCount.do";
	
	// 用户登录，QQ登录
	public static final String userLoginByQQUrl = primaryHost + "/api/userLoginByQQ.do";
    
    // 获取频道列表
    public static final String channelListUrl = primaryHost + "/api/channel/getChannelList.do";
    
    // 用户发主题
    public static final String createPostUrl = primaryHost + "/api/channel/createPost.do";
    
    // 获取主题列表
    public static final String postListUrl = primaryHost + "/api/channel/getPostList.do";
    
    // 查询帖子评论列表
    public static final String channelCommentListUrl = primaryHost + "/api/channel/getCommentList.do";
    
    // 用户评论主题
    public static final String createChannelCommentUrl = primaryHost + "/api/channel/createComment.do";
    
    // 创建频道收藏
    public static final String createChannelCollectionUrl = primaryHost + "/api/channel/createChannelCollection.do";
    
    // 取消频道收藏
    public static final String cancelChannelCollectionUrl = primaryHost + "/api/channel/cancelChannelCollection.do";
    
    // 我的频道收藏列表
    public static final String userChannelCollectionListUrl = primaryHost + "/api/channel/getUserChannelCollectionList.do";
    
    // 用户创建主题收藏
    public static final String createPostCollectionUrl = primaryHost + "/api/channel/createPostCollection.do";
    
    // 取消收藏主题
    public static final String cancelPostCollectionUrl = primaryHost + "/api/channel/cancelPostCollection.do";
    
    // 我的主题收藏列表
    public static final String userPostCollectionListUrl = primaryHost + "/api/channel/getUserPostCollectionList.do";    
    
    // 主题点赞
    public static final String createPostZanUrl = primaryHost + "/api/channel/createPostZan.do";
    
    // 取消点赞
    public static final String cancelPostZanUrl = primaryHost + "/api/channel/cancelPostZan.do";
    
    // 查看某个人的帖子
    public static final String userPostListUrl = primaryHost + "/api/channel/getUserPostList.do";
    
    // 删除评论
    public static final String deleteCommentUrl = primaryHost + "/api/channel/deleteComment.do";
    
    // 获取用户收到的评论列表
	public static final String commentListToUserUrl = primaryHost + "/api/channel/getCommentListToUser.do";
	
	// 用户未读评论列表
	public static final String unreadCommentListFromUserUrl = primaryHost + "/api/channel/getUnreadCommentListFromUser.do";
	
	// 频道帖子评论举报
	public static final String createPostCommentReportUrl = primaryHost + "/api/channel/createPostCommentReport.do";
	
	// 表情评论举报
	public static final String createContributionCommentReportUrl = primaryHost + "/api/createContributionCommentReport.do";
	
	// 创建用户通知
	public static final String createUserNewsUrl = primaryHost + "/api/channel/createUserNews.do";
	
	// 获取用户通知列表
	public static final String userNewsListUrl = primaryHost + "/api/channel/getUserNewsList.do";
	
	// 清除用户通知
	public static final String clearUserNewsUrl = primaryHost + "/api/channel/clearUserNews.do";
	
	// 用户删除主题
	public static final String deletePostUrl = primaryHost + "/api/channel/deletePost.do";
	
	// 频道举报
	public static final String createChannelReportUrl = primaryHost + "/api/channel/createChannelReport.do";
	
	// 创建主题举报
	public static final String createPostReportUrl = primaryHost + "/api/channel/createPostReport.do";
	
	// 获取频道帖子统计
	public static final String channelPostCountsUrl = primaryHost + "/api/channel/getChannelPostCounts.do";
	
	// 获取系统推送通知地址
	public static final String sysNewsListUrl = primaryHost + "/api/getSysNewsList.do";
	
	// 用户签到接口
	public static final String addUserSigninInfoUrl = primaryHost + "/api/addUserSigninInfo.do";
	
	// 查询用户是否当天签到
	public static final String querySigninInfoUrl = primaryHost + "/api/queryUserSigninInfo.do";
	
	// 查询系统日期
	public static final String querySysDateUrl = primaryHost + "/api/querySysDate.do";
	
	// 是否开启应用墙支持
	public static final String adwallOnoffStatusUrl = primaryHost + "/api/getAdwallOnoff.do";

}
