/*
 * Six named log categories; the enum carries no fields or behaviour.
 */
package com.mivinex.plugin.statistics.common;

public enum LogTypeE {
	ERROR_INFO, OPR_DETAIL_INFO, EVENT_INFO, INIT_INFO, EVENT_TIME, FLOW_ADD_INFO
}
