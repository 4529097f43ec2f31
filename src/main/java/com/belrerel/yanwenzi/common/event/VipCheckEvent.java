package com.belrerel.yanwenzi.common.event;

/* 会员状态需要重新查询 */
public class VipCheckEvent {
}
