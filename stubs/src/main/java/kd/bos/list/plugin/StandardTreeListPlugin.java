// Stand-in for the host platform: the base of a tree list's plug-ins; a keyword entered in the search box focuses the first tree node holding it.
package kd.bos.list.plugin;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.TreeModel;
import kd.bos.list.events.BuildTreeListFilterEvent;

public abstract class StandardTreeListPlugin extends AbstractListPlugin implements SearchEnterListener {
    public void initializeTree(EventObject e) {
    }

    public void refreshNode(RefreshNodeEvent evt) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent evt) {
    }

    public ITreeListView getTreeListView() {
        return ((IListView) getView()).getTreeListView();
    }

    public TreeModel getTreeModel() {
        return getTreeListView().getTreeModel();
    }

    @Override
    public void search(SearchEnterEvent evt) {
        TreeNode root = getTreeModel().getRoot();
        if (root == null) {
            return;
        }
        List<String> matches = root.getAllNodes().stream().filter(node -> node.getText().contains(evt.getText()))
            .map(TreeNode::getId).collect(Collectors.toList());
        getPageCache().put(getView().getPageId() + "_matchNodes", String.join(",", matches));
        if (!matches.isEmpty()) {
            TreeView treeView = getControl("treeview");
            treeView.focus(matches.get(0));
            getTreeModel().setCurrentNodeId(matches.get(0));
            getTreeListView().refresh();
        }
    }
}
