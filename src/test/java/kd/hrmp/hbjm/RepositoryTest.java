/*
 * Checks which job schemes, job ids and sub-class ids the repositories and utilities return for
 * different users and organizations. Each test starts from data that DemoData.seed() lays down
 * afresh, reads its users and organizations from DemoData's constants, and compares results by
 * count or by the ordered "number" texts, so the expected values depend on what the seed contains.
 */
package kd.hrmp.hbjm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.hrmp.hbjm.business.domain.repository.JobRepository;
import kd.hrmp.hbjm.business.domain.repository.JobScmRepository;
import kd.hrmp.hbjm.business.utils.HBJMCommonBusUtils;
import kd.hrmp.hbjm.common.util.PermOrgQFilterUtil;
import kd.hrmp.hbjm.example.DemoData;

class RepositoryTest {
    /**
     * An empty organization list; passed where a query takes organizations, and shown below to
     * give no filter at all.
     */
    private static final List<Long> NO_ORGS = Collections.emptyList();

    @BeforeEach
    void seed() {
        // Runs before every test, so changes one test makes to the data do not carry into the
        // next.
        DemoData.seed();
    }

    @Test
    void schemesAreLimitedByEnableGivenOrganizationsAndPermission() {
        JobScmRepository repository = JobScmRepository.getInstance();
        // With an empty organization list, true and "number asc", ADMIN gets four schemes in
        // number order.
        assertEquals(Arrays.asList("JS00", "JS01", "JS02", "JS04"),
            TestRows.of(Arrays.asList(repository.queryJobScm(DemoData.ADMIN, NO_ORGS, true, "number asc")), "number"));
        // With false and an empty order string, ORG_A_USER gets only JS01 and JS04.
        assertEquals(Arrays.asList("JS01", "JS04"),
            TestRows.of(Arrays.asList(repository.queryJobScm(DemoData.ORG_A_USER, NO_ORGS, false, "")), "number"));
        // Naming ORG_B explicitly gives JS02 instead, and a null order string is accepted.
        assertEquals(Arrays.asList("JS02"), TestRows.of(Arrays.asList(repository.queryJobScm(DemoData.ORG_A_USER,
            Collections.singletonList(DemoData.ORG_B), false, null)), "number"));
        assertNull(PermOrgQFilterUtil.assembleFilterByOr("hbjm_jobscmhr", NO_ORGS));
        // For ADMIN the permission lookup gives null rather than a list of organizations.
        assertNull(PermOrgQFilterUtil.getPermOrgs(DemoData.ADMIN, "hjm", "hbjm_jobscmhr"));
    }

    @Test
    void jobsAreLimitedByPermissionUnlessTheUserIdIsZero() {
        assertEquals(0, JobRepository.getInstance().getJobIdByPermFilter(DemoData.NO_ORG_USER, NO_ORGS).length);
        assertEquals(4, JobRepository.getInstance().getJobIdByPermFilter(DemoData.ORG_A_USER, NO_ORGS).length);
        // A user id of 0 gets all five jobs, against four for ORG_A_USER and none for NO_ORG_USER.
        assertEquals(5, JobRepository.getInstance().getJobIdByPermFilter(0L, NO_ORGS).length);
    }

    @Test
    void subClassesAreFoundAtAnyDepth() {
        List<Long> below = HBJMCommonBusUtils.getSubJobClassBoIdList(Collections.singletonList(43L));
        assertEquals(Arrays.asList(44L, 45L), below);
        // The returned list accepts an added id, so it is mutable.
        below.add(43L);
        assertEquals(Collections.emptyList(), HBJMCommonBusUtils.getSubJobClassBoIdList(Collections.singletonList(45L)));
    }
}
