/*
 * The host's part: a small data set of organizations, users, schemes, sequences, families, classes, jobs, grades
 * and levels, seeded into the stand-in host's store and into the project's SQL tables.
 */
package kd.hrmp.hbjm.example;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;

/**
 * Seeds one fixed data set: seed empties the helper store, runs each statement of the bundled SQL
 * script, empties the four grade and level tables, sets which organizations each of three users
 * may use and makes ADMIN the current user. It then saves organizations, job schemes, sequences,
 * families, classes, grade and level schemes with their members, and jobs. Later records fetch
 * earlier ones with get by id, so the steps must keep their order: a family needs its sequence, a
 * class its parent, a job its schemes, class and range members.
 */
public final class DemoData {
    /** May use every organization. */
    public static final long ADMIN = 1L;
    /** May use organization 100 only. */
    public static final long ORG_A_USER = 2L;
    /** May use no organization. */
    public static final long NO_ORG_USER = 3L;
    /**
     * Used both as the ids of the two bos_org records and as the organization ids handed to the
     * permission helper.
     */
    public static final long ORG_A = 100L;
    public static final long ORG_B = 200L;
    /**
     * The one route that every SQL statement of this class runs on.
     */
    private static final DBRoute HR = new DBRoute("hr");

    private DemoData() {
    }

