// Stand-in for the host platform: the organizations each user may use, filled by the host's part.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionServiceHelper {
    private static final Map<Long, List<Long>> PERM_ORGS = new HashMap<>();

    /** Grants the user these organizations; null grants every organization. */
    public static void setPermOrgs(long userId, List<Long> orgIds) {
        PERM_ORGS.put(userId, orgIds);
    }

    /** The organizations the user may use for the app and entity, null for all; a user never granted any gets none. */
    public static List<Long> getPermOrgs(long userId, String appId, String entityNumber) {
        if (!PERM_ORGS.containsKey(userId)) {
            return new ArrayList<>();
        }
        List<Long> orgIds = PERM_ORGS.get(userId);
        return orgIds == null ? null : new ArrayList<>(orgIds);
    }
}
