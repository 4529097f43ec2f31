/*
 * Fetches one page of the game list from the main host and turns each entry of the "games" array
 * into an AppModel. A single instance, created on the first getInstance call, serves all callers.
 * getGames builds the paging query and fetches the response. It then copies only the keys each
 * entry holds, mapping server keys onto differently named setters, for example icon to setImage,
 * word to setShortintro and url to setDownloadurl.
 */
package com.belrerel.yanwenzi.api2;

import com.belrerel.yanwenzi.business.model.AppModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.constant.AppConstants;
import com.belrerel.yanwenzi.common.util.JsonUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.belrerel.yanwenzi.remote.RemoteClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameListApi extends RemoteClient{
	
	/**
	 * Created on the first getInstance call and reused for every later one.
	 */
	private static GameListApi instance;
	
	public static GameListApi getInstance() {
		if(instance == null) {
			instance = new GameListApi();
		}
		return instance;
	}
	private int lastPage = 0;
	
	/**获取列表
	 * pageSize
	 * @return 列表
	 */
	public List<AppModel> getGames(int pageSize, int pageNumber) {
		// The server address comes from the setting, not from an ApiUrls entry.
		String u = AppConstants.MAIN_HOST + "/api/getGameList.do";
		// pageSize 20 and pageNumber 2 give the query pageSize=20&pageNumber=2.
		String q = "pageSize=" + pageSize + "&pageNumber=" + pageNumber;

		String json = fetchString(MyApplication.getInstance(), u, q);
		List<AppModel> models = new ArrayList<AppModel>();
		// An invalid response returns the empty list, never null.
		if (isValidResponse(json)) {
			List<Map<String, Object>> result = JsonUtil.parseList("games", json);
			for (int i = 0; i < result.size(); i++) {
				
				AppModel model = new AppModel();
				
				if(result.get(i).containsKey("id")) 
					model.setAppid(result.get(i).get("id").toString());
				
				if(result.get(i).containsKey("name")) 
					model.setName(result.get(i).get("name").toString());
				
				if(result.get(i).containsKey("icon")) 
					model.setImage(result.get(i).get("icon").toString());
				
				if(result.get(i).containsKey("word")) 
					model.setShortintro(result.get(i).get("word").toString());
				
				if(result.get(i).containsKey("url")) 
					model.setDownloadurl(result.get(i).get("url").toString());
				
				if(result.get(i).containsKey("packageName")) 
					model.setPackagename(result.get(i).get("packageName").toString());
				
				// A size that StringUtils.isEmpty reports as empty is parsed as "0", giving size
				// 0. Any other non-numeric text still throws NumberFormatException out of
				// getGames.
				if(result.get(i).containsKey("size")) 
					model.setSize(Long.parseLong(StringUtils.isEmpty(result.get(i).get("size").toString())? "0" :result.get(i).get("size").toString()));
				
				if(result.get(i).containsKey("recommendReason")) 
					model.setRecommendintro(result.get(i).get("recommendReason").toString());
				
				if(result.get(i).containsKey("category_name")) 
					model.setCategory(result.get(i).get("category_name").toString());
				
				// showNew is parsed as an int into setIsnew, so a non-numeric value throws
				// NumberFormatException.
				if(result.get(i).containsKey("showNew")) 
					model.setIsnew(Integer.parseInt(result.get(i).get("showNew").toString()));
				
				models.add(model);
			}
		}
		return models;
	}
}
