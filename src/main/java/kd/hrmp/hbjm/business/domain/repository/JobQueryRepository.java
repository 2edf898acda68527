/*
 * Reads a single job row from hbjm_jobhr by id through a shared singleton, selecting only the id
 * and the low and high grade and level fields.
 */
package kd.hrmp.hbjm.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 职位查询仓储
 */
public final class JobQueryRepository {
    private static final JobQueryRepository INSTANCE = new JobQueryRepository();

    private JobQueryRepository() {
    }

    public static JobQueryRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The job with its low and high grades and levels, or null.
     */
    public DynamicObject queryJobInfoByID(long jobId) {
        // queryOne with an id equality filter; only the fields named in the select string are
        // read.
        return new HRBaseServiceHelper("hbjm_jobhr").queryOne("id,lowjobgrade,highjobgrade,lowjoblevel,highjoblevel",
            new QFilter[]{new QFilter("id", "=", jobId)});
    }
}
