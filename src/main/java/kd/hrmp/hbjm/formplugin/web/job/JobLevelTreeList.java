/*
 * Supplies level-scheme rows from hbjm_joblevelscmhr to the tree built by AbstractTreeListPlugin
 * and filters the list by the selected level scheme. Tree nodes and the list's permission
 * condition both come from getBuildScmData, which buildScmPermissionFilter calls again.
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
 * 树列表-职级方案支撑组织过滤插件
 */
public final class JobLevelTreeList extends AbstractTreeListPlugin {
    private static final Log logger = LogFactory.getLog(JobLevelTreeList.class);

    private static final String SPLIT = "#";

    @Override
    protected DynamicObject[] getBuildScmData() {
        Long userId = this.getUserIdWithPermission();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_joblevelscmhr");
        QFilter enableFilter;
        // With disabled schemes shown, every enable value except "10" passes; otherwise only "1".
        if (getIsShowDisableValue()) {
            enableFilter = new QFilter("enable", "!=", "10");
        } else {
            enableFilter = new QFilter("enable", "=", "1");
        }
        // When getUserIdWithPermission returns 0 no organization limit is added. Otherwise cached
        // organizations come first and the user's permitted organizations second; when both are
        // null the query keeps only the enable condition.
        if (userId != 0L) {
            List<Long> newOrgId = getSelectedOrgIdByCache();
            QFilter permOrgFilter = PermOrgQFilterUtil.assembleFilterByOr("hbjm_joblevelscmhr", newOrgId);
            if (permOrgFilter == null) {
                permOrgFilter = PermOrgQFilterUtil.getPermOrgs(userId, "hjm", "hbjm_joblevelscmhr");
            }
            if (permOrgFilter != null) {
                enableFilter.and(permOrgFilter);
            } else {
                logger.info("JobScmRepository#JobScm'perm is null");
            }
        }
        // Sorted by index ascending, giving the order of the tree nodes.
        return serviceHelper.queryOriginalArray("id,name,enable", new QFilter[]{enableFilter}, "index asc");
    }

    @Override
    public QFilter buildFilter(String nodeId, String filterCondition) {
        QFilter qFilter = null;
        // No condition for the root or an empty id, so the root lists all permitted rows; any
        // other id must parse as a long.
        if (null == nodeId || HRStringUtils.isEmpty(nodeId) || HRStringUtils.equalsIgnoreCase("01010", nodeId)) {
            return qFilter;
        }
        qFilter = new QFilter("joblevelscm.fbasedataid.id", "=", Long.parseLong(nodeId));
        return qFilter;
    }

    @Override
    public QFilter buildScmPermissionFilter() {
        // Builds an "in" condition over the ids of the schemes the tree shows; no rows means null,
        // which the base class replaces with a condition matching nothing.
        DynamicObject[] dynamicObjects = getBuildScmData();
        if (HRObjectUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        List<Long> ids = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        return new QFilter("joblevelscm.fbasedataid.id", "in", ids);
    }
}
