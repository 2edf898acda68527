// Stand-in for the host platform: a list's view, with a tree when a tree-list plug-in drives it; the methods without @Override are what a user does.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.TreeModel;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView, ITreeListView {
    private final TreeModel treeModel = new TreeModel();
    private final List<QFilter> containerFilters = new ArrayList<>();
    private DynamicObjectCollection rows;

    public ListView(ListShowParameter parameter, AbstractFormPlugin... plugins) {
        super(parameter, plugins);
    }

    /** Opens the list: registerListener, initializeTree, afterBindData, then its rows unless a plug-in loaded them. */
    public ListView open() {
        fire(plugin -> plugin.registerListener(new EventObject(this)));
        fireTree(plugin -> plugin.initializeTree(new EventObject(this)));
        fire(plugin -> plugin.afterBindData(new EventObject(this)));
        if (rows == null) {
            refresh();
        }
        return this;
    }

    private void fireTree(Consumer<StandardTreeListPlugin> event) {
        new ArrayList<>(plugins).stream().filter(StandardTreeListPlugin.class::isInstance)
            .map(StandardTreeListPlugin.class::cast).forEach(event);
    }

    private void fireList(Consumer<AbstractListPlugin> event) {
        new ArrayList<>(plugins).stream().filter(AbstractListPlugin.class::isInstance)
            .map(AbstractListPlugin.class::cast).forEach(event);
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }

    /** A user's click on a tree node: focuses it and loads its rows. */
    public DynamicObjectCollection selectNode(String nodeId) {
        ((TreeView) getControl("treeview")).focus(nodeId);
        treeModel.setCurrentNodeId(nodeId);
        refresh();
        return rows;
    }

    /** A user's expansion of a tree node: refreshNode, and the node takes the children given. */
    public List<TreeNode> expandNode(String nodeId) {
        RefreshNodeEvent evt = new RefreshNodeEvent(getControl("treeview"), nodeId);
        fireTree(plugin -> plugin.refreshNode(evt));
        treeModel.getRoot().getAllNodes().stream().filter(node -> node.getId().equals(nodeId)).findFirst()
            .ifPresent(node -> node.setChildren(evt.getChildNodes()));
        return evt.getChildNodes();
    }

    /** A keyword typed into the search box and entered. */
    public void searchTree(String keyword) {
        ((Search) getControl("searchap")).enter(keyword);
    }

    /** A search in the filter container: its conditions narrow the list from now on. */
    public DynamicObjectCollection filterContainerSearch(QFilter... filters) {
        containerFilters.clear();
        containerFilters.addAll(Arrays.asList(filters));
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(new SearchClickEvent(this, containerFilters));
        fireList(plugin -> plugin.filterContainerSearchClick(args));
        refresh();
        return rows;
    }

    @Override
    protected Control createControl(String key) {
        if ("treeview".equals(key)) {
            return new TreeView(key);
        }
        return "searchap".equals(key) ? new Search(key) : super.createControl(key);
    }

    @Override
    public ITreeListView getTreeListView() {
        return plugins.stream().anyMatch(StandardTreeListPlugin.class::isInstance) ? this : null;
    }

    @Override
    public TreeModel getTreeModel() {
        return treeModel;
    }

    /** Loads the rows: buildTreeListFilter for the current node, setFilter, beforeCreateListDataProvider, then the provider's data. */
    @Override
    public void refresh() {
        ListShowParameter parameter = (ListShowParameter) getFormShowParameter();
        List<QFilter> filters = parameter.getListFilterParameter().getAllFilters();
        filters.addAll(containerFilters);
        if (getTreeListView() != null && treeModel.getCurrentNodeId() != null) {
            BuildTreeListFilterEvent evt = new BuildTreeListFilterEvent(this, treeModel.getCurrentNodeId());
            fireTree(plugin -> plugin.buildTreeListFilter(evt));
            filters.addAll(evt.getQFilters());
        }
        SetFilterEvent setFilter = new SetFilterEvent(filters, parameter.getListFilterParameter().getOrderBy());
        fireList(plugin -> plugin.setFilter(setFilter));
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(new ListDataProvider());
        fireList(plugin -> plugin.beforeCreateListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider();
        provider.setQuery(parameter.getBillFormId(), setFilter.getQFilters(), setFilter.getOrderBy());
        // All rows come back in one page here, whereas the platform's list fetches one page of
        // rows at a time.
        rows = provider.getData(0, Integer.MAX_VALUE);
    }

    /** Rebuilds the tree (initializeTree), focuses the tree model's current node and loads its rows. */
    @Override
    public void refreshTreeView() {
        fireTree(plugin -> plugin.initializeTree(new EventObject(this)));
        ((TreeView) getControl("treeview")).focus((String) treeModel.getCurrentNodeId());
        refresh();
    }

    @Override
    public void refreshTreeNode(String nodeId) {
        expandNode(nodeId);
    }

    @Override
    protected OperationResult doOperation(String operateKey) {
        if ("refresh".equals(operateKey)) {
            refresh();
        }
        return new OperationResult(true);
    }

    /** The text of each tree node, indented by depth. */
    public String treeText() {
        StringBuilder text = new StringBuilder();
        appendNode(text, treeModel.getRoot(), "");
        return text.toString();
    }

    private static void appendNode(StringBuilder text, TreeNode node, String indent) {
        if (node == null) {
            return;
        }
        text.append(indent).append(node.getText()).append("  [").append(node.getId()).append("]\n");
        for (TreeNode child : node.getChildren() == null ? new ArrayList<TreeNode>() : node.getChildren()) {
            appendNode(text, child, indent + "  ");
        }
    }
}
