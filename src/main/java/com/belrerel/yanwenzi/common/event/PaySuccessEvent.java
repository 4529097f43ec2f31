package com.belrerel.yanwenzi.common.event;

/* 支付成功 */
public class PaySuccessEvent {
}
