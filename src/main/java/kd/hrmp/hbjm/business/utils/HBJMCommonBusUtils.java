/*
 * Collects every current job class below the given ones by querying hbjm_jobclasshr one depth at a
 * time until a depth adds nothing new.
 */
package kd.hrmp.hbjm.business.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 职位管理公共业务工具
 */
public final class HBJMCommonBusUtils {

    private HBJMCommonBusUtils() {
    }

    /**
     * The boids of every current job class below the given ones, at any depth; a class met twice is walked once.
     */
    public static List<Long> getSubJobClassBoIdList(List<Long> parentBoIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
        List<Long> subBoIds = new ArrayList<>();
        // Seeding walked with the starting boids keeps them out of the result and stops a cycle
        // that leads back to them from looping forever.
        Set<Long> walked = new HashSet<>(parentBoIds);
        List<Long> parents = new ArrayList<>(parentBoIds);
        while (!parents.isEmpty()) {
            // One query per depth: parents [1] may find children 2 and 3, the next round queries
            // [2, 3], and a round with no new boid ends the loop; an empty input returns an empty
            // list.
            QFilter filter = new QFilter("parent.boid", "in", parents).and("iscurrentversion", "=", "1");
            parents = new ArrayList<>();
            for (DynamicObject jobClass : serviceHelper.query("boid", new QFilter[]{filter})) {
                long boId = jobClass.getLong("boid");
                if (walked.add(boId)) {
                    subBoIds.add(boId);
                    parents.add(boId);
                }
            }
        }
        return subBoIds;
    }
}
