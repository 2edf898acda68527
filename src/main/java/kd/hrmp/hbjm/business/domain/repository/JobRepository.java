package kd.hrmp.hbjm.business.domain.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 职位仓储
 */
public final class JobRepository {
    private static final String JOB = "hbjm_jobhr";
    private static final JobRepository INSTANCE = new JobRepository();

    private JobRepository() {
    }

    public static JobRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The current jobs the user may see in the organizations, with their schemes, sequence, family and class; user
     * id 0 means no permission limit.
     */
    public DynamicObject[] getJobIdByPermFilter(Long userId, List<Long> orgIds) {
        QFilter filter = new QFilter("iscurrentversion", "=", "1");
        JobScmRepository.addPermOrgFilter(filter, userId, JOB, orgIds);
        return new HRBaseServiceHelper(JOB).query("id,jobscm,jobseq,jobfamily,jobclass", new QFilter[]{filter});
    }
}
