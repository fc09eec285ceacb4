/*
 * Carries a result that fastjson decodes from keys M1 to M3: an open user id, a corp id and an
 * upgrade flag. The annotated constructor is the only way to build one.
 */
package com.sybefen.plugin.trainhelper.beans;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * 成员是否已经成功授权
 */
public class AuthUserCodeResult {
    @JSONField(name = "M1")
    public String openUserId;

    @JSONField(name = "M2")
    public String corpId;

    @JSONField(name = "M3")
    public boolean needToUpgrade;

    @JSONCreator
    public AuthUserCodeResult(@JSONField(name = "M1") String openUserId, @JSONField(name = "M2") String corpId,@JSONField(name = "M3") boolean needToUpgrade) {
        this.openUserId = openUserId;
        this.corpId = corpId;
        this.needToUpgrade = needToUpgrade;
    }
}
