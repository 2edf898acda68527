package kd.hrmp.hbjm.business.domain.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbjm.common.util.PermOrgQFilterUtil;

/**
 * 任职方案仓储
 */
public final class JobScmRepository {
    private static final String JOB_SCM = "hbjm_jobscmhr";
    private static final JobScmRepository INSTANCE = new JobScmRepository();

    private JobScmRepository() {
    }

    public static JobScmRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The job schemes the user may see: enabled ones, or every one but enable "10" when disabled ones are shown.
     */
    public DynamicObject[] queryJobScm(Long userId, List<Long> orgIds, Boolean isShowDisable, String orderCondition) {
        QFilter filter = Boolean.TRUE.equals(isShowDisable) ? new QFilter("enable", "!=", "10") : new QFilter("enable", "=", "1");
        addPermOrgFilter(filter, userId, JOB_SCM, orgIds);
        return new HRBaseServiceHelper(JOB_SCM).queryOriginalArray("id,name,enable", new QFilter[]{filter}, orderCondition);
    }

    /**
     * User id 0 adds no limit; otherwise the given organizations, or failing those the user's permitted ones.
     */
    static void addPermOrgFilter(QFilter filter, Long userId, String entity, List<Long> orgIds) {
        if (userId == 0L) {
            return;
        }
        QFilter permOrgFilter = PermOrgQFilterUtil.assembleFilterByOr(entity, orgIds);
        if (permOrgFilter == null) {
            permOrgFilter = PermOrgQFilterUtil.getPermOrgs(userId, "hjm", entity);
        }
        if (permOrgFilter != null) {
            filter.and(permOrgFilter);
        }
    }
}
