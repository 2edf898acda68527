package kd.hrmp.hbjm.common.util;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 组织权限过滤条件工具
 */
public final class PermOrgQFilterUtil {

    private PermOrgQFilterUtil() {
    }

    /**
     * Rows created by or assigned to any of the organizations; null when no organization is given.
     */
    public static QFilter assembleFilterByOr(String entity, List<Long> orgIds) {
        if (HRObjectUtils.isEmpty(orgIds)) {
            return null;
        }
        return new QFilter("createorg.id", "in", orgIds).or("useorg.id", "in", orgIds);
    }

    /**
     * Rows of the organizations the user may use for the app and entity; null when every organization is
     * permitted, and a condition that no row holds when none is.
     */
    public static QFilter getPermOrgs(Long userId, String appId, String entity) {
        List<Long> permOrgIds = PermissionServiceHelper.getPermOrgs(userId, appId, entity);
        if (permOrgIds == null) {
            return null;
        }
        return new QFilter("createorg.id", "in", permOrgIds).or("useorg.id", "in", permOrgIds);
    }
}
