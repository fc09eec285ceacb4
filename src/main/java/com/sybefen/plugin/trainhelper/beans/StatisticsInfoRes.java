package com.sybefen.plugin.trainhelper.beans;

/**
 * A common result carrying id, pv, score and scoreCount, plus the like and favorite figures.
 */
public class StatisticsInfoRes extends CommonResult {

	public int id;
	public int pv;
	public int score;
	public int scoreCount;
	public int approveCount; // 赞数量
	public boolean approved; // 当前用户是否点赞
	public boolean favorited; // 当前用户是否收藏
}
