/*
 * A dialog for picking a low and a high job grade as a range, limited to the grades of one grade
 * scheme and optionally to a job's existing grade range. initialize reads the jobgradescm and job
 * custom parameters into fields. afterBindData runs a SQL query for the allowed grade ids, stores
 * the resulting id filter in the page cache and preselects the passed-in grades when they are
 * allowed. beforeF7Select reapplies that cached filter plus a sequence bound taken from the other
 * field. The donothing operation returns both grades to the parent and closes the dialog.
 */
package kd.hrmp.hbjm.formplugin.web.jobgrade;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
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

public final class JobGradeRangePlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {
    private static final int DEFAULT_CAPACITY = 10;
    private static final String JOBGRADESEQ = "jobgradeseq";
    private static final String LOW_JOB_GRADE = "lowjobgrade";
    private static final String HIGH_JOB_GRADE = "highjobgrade";
    /**
     * Collects the ids returned by getGradeIds, intersected across calls. afterBindData replaces
     * it with a fresh set before building the filter.
     */
    private Set<Long> globalIds = ConcurrentHashMap.newKeySet();
    private static final String GLOBALFILTER = "globalFilter";
    /**
     * The scheme id from the jobgradescm parameter; 0 means none was passed.
     */
    private long jobGradeScmId = 0L;
    /**
     * Grade sequence bounds from the job passed as job; 0 means that bound is not applied in the
     * SQL.
     */
    private int lowJobGrade = 0;
    private int highJobGrade = 0;

