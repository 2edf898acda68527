// Stand-in for the host platform: the tree side of a tree list's view.
package kd.bos.list;

public interface ITreeListView {
    TreeModel getTreeModel();

    void refresh();

    void refreshTreeView();

    void refreshTreeNode(String nodeId);
}
