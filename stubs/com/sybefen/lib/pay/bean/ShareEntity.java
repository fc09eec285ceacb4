// Stand-in for the host's share page argument (com.sybefen.lib.pay.bean); plug-in's callers only.
package com.sybefen.lib.pay.bean;

import java.io.Serializable;

public class ShareEntity implements Serializable {
    public String courseName;
    public String courseProfile;
    public String coverInnerUrl;
    public String coverOuterUrl;
    public String courseInnerUrl;
    public String courseOuterUrl;
}
