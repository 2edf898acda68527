// Stand-in for the host platform: a node of a tree control.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private final String id;
    private final String text;
    private boolean isOpened;
    private List<TreeNode> children;

    public TreeNode(String parentId, String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    /** The nodes from this one down to the node with the id, that node included; empty when it is not below. */
    public List<TreeNode> getChildPathNodes(String nodeId) {
        List<TreeNode> path = new ArrayList<>();
        if (id.equals(nodeId)) {
            path.add(this);
            return path;
        }
        for (TreeNode child : children == null ? new ArrayList<TreeNode>() : children) {
            List<TreeNode> below = child.getChildPathNodes(nodeId);
            if (!below.isEmpty()) {
                path.add(this);
                path.addAll(below);
                return path;
            }
        }
        return path;
    }

    /** This node and all below it, depth first. */
    public List<TreeNode> getAllNodes() {
        List<TreeNode> nodes = new ArrayList<>();
        nodes.add(this);
        for (TreeNode child : children == null ? new ArrayList<TreeNode>() : children) {
            nodes.addAll(child.getAllNodes());
        }
        return nodes;
    }
}
