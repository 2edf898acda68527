// Stand-in for the host platform: where a floating form opens beside its target.
package kd.bos.form;

public enum FloatingDirection {
    BottomCenter
}
