/*
 * Dialog for picking a low and a high job level within one job level scheme. initialize reads the
 * scheme id and, from an optional job, that job's current sequence bounds. afterBindData queries
 * the level tables with these values into an id filter, caches the filter serialized, and presets
 * any passed-in level that the filter allows. Each lookup restores the cached filter and adds a
 * sequence bound taken from the other field. The donothing operation returns both levels to the
 * parent and closes.
 */
package kd.hrmp.hbjm.formplugin.web.joblevel;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hrmp.hbjm.business.domain.repository.JobQueryRepository;

public final class JobLevelRangePlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {
    private static final int DEFAULT_CAPACITY = 10;
    private static final String JOBLEVELSEQ = "joblevelseq";
    private static final String LOW_JOB_LEVEL = "lowjoblevel";
    private static final String HIGH_JOB_LEVEL = "highjoblevel";
    //查询job职级序列查询职级ID的全局列表
    private Set<Long> globalIds = ConcurrentHashMap.newKeySet();
    //往缓存中放的key值
    private static final String GLOBALFILTER = "globalFilter";
    /**
     * A value of 0 means no scheme was passed.
     */
    private long jobLevelScmId = 0L;
    /**
     * Sequence bounds taken from the job. A value of 0 means no bound on that side.
     */
    private int lowJobLevel = 0;
    private int highJobLevel = 0;

