/*
 * Response holding a list of course channels and an upgrade flag, with error state inherited from
 * CommonResult.
 */
package com.sybefen.plugin.trainhelper.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class ChannelListsResult extends CommonResult implements Serializable {
    public ArrayList<CourseChannelVO> courseChannels;
    public boolean needToUpgrade;
}
