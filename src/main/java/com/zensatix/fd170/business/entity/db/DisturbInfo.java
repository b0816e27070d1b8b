package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

/**
 * Do-not-disturb row of one user, looked up by userId.
 */
@DbTable("fd170_t_disturb")
public class DisturbInfo extends BaseInfo {

    public String userId;
}
