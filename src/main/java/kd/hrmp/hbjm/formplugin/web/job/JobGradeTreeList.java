/*
 * Supplies grade-scheme rows from hbjm_jobgradescmhr to the tree built by AbstractTreeListPlugin
 * and filters the list by the selected grade scheme. getBuildScmData runs both when the tree is
 * built and inside buildScmPermissionFilter, so the tree nodes and the list's permission condition
 * come from the same query.
 */
package kd.hrmp.hbjm.formplugin.web.job;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbjm.common.util.PermOrgQFilterUtil;

/**
 * 树列表-职等方案支撑组织过滤插件
 */
public final class JobGradeTreeList extends AbstractTreeListPlugin {
    private static final Log logger = LogFactory.getLog(JobGradeTreeList.class);

    private static final String SPLIT = "#";

    @Override
    protected DynamicObject[] getBuildScmData() {
        Long userId = this.getUserIdWithPermission();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobgradescmhr");
        QFilter enableFilter;
        // Showing disabled schemes widens the enable condition from "1" alone to anything other
        // than "10".
        if (getIsShowDisableValue()) {
            enableFilter = new QFilter("enable", "!=", "10");
        } else {
            enableFilter = new QFilter("enable", "=", "1");
        }
        // A user id of 0 skips organization limits. Otherwise the organizations from
        // getSelectedOrgIdByCache are tried first, then the user's permitted organizations; if
        // both give null, only the enable condition applies.
        if (userId != 0L) {
            List<Long> newOrgId = getSelectedOrgIdByCache();
            QFilter permOrgFilter = PermOrgQFilterUtil.assembleFilterByOr("hbjm_jobgradescmhr", newOrgId);
            if (permOrgFilter == null) {
                permOrgFilter = PermOrgQFilterUtil.getPermOrgs(userId, "hjm", "hbjm_jobgradescmhr");
            }
            if (permOrgFilter != null) {
                enableFilter.and(permOrgFilter);
            } else {
                logger.info("JobScmRepository#JobScm'perm is null");
            }
        }
        // Rows come back in ascending index order, which becomes the order of the tree nodes.
        return serviceHelper.queryOriginalArray("id,name,enable", new QFilter[]{enableFilter}, "index asc");
    }

    @Override
    public QFilter buildFilter(String nodeId, String filterCondition) {
        QFilter qFilter = null;
        // The root and empty ids produce no condition, so the root shows every permitted row;
        // other ids must be numeric or Long.parseLong throws.
        if (null == nodeId || HRStringUtils.isEmpty(nodeId) || HRStringUtils.equalsIgnoreCase("01010", nodeId)) {
            return qFilter;
        }
        qFilter = new QFilter("jobgradescm.fbasedataid.id", "=", Long.parseLong(nodeId));
        return qFilter;
    }

    @Override
    public QFilter buildScmPermissionFilter() {
        // Limits the list to rows whose grade scheme is among those the tree shows; an empty
        // result returns null, which the base class turns into a condition matching nothing.
        DynamicObject[] dynamicObjects = getBuildScmData();
        if (HRObjectUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        List<Long> ids = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        return new QFilter("jobgradescm.fbasedataid.id", "in", ids);
    }



}
