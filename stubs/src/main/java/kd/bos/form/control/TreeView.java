// Stand-in for the host platform: a tree control and the node it has in focus.
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

public class TreeView extends Control {
    private final TreeState treeState = new TreeState();

    public TreeView(String key) {
        super(key);
    }

    public TreeState getTreeState() {
        return treeState;
    }

    /** Puts the node with this id in focus. */
    public void focus(String nodeId) {
        Map<String, Object> node = new HashMap<>();
        node.put("id", nodeId);
        treeState.focusNode = node;
    }

    public static class TreeState {
        private Map<String, Object> focusNode;

        public Map<String, Object> getFocusNode() {
            return focusNode;
        }
    }
}
