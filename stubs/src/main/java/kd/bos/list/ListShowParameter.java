// Stand-in for the host platform: what a list is opened with.
package kd.bos.list;

import java.util.List;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean lookUp;
    private List<Long> useOrgIds;
    private Long useOrgId = 0L;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    /** The entity whose rows the list shows; the form id when none is set. */
    public String getBillFormId() {
        return billFormId == null ? getFormId() : billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public List<Long> getUseOrgIds() {
        return useOrgIds;
    }

    public void setUseOrgIds(List<Long> useOrgIds) {
        this.useOrgIds = useOrgIds;
    }

    public Long getUseOrgId() {
        return useOrgId;
    }

    public void setUseOrgId(Long useOrgId) {
        this.useOrgId = useOrgId == null ? 0L : useOrgId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public FormShowParameter getShowParameter() {
        return this;
    }
}