    @Override
    public void initialize() {
        super.initialize();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        if (formShowParameter.getCustomParam("jobgradescm") != null) {
            // The value goes through toString, so numeric and string parameters both parse. A
            // non-numeric string throws NumberFormatException.
            this.jobGradeScmId = Long.parseLong(formShowParameter.getCustomParam("jobgradescm").toString());
        }

        Object job = formShowParameter.getCustomParam("job");
        // Only a Long job id triggers the lookup. Any other type leaves both sequence bounds at 0.
        if (Objects.nonNull(job) && job instanceof Long) {
            this.queryJobInfo((Long)job);
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        this.globalIds = new HashSet<>(8);
        QFilter filter = this.buildJobGradeFilter();
        // The filter is stored as Base64 in the page cache so that beforeF7Select can rebuild it
        // without running the query again.
        this.getPageCache().put(GLOBALFILTER, SerializationUtils.serializeToBase64(filter));
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object lowGrade = formShowParameter.getCustomParam(LOW_JOB_GRADE);
        // A preset grade is applied only if it is among the allowed ids. An empty result means
        // nothing is preselected.
        if (!Objects.isNull(lowGrade) && !ObjectUtils.isEmpty(this.globalIds)) {
            if (this.globalIds.contains(lowGrade)) {
                this.getModel().setValue(LOW_JOB_GRADE, lowGrade);
                this.getView().updateView(LOW_JOB_GRADE);
            }
        }

        Object highGrade = formShowParameter.getCustomParam(HIGH_JOB_GRADE);
        if (!Objects.isNull(highGrade) && !ObjectUtils.isEmpty(this.globalIds)) {
            if (this.globalIds.contains(highGrade)) {
                this.getModel().setValue(HIGH_JOB_GRADE, highGrade);
                this.getView().updateView(HIGH_JOB_GRADE);
            }
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate)args.getSource();
        if ("donothing".equals(formOperate.getOperateKey())) {
            DynamicObject highdataObj = (DynamicObject)this.getModel().getValue(HIGH_JOB_GRADE);
            DynamicObject lowdataObj = (DynamicObject)this.getModel().getValue(LOW_JOB_GRADE);
            HashMap<String, Object> returnData = new HashMap<>();
            // A single chosen grade is returned as both bounds: choosing only low = G3 gives low =
            // high = G3. If neither grade is chosen, both entries are null.
            if (Objects.isNull(lowdataObj) && !Objects.isNull(highdataObj)) {
                returnData.put(LOW_JOB_GRADE, highdataObj);
                returnData.put(HIGH_JOB_GRADE, highdataObj);
            } else if (!Objects.isNull(lowdataObj) && Objects.isNull(highdataObj)) {
                returnData.put(LOW_JOB_GRADE, lowdataObj);
                returnData.put(HIGH_JOB_GRADE, lowdataObj);
            } else {
                returnData.put(LOW_JOB_GRADE, lowdataObj);
                returnData.put(HIGH_JOB_GRADE, highdataObj);
            }

            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit lowJobGradeEdit = this.getView().getControl(LOW_JOB_GRADE);
        lowJobGradeEdit.addBeforeF7SelectListener(this);
        BasedataEdit highJobGradeEdit = this.getView().getControl(HIGH_JOB_GRADE);
        highJobGradeEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        ArrayList<QFilter> filters = new ArrayList<>();
        String fieldKey = evt.getProperty().getName();
        IDataModel model = this.getModel();
        String filterStr = this.getPageCache().get(GLOBALFILTER);
        if (HRStringUtils.isNotEmpty(filterStr)) {
            QFilter scmFilter = (QFilter)SerializationUtils.deSerializeFromBase64(filterStr);
            filters.add(scmFilter);
        }

        DynamicObject lowDy = (DynamicObject)model.getValue(LOW_JOB_GRADE);
        DynamicObject highDy = (DynamicObject)model.getValue(HIGH_JOB_GRADE);
        // Each picker is bounded by the other field's sequence so that low never exceeds high. For
        // example, when picking low with high at sequence 5, only sequences up to 5 are listed.
        // Picking high with low at 2 lists only sequences of 2 or more.
        if (null != highDy && LOW_JOB_GRADE.equals(fieldKey)) {
            QFilter seqfilter = new QFilter(JOBGRADESEQ, "<=", highDy.get(JOBGRADESEQ));
            filters.add(seqfilter);
        } else if (null != lowDy && HIGH_JOB_GRADE.equals(fieldKey)) {
            QFilter seqfilter = new QFilter(JOBGRADESEQ, ">=", lowDy.get(JOBGRADESEQ));
            filters.add(seqfilter);
        }

        ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
        // The list's filters are set to exactly this list: the cached scheme filter, if any, plus
        // at most one sequence bound.
        showParameter.getListFilterParameter().setQFilters(filters);
        String orderBy = "jobgradeseq asc";
        showParameter.getListFilterParameter().setOrderBy(orderBy);
    }

    private QFilter buildJobGradeFilter() {
        String sql = "";
        Object[] pObjects = null;
        // Without a scheme id the filter 1 != 1 matches nothing, so both pickers list no grades.
        if (this.jobGradeScmId != 0L) {
            sql = "select jobgrade.fid from t_hbjm_jobgrade jobgrade left join t_hbjm_jobgradescmmul jobgradescmmul on jobgrade.fid = jobgradescmmul.fid where jobgradescmmul.fbasedataid= ?  ";
            // Index 0 is always the scheme id, set after the branches. The bounds follow in
            // placeholder order, so low 2 and high 6 give [scm, 6, 2] for seq <= 6 and seq >= 2.
            if (this.highJobGrade > 0 && this.lowJobGrade > 0) {
                pObjects = new Object[3];
                sql = sql + "and jobgrade.fjobgradeseq <= ?  and jobgrade.fjobgradeseq >= ? ";
                pObjects[1] = this.highJobGrade;
                pObjects[2] = this.lowJobGrade;
            } else if (this.highJobGrade > 0) {
                pObjects = new Object[2];
                sql = sql + "and jobgrade.fjobgradeseq <= ? ";
                pObjects[1] = this.highJobGrade;
            } else if (this.lowJobGrade > 0) {
                pObjects = new Object[2];
                sql = sql + "and jobgrade.fjobgradeseq >= ? ";
                pObjects[1] = this.lowJobGrade;
            } else {
                pObjects = new Object[1];
            }

            pObjects[0] = this.jobGradeScmId;
            List<Long> ids = this.getGradeIds(sql, pObjects);
            if (!Objects.isNull(ids) && ids.size() > 0) {
                QFilter qFilter = new QFilter("id", "in", ids);
                return qFilter;
            } else {
                ids = this.getGradeIds(sql, pObjects);
                QFilter qFilter = new QFilter("id", "in", ids);
                return qFilter;
            }
        } else {
            // The constant-false filter keeps the pickers empty rather than unrestricted when no
            // scheme was passed.
            return new QFilter("1", "!=", 1);
        }
    }

    private void queryJobInfo(long jobId) {
        if (jobId != 0L) {
            DynamicObject job = JobQueryRepository.getInstance().queryJobInfoByID(jobId);
            if (!HRObjectUtils.isEmpty(job)) {
                // The dotted names read each bound's id and sequence through the job's grade
                // references. An id of 0 means that bound is unset, so its sequence is ignored and
                // the field stays 0.
                long low = job.getLong("lowjobgrade.id");
                int lowSeq = job.getInt("lowjobgrade.jobgradeseq");
                long high = job.getLong("highjobgrade.id");
                int highSeq = job.getInt("highjobgrade.jobgradeseq");
                if (low != 0L && high != 0L) {
                    this.lowJobGrade = lowSeq;
                    this.highJobGrade = highSeq;
                } else if (low != 0L) {
                    this.lowJobGrade = lowSeq;
                } else if (high != 0L) {
                    this.highJobGrade = highSeq;
                }
            }

        }
    }

    private List<Long> getGradeIds(String sql, Object[] pObjects) {
        // The order by clause is appended only to this method's own copy of the string, so the
        // caller's sql is unchanged for a later call.
        sql = sql + " order by jobgrade.fjobgradeseq asc";
        DBRoute dbRoute = new DBRoute("hr");
        List<Long> ids = HRDBUtil.query(dbRoute, sql, pObjects, new ResultSetHandler<List<Long>>() {
            @Override
            public List<Long> handle(ResultSet rs) throws Exception {
                List<Long> list = new ArrayList<>(DEFAULT_CAPACITY);

                while(rs.next()) {
                    // Only the first column, the grade fid, is read from each row.
                    list.add(rs.getLong(1));
                }

                return list;
            }
        });
        // The first call fills globalIds. Later calls keep only the ids found in both sets, so
        // repeated queries narrow it to their intersection.
        if (ObjectUtils.isEmpty(this.globalIds)) {
            this.globalIds.addAll(ids);
        } else {
            List<Long> finalIds = ids;
            this.globalIds = this.globalIds.stream().filter(id -> !ObjectUtils.isEmpty(finalIds) && finalIds.contains(id))
                .collect(Collectors.toSet());
        }

        return ids;
    }
}
