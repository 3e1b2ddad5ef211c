/*
 * Stand-in for Baidu's mobile statistics SDK (com.baidu.mobstat), which cannot be had here:
 * when collected statistics are sent. Nothing is sent here.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START
}
