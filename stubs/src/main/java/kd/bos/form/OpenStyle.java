// Stand-in for the host platform: how and where a form opens.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType = ShowType.Modal;
    private FloatingDirection floatingDirection;
    private String targetKey;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public void setFloatingDirection(FloatingDirection floatingDirection) {
        this.floatingDirection = floatingDirection;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
