package kd.hrmp.hbjm;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;

final class TestRows {
    private TestRows() {
    }

    /** The field's text of each row, in order. */
    static List<String> of(List<DynamicObject> rows, String field) {
        return rows.stream().map(row -> row.getString(field)).collect(Collectors.toList());
    }

    /** The texts of the tree's nodes below the root, depth first. */
    static List<String> tree(TreeNode root) {
        return texts(root.getAllNodes().subList(1, root.getAllNodes().size()));
    }

    static List<String> texts(List<TreeNode> nodes) {
        return nodes.stream().map(TreeNode::getText).collect(Collectors.toList());
    }
}
