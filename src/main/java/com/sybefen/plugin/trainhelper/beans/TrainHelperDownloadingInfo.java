/*
 * Pairs a Course with its LearnVideoMobResult in one Serializable holder.
 */
package com.sybefen.plugin.trainhelper.beans;

import java.io.Serializable;

public class TrainHelperDownloadingInfo implements Serializable{
    public Course course;
    public LearnVideoMobResult mobResult;
}
