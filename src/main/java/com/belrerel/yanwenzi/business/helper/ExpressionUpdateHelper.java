/*
 * Starts the expression update service and passes it a date in the "date" extra. The date is the
 * value saved under "updatedatenew", or AppConstants.DEFAULT_UPDATE_DATE when nothing is saved
 * yet, so the service always receives a non-empty date.
 */
package com.belrerel.yanwenzi.business.helper;

import android.content.Context;
import android.content.Intent;

import com.belrerel.yanwenzi.common.constant.AppConstants;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.service.ExpressionUpdateService;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;

public class ExpressionUpdateHelper {

    public static void startExpressionUpdate(Context context){

        String date = PreferenceUtil.getString(MyApplication.getInstance(), "updatedatenew");
        if (StringUtils.isEmpty(date)) {
            date = AppConstants.DEFAULT_UPDATE_DATE;
        }
        Intent intent = new Intent(context, ExpressionUpdateService.class);
        intent.putExtra("date", date);
        context.startService(intent);
    }
}