    public static void seed() {
        HRBaseServiceHelper.clearAll();
        try (InputStream in = DemoData.class.getResourceAsStream("/metadata/hbjm.sql")) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // script as one token; the try block closes the stream afterwards.
            String schema = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            // Whole lines starting with "--" are blanked first, so a ';' inside such a line cannot
            // cut a statement in two; "-- a; b\ncreate x;" leaves only "create x".
            for (String statement : schema.replaceAll("(?m)^--.*$", "").split(";")) {
                // Skips blank pieces, such as the one after the script's last ';'.
                if (!statement.trim().isEmpty()) {
                    HRDBUtil.execute(HR, statement, null);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Emptied before ranked inserts into these tables, so after seed they hold only the rows
        // that ranked writes, whatever they held before.
        for (String table : new String[]{"t_hbjm_jobgrade", "t_hbjm_jobgradescmmul", "t_hbjm_joblevel", "t_hbjm_joblevelscmmul"}) {
            HRDBUtil.execute(HR, "delete from " + table, null);
        }
        // The null list goes to the user documented as using every organization and the empty list
        // to the one using none, so the two stay distinct cases.
        PermissionServiceHelper.setPermOrgs(ADMIN, null);
        PermissionServiceHelper.setPermOrgs(ORG_A_USER, Collections.singletonList(ORG_A));
        PermissionServiceHelper.setPermOrgs(NO_ORG_USER, Collections.emptyList());
        RequestContext.get().setCurrUserId(ADMIN);

        DynamicObject orgA = save("bos_org", ORG_A, "number", "A01", "name", "华东公司");
        DynamicObject orgB = save("bos_org", ORG_B, "number", "B01", "name", "华南公司");

        // After the name come the enable value and the index. Jobs below reference schemes 11, 12
        // and 13, and no job references 14 or 15.
        scheme("hbjm_jobscmhr", 11, "JS01", "管理方案", "1", 1, orgA);
        scheme("hbjm_jobscmhr", 12, "JS02", "专业方案", "1", 2, orgB);
        scheme("hbjm_jobscmhr", 13, "JS00", "旧方案", "0", 3, orgA);
        scheme("hbjm_jobscmhr", 14, "JS03", "草稿方案", "10", 4, orgA);
        scheme("hbjm_jobscmhr", 15, "JS04", "空方案", "1", 5, orgA);

        // Sequence 23 and family 33 carry status "A", where the others carry "C".
        save("hbjm_jobseqhr", 21, "number", "SQ01", "name", "管理序列", "enable", "1", "status", "C");
        save("hbjm_jobseqhr", 22, "number", "SQ02", "name", "技术序列", "enable", "1", "status", "C");
        save("hbjm_jobseqhr", 23, "number", "SQ03", "name", "待审序列", "enable", "1", "status", "A");
        save("hbjm_jobfamilyhr", 31, "number", "FM01", "name", "行政族", "enable", "1", "status", "C", "jobseq", get("hbjm_jobseqhr", 21));
        save("hbjm_jobfamilyhr", 32, "number", "FM02", "name", "研发族", "enable", "1", "status", "C", "jobseq", get("hbjm_jobseqhr", 22));
        save("hbjm_jobfamilyhr", 33, "number", "FM03", "name", "测试族", "enable", "1", "status", "A", "jobseq", get("hbjm_jobseqhr", 22));
        // Arguments are id, name, sequence, family, parent id, level and status. Parent 0 names no
        // seeded class; the chains 41 to 42 and 43 to 44 to 45 give levels 1, 2 and 3, with each
        // parent saved before its child.
        jobClass(41, "综合类", 21, 31, 0, 1, "C");
        jobClass(42, "行政类", 21, 31, 41, 2, "C");
        jobClass(43, "软件类", 22, 32, 0, 1, "C");
        jobClass(44, "前端类", 22, 32, 43, 2, "C");
        jobClass(45, "界面类", 22, 32, 44, 3, "A");

        // Only grade scheme 62 has iscorjobgradescm set to true.
        scheme("hbjm_jobgradescmhr", 61, "GS01", "通用职等", "1", 2, orgA).set("iscorjobgradescm", false);
        scheme("hbjm_jobgradescmhr", 62, "GS02", "专家职等", "1", 1, orgB).set("iscorjobgradescm", true);
        scheme("hbjm_jobgradescmhr", 63, "GS00", "停用职等", "0", 3, orgA).set("iscorjobgradescm", false);
        // seq 1 to 5 gives ids 71 to 75, named G1 to G5 and all in scheme 61; for example, seq 3
        // gives id 73, "G3", with rank 3.
        for (int seq = 1; seq <= 5; seq++) {
            ranked("jobgrade", 70 + seq, "G" + seq, seq, 61);
        }
        ranked("jobgrade", 76, "E1", 1, 62);
        ranked("jobgrade", 77, "X1", 1, 63);
        scheme("hbjm_joblevelscmhr", 81, "LS01", "通用职级", "1", 1, orgA).set("iscorjoblevelscm", true);
        scheme("hbjm_joblevelscmhr", 82, "LS00", "停用职级", "0", 3, orgA).set("iscorjoblevelscm", false);
        scheme("hbjm_joblevelscmhr", 83, "LS02", "专家职级", "1", 2, orgB).set("iscorjoblevelscm", false);
        // seq 1 to 4 gives ids 91 to 94, named L1 to L4, in scheme 81, the only level scheme
        // flagged true.
        for (int seq = 1; seq <= 4; seq++) {
            ranked("joblevel", 90 + seq, "L" + seq, seq, 81);
        }
        ranked("joblevel", 95, "P1", 1, 83);
        ranked("joblevel", 96, "D1", 1, 82);

        // Only job 51 gets a range: grades 72 to 74 (G2 to G4) and levels 92 to 93 (L2 to L3).
        job(51, "JOB01", "行政主管", new long[]{11}, 21, 31, 42, orgA, "lowjobgrade", get("hbjm_jobgradehr", 72),
            "highjobgrade", get("hbjm_jobgradehr", 74), "lowjoblevel", get("hbjm_joblevelhr", 92), "highjoblevel", get("hbjm_joblevelhr", 93));
        job(52, "JOB02", "前端工程师", new long[]{12}, 22, 32, 44, orgB);
        job(53, "JOB03", "架构师", new long[]{11, 13}, 22, 32, 43, orgA);
        job(54, "JOB04", "临时岗", new long[0], 21, 31, 41, orgA);
        job(55, "JOB05", "旧岗位", new long[]{13}, 21, 31, 41, orgA);
    }

    /**
     * pairs alternate field name and value. An odd count throws ArrayIndexOutOfBoundsException,
     * and a name that is not a String throws ClassCastException. The in-memory record passed to
     * saveOne is the one returned.
     */
    public static DynamicObject save(String entity, long id, Object... pairs) {
        DynamicObject record = new DynamicObject(entity);
        record.set("id", id);
        for (int i = 0; i < pairs.length; i += 2) {
            record.set((String) pairs[i], pairs[i + 1]);
        }
        new HRBaseServiceHelper(entity).saveOne(record);
        return record;
    }

    public static DynamicObject get(String entity, long id) {
        return new HRBaseServiceHelper(entity).queryOne("id", new QFilter[]{new QFilter("id", "=", id)});
    }

    private static DynamicObject scheme(String entity, long id, String number, String name, String enable, int index, DynamicObject org) {
        return save(entity, id, "number", number, "name", name, "enable", enable, "index", index, "createorg", org, "useorg", org);
    }

    /**
     * boid repeats the id, and the number is "CL" followed by the id, so 44 gives "CL44".
     */
    private static void jobClass(long id, String name, long seq, long family, long parent, int level, String status) {
        save("hbjm_jobclasshr", id, "boid", id, "number", "CL" + id, "name", name, "enable", "1", "status", status,
            "jobseq", get("hbjm_jobseqhr", seq), "jobfamily", get("hbjm_jobfamilyhr", family),
            "parent", get("hbjm_jobclasshr", parent), "jobclasslevel", level, "iscurrentversion", true, "datastatus", "1");
    }

    /** A grade or level ("jobgrade", "joblevel") of one scheme, in the store and in the range dialogs' tables. */
    private static void ranked(String kind, long id, String name, int seq, long scheme) {
        // The scheme entity name is built from kind, so "jobgrade" gives "hbjm_jobgradescmhr"; the
        // member takes its create and use organization from that scheme.
        DynamicObject scm = get("hbjm_" + kind + "scmhr", scheme);
        save("hbjm_" + kind + "hr", id, "boid", id, "number", name, "name", name, kind + "seq", seq,
            kind + "scm", MulBasedataDynamicObjectCollection.of(scm), "createorg", scm.get("createorg"), "useorg", scm.get("useorg"));
        // With kind "jobgrade" this writes to t_hbjm_jobgrade (fid, fjobgradeseq), one of the four
        // tables that seed empties first.
        HRDBUtil.execute(HR, "insert into t_hbjm_" + kind + " (fid, f" + kind + "seq) values (?, ?)", new Object[]{id, seq});
        HRDBUtil.execute(HR, "insert into t_hbjm_" + kind + "scmmul (fid, fbasedataid) values (?, ?)", new Object[]{id, scheme});
    }

    /**
     * range holds field name and value pairs, which are set one by one on the record that save
     * returned.
     */
    private static void job(long id, String number, String name, long[] schemes, long seq, long family, long jobClass,
        DynamicObject org, Object... range) {
        DynamicObject[] scms = Arrays.stream(schemes).mapToObj(scm -> get("hbjm_jobscmhr", scm)).toArray(DynamicObject[]::new);
        DynamicObject job = save("hbjm_jobhr", id, "number", number, "name", name, "jobscm", MulBasedataDynamicObjectCollection.of(scms),
            "jobseq", get("hbjm_jobseqhr", seq), "jobfamily", get("hbjm_jobfamilyhr", family),
            "jobclass", get("hbjm_jobclasshr", jobClass), "createorg", org, "useorg", org, "iscurrentversion", true);
        for (int i = 0; i < range.length; i += 2) {
            job.set((String) range[i], range[i + 1]);
        }
    }
}
