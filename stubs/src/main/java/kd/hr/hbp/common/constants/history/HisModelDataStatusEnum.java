// Stand-in for the host platform: data status of a versioned record.
package kd.hr.hbp.common.constants.history;

public enum HisModelDataStatusEnum {
    EFFECTING("1");

    private final String status;

    HisModelDataStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