    @Override
    public void initialize() {
        super.initialize();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Parsed from the string form, so a non-numeric value throws NumberFormatException.
        Object jobLevelScm = customParams.get("joblevelscm");
        if (jobLevelScm != null) {
            jobLevelScmId = Long.parseLong(jobLevelScm.toString());
        }

        Object job = customParams.get("job");
        // The job is used only when passed as a Long.
        if (Objects.nonNull(job) && job instanceof Long) {
            this.queryJobInfo((Long)job);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Reset before the filter is built, because getLevelIds fills the set only when it is
        // empty and otherwise keeps just the ids found in both.
        globalIds = new HashSet<>(8);
        QFilter filter = this.buildJobLevelFilter();
        // Stored as Base64 so that beforeF7Select can rebuild the filter without running the query
        // again.
        this.getPageCache().put(GLOBALFILTER, SerializationUtils.serializeToBase64(filter));
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object lowLevel = formShowParameter.getCustomParam(LOW_JOB_LEVEL);
        // The preset is applied only when it equals one of the allowed ids. With no allowed ids,
        // nothing is preset.
        if (!Objects.isNull(lowLevel) && !ObjectUtils.isEmpty(globalIds) && globalIds.contains(lowLevel)) {
            this.getModel().setValue(LOW_JOB_LEVEL, lowLevel);
            this.getView().updateView(LOW_JOB_LEVEL);
        }

        Object highLevel = formShowParameter.getCustomParam(HIGH_JOB_LEVEL);
        if (!Objects.isNull(highLevel) && !ObjectUtils.isEmpty(globalIds) && globalIds.contains(highLevel)) {
            this.getModel().setValue(HIGH_JOB_LEVEL, highLevel);
            this.getView().updateView(HIGH_JOB_LEVEL);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate)args.getSource();
        if ("donothing".equals(formOperate.getOperateKey())) {
            DynamicObject highdataObj = (DynamicObject)this.getModel().getValue(HIGH_JOB_LEVEL);
            DynamicObject lowdataObj = (DynamicObject)this.getModel().getValue(LOW_JOB_LEVEL);
            HashMap<String, Object> returnData = new HashMap<>(4);
            // A single chosen level is returned as both low and high. Example: choosing only low
            // L3 returns low L3 and high L3. If neither is chosen, both values are null.
            if (Objects.isNull(lowdataObj) && !Objects.isNull(highdataObj)) {
                returnData.put(LOW_JOB_LEVEL, highdataObj);
                returnData.put(HIGH_JOB_LEVEL, highdataObj);
            } else if (!Objects.isNull(lowdataObj) && Objects.isNull(highdataObj)) {
                returnData.put(LOW_JOB_LEVEL, lowdataObj);
                returnData.put(HIGH_JOB_LEVEL, lowdataObj);
            } else {
                returnData.put(LOW_JOB_LEVEL, lowdataObj);
                returnData.put(HIGH_JOB_LEVEL, highdataObj);
            }

            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit lowjoblevelEdit = this.getView().getControl(LOW_JOB_LEVEL);
        lowjoblevelEdit.addBeforeF7SelectListener(this);
        BasedataEdit highjoblevelEdit = this.getView().getControl(HIGH_JOB_LEVEL);
        highjoblevelEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        ArrayList<QFilter> filters = new ArrayList<>();
        String fieldKey = evt.getProperty().getName();
        IDataModel model = this.getModel();
        String filterStr = this.getPageCache().get(GLOBALFILTER);
        QFilter scmFilter;
        if (HRStringUtils.isNotEmpty(filterStr)) {
            scmFilter = (QFilter)SerializationUtils.deSerializeFromBase64(filterStr);
            filters.add(scmFilter);
        }

        DynamicObject lowDy = (DynamicObject)model.getValue(LOW_JOB_LEVEL);
        DynamicObject highDy = (DynamicObject)model.getValue(HIGH_JOB_LEVEL);
        // Each field is bounded by the other. Example: with high at sequence 8, the low lookup
        // lists sequences up to 8. With low at 3, the high lookup lists sequences from 3 up.
        if (null != highDy && LOW_JOB_LEVEL.equals(fieldKey)) {
            scmFilter = new QFilter(JOBLEVELSEQ, "<=", highDy.get(JOBLEVELSEQ));
            filters.add(scmFilter);
        } else if (null != lowDy && HIGH_JOB_LEVEL.equals(fieldKey)) {
            scmFilter = new QFilter(JOBLEVELSEQ, ">=", lowDy.get(JOBLEVELSEQ));
            filters.add(scmFilter);
        }

        ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
        showParameter.getListFilterParameter().setQFilters(filters);
        String orderBy = "joblevelseq asc";
        showParameter.getListFilterParameter().setOrderBy(orderBy);
    }

    private QFilter buildJobLevelFilter() {
        String sql = "";
        Object[] pObjects = null;
        // Without a scheme id no query runs, and the "1 != 1" filter can never hold, so both
        // lookups list no levels.
        if (this.jobLevelScmId != 0L) {
            sql = "select joblevel.fid from t_hbjm_joblevel joblevel left join t_hbjm_joblevelscmmul joblevelscmmul on joblevel.fid = joblevelscmmul.fid where joblevelscmmul.fbasedataid= ?  ";
            // Parameters follow placeholder order: scheme id, high bound, low bound. Example: high
            // 5 and low 2 give [scmId, 5, 2], which means sequence 2 to 5 inclusive.
            if (this.highJobLevel > 0 && this.lowJobLevel > 0) {
                pObjects = new Object[3];
                sql = sql + "and joblevel.fjoblevelseq <= ?  and joblevel.fjoblevelseq >= ? ";
                pObjects[1] = this.highJobLevel;
                pObjects[2] = this.lowJobLevel;
            } else if (this.highJobLevel > 0) {
                pObjects = new Object[2];
                sql = sql + "and joblevel.fjoblevelseq <= ? ";
                pObjects[1] = this.highJobLevel;
            } else if (this.lowJobLevel > 0) {
                pObjects = new Object[2];
                sql = sql + "and joblevel.fjoblevelseq >= ? ";
                pObjects[1] = this.lowJobLevel;
            } else {
                pObjects = new Object[1];
            }

            pObjects[0] = this.jobLevelScmId;
            List<Long> ids = this.getLevelIds(sql, pObjects);
            QFilter qFilter;
            if (!Objects.isNull(ids) && ids.size() > 0) {
                qFilter = new QFilter("id", "in", ids);
                return qFilter;
            } else {
                // If the first query finds nothing, the same query runs again and its result
                // becomes the id list.
                List<Long> retriedIds = this.getLevelIds(sql, pObjects);
                qFilter = new QFilter("id", "in", retriedIds);
                return qFilter;
            }
        } else {
            return new QFilter("1", "!=", 1);
        }
    }

    private void queryJobInfo(long jobId) {
        if (jobId != 0L) {
            DynamicObject job = JobQueryRepository.getInstance().queryJobInfoByID(jobId);
            if (!HRObjectUtils.isEmpty(job)) {
                long low = job.getLong("lowjoblevel.id");
                int lowSeq = job.getInt("lowjoblevel.joblevelseq");
                long high = job.getLong("highjoblevel.id");
                int highSeq = job.getInt("highjoblevel.joblevelseq");
                // Only non-zero ids set a bound. Example: a job with just a low level at sequence
                // 3 sets lowJobLevel to 3 and leaves highJobLevel at 0.
                if (low != 0L && high != 0L) {
                    this.lowJobLevel = lowSeq;
                    this.highJobLevel = highSeq;
                } else if (low != 0L) {
                    this.lowJobLevel = lowSeq;
                } else if (high != 0L) {
                    this.highJobLevel = highSeq;
                }
            }
        }

    }

    private List<Long> getLevelIds(String sql, Object[] pObjects) {
        // Ids come back in ascending sequence order. Only the first column is read.
        sql = sql + " order by joblevel.fjoblevelseq asc";
        DBRoute dbRoute = new DBRoute("hr");
        List<Long> ids = HRDBUtil.query(dbRoute, sql, pObjects, new ResultSetHandler<List<Long>>() {
            @Override
            public List<Long> handle(ResultSet rs) throws Exception {
                List<Long> list = new ArrayList<>(DEFAULT_CAPACITY);

                while(rs.next()) {
                    list.add(rs.getLong(1));
                }

                return list;
            }
        });
        // An empty set takes all ids. Otherwise it keeps only the ids also present in this result,
        // so repeated calls narrow it to their intersection.
        if (ObjectUtils.isEmpty(this.globalIds)) {
            globalIds.addAll(ids);
        } else {
            List<Long> finalIds = ids;
            globalIds = globalIds.stream().filter(id -> !ObjectUtils.isEmpty(finalIds) && finalIds.contains(id)).collect(Collectors.toSet());
        }

        return ids;
    }
}
