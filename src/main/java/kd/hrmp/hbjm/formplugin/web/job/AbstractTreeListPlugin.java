/*
 * Drives a tree-plus-list page. The tree has one root node with a flat set of scheme nodes under
 * it. The list is narrowed to the selected scheme and to the schemes the user may see. Subclasses
 * supply the scheme rows (getBuildScmData), the per-node list condition (buildFilter) and the
 * overall permission condition (buildScmPermissionFilter). The page cache carries state between
 * events: "useOrg" holds the organization chosen in the filter container, "createOrg" is its
 * fallback, and "chkshowdisable" records whether disabled schemes are shown.
 */
package kd.hrmp.hbjm.formplugin.web.job;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FloatingDirection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 树列表-支撑组织过滤插件
 */
public abstract class AbstractTreeListPlugin extends StandardTreeListPlugin {

    /**
     * Passed to buildFilter as filterCondition for every tree node.
     */
    private static final String FILTER_CONDITION = "id";
    private static final String BTNTREEFILTER = "btntreefilter";
    private static final String SEARCH = "searchap";

    private static final String TREE_VIEW = "treeview";

    @Override
    public void setFilter(SetFilterEvent event) {

        // The permission condition is appended to the filters already on the event, not swapped in
        // for them.
        List<QFilter> filters = event.getQFilters();
        QFilter permissionFilter = buildScmPermissionFilter();
        // A subclass returns null when no scheme is visible; a condition comparing 1 with 1 by
        // "!=" can never hold, so the list then shows no rows rather than all rows.
        if (permissionFilter == null) {
            permissionFilter = new QFilter("1", "!=", 1);
        }
        filters.add(permissionFilter);
        event.setQFilters(filters);
        super.setFilter(event);
    }

    @Override
    public void registerListener(EventObject evt) {
        this.addClickListeners(new String[]{BTNTREEFILTER});
        Search search = this.getView().getControl(SEARCH);
        // The search control is looked up by key and may be absent on the form, hence the null
        // check before adding the enter listener.
        if (null != search) {
            search.addEnterListener(this);
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        SearchClickEvent searchClickEvent = args.getSearchClickEvent();
        // Only a condition on useorg.id leads to a tree rebuild; any other search just goes
        // through the superclass.
        QFilter org = searchClickEvent.getQFilter("useorg.id");
        if (Objects.nonNull(org)) {
            String useOrg = this.getPageCache().get("useOrg");
            String value = String.valueOf(org.getValue());
            // The new value is cached before the comparison, so the tree is rebuilt only when the
            // organization differs from the one cached before.
            this.getPageCache().put("useOrg", value);
            if (HRStringUtils.equals(value, useOrg)) {
                return;
            }
            // Selection goes back to the root id and the tree is redrawn, so the scheme nodes are
            // rebuilt from the newly cached organization.
            this.getTreeModel().setCurrentNodeId("01010");
            this.getTreeListView().refreshTreeView();
        }
    }


    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        // The key is lower-cased with Locale.ROOT so the match does not depend on the server
        // locale.
        if (HRStringUtils.equals(BTNTREEFILTER, control.getKey().toLowerCase(Locale.ROOT))) {
            this.showTreeFilterDialog();
        }
    }

    /**
     * 显示树过滤弹窗
     */
    private void showTreeFilterDialog() {
        FormShowParameter formShowParameter = new FormShowParameter();
        // The dialog opens as a floating panel anchored below the filter button; closing it fires
        // a callback with action id treefilteroperation.
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setShowType(ShowType.Floating);
        openStyle.setFloatingDirection(FloatingDirection.BottomCenter);
        openStyle.setTargetKey(BTNTREEFILTER);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "treefilteroperation"));
        formShowParameter.setFormId(this.getShowFilterDialogPage());
        // The cached show-disabled flag goes in as a custom parameter, where getIsShowDisableValue
        // finds it again.
        String chkShowDisable = getPageCache().get("chkshowdisable");
        formShowParameter.setCustomParam("chkshowdisable", chkShowDisable);
        getView().showForm(formShowParameter);
    }

    /**
     * 树过滤弹窗关闭后，按其返回的是否显示禁用重建左树
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        if (HRStringUtils.equals("treefilteroperation", evt.getActionId()) && null != evt.getReturnData()) {
            this.getView().getFormShowParameter().setCustomParam("chkshowdisable", evt.getReturnData());
            this.getTreeModel().setCurrentNodeId("01010");
            this.getTreeListView().refreshTreeView();
        }
    }

    /**
     * 返回显示的表单编号
     */
    protected String getShowFilterDialogPage() {
        // Default dialog form id; subclasses override this to open another page.
        return "hbjm_jobtreefilterdialog";
    }

    @Override
    public void refreshNode(RefreshNodeEvent evt) {
        // Children are rebuilt through loadTreeNodeById, which attaches scheme nodes only under id
        // "01010", so refreshing any other node yields no children.
        evt.setChildNodes(this.loadTreeNodeById(evt.getNodeId().toString()).getChildren());
        // The cached search matches for this page are cleared after each node refresh.
        String matchNodesCacheKey = this.getView().getPageId() + "_matchNodes";
        if (HRStringUtils.isNotEmpty(matchNodesCacheKey)) {
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            pageCache.put(matchNodesCacheKey, "");
        }

    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent evt) {
        String nodeId = (String) evt.getNodeId();
        // For the root or an empty id the subclass returns null and nothing is added, so the list
        // is then limited only by the condition from setFilter.
        QFilter treeFilter = buildFilter(nodeId, FILTER_CONDITION);
        if (null != treeFilter) {
            evt.addQFilter(treeFilter);
        }
        evt.setCancel(true);
    }

    @Override
    public void initializeTree(EventObject evt) {
        TreeView treeView = this.getControl(TREE_VIEW);
        TreeView.TreeState treeState = treeView.getTreeState();
        Map<String, Object> focusNode = treeState.getFocusNode();
        if (null != focusNode) {
            // The focused node's id is copied into the "id" custom parameter before the tree is
            // rebuilt.
            this.getView().getFormShowParameter().setCustomParam("id", focusNode.get("id"));
        }
        // The tree always starts at root id "01010", the only id buildScmTreeNode hangs scheme
        // nodes under.
        TreeNode root = this.loadTreeNodeById("01010");
        this.getTreeModel().setRoot(root);
    }

    @Override
    public void afterBindData(EventObject evt) {
        // On first bind there is no current node; selecting the root and refreshing makes the
        // first list load use the root's condition. Without a root nothing happens.
        if (Objects.isNull(this.getTreeModel().getCurrentNodeId())) {
            TreeNode root = this.getTreeModel().getRoot();
            if (Objects.isNull(root)) {
                return;
            }
            String id = root.getId();
            this.getTreeModel().setCurrentNodeId(id);
            this.getTreeListView().refresh();
        }

    }

    private TreeNode loadTreeNodeById(String nodeId) {
        TreeNode root = new TreeNode("", nodeId, ResManager.loadKDString("全部方案", "JobTreeListPlugin_0", "hrmp-hbjm-formplugin"));
        root.setIsOpened(true);
        // An empty id returns the bare labelled node without querying any scheme data.
        if (HRStringUtils.isEmpty(nodeId)) {
            return root;
        }
        Boolean isShowDisable = this.getIsShowDisableValue();
        HashMap<String, TreeNode> treeMaps = new HashMap<>();
        treeMaps.put(root.getId(), root);

        this.buildScmTreeNode(isShowDisable, treeMaps);
        return root;
    }

    /**
     * 获取缓存中的使用组织id集合
     */
    public List<Long> getSelectedOrgIdByCache() {
        List<Long> ids = new LinkedList<>();
        String formId = this.getView().getFormShowParameter().getFormId();
        // For the two F7 list forms the organizations come from the list show parameter: both the
        // useOrgIds list and the single useOrgId, which is skipped when 0.
        if (HRStringUtils.equals(formId, "hbjm_jobtreelistf7") || HRStringUtils.equals(formId, "hbjm_hisjobtreelistf7")) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            if (formShowParameter instanceof ListShowParameter) {
                ListShowParameter parameter = (ListShowParameter) formShowParameter;
                List<Long> useOrgIds = parameter.getUseOrgIds();
                Long orgId = parameter.getUseOrgId();
                if (!CollectionUtils.isEmpty(useOrgIds)) {
                    ids.addAll(useOrgIds);
                }
                if (orgId != 0L) {
                    ids.add(orgId);
                }
                return ids;
            }

        }
        String useOrg = this.getPageCache().get("useOrg");
        // Otherwise createOrg stands in for a missing useOrg and is written back as useOrg, so
        // later calls read the same value.
        if (HRStringUtils.isEmpty(useOrg)) {
            String createOrg = this.getPageCache().get("createOrg");
            this.getPageCache().put("useOrg", createOrg);
            useOrg = createOrg;
        }
        // The cached value may be a bracketed list: "[100, 200]" loses its brackets, splits into
        // "100" and " 200", and after trimming gives [100, 200]. A null value gives an empty list,
        // and a non-numeric piece throws NumberFormatException.
        return Arrays.stream((Objects.isNull(useOrg) ? "" : useOrg).replace("[", "")
                        .replace("]", "").split(",")).filter(HRStringUtils::isNotEmpty)
                .map(value -> Long.parseLong(value.trim())).collect(Collectors.toList());
    }

    /**
     * 构造成树节点
     */
    private void buildScmTreeNode(Boolean isShowDisable, HashMap<String, TreeNode> treeMaps) {
        DynamicObject[] jobScmDys = getBuildScmData();
        // An empty query result leaves the root with no children.
        if (HRObjectUtils.isEmpty(jobScmDys)) {
            return;
        }
        String parentId = "01010";
        TreeNode root = treeMaps.get(parentId);
        Boolean isFirst = true;
        for (DynamicObject dy : jobScmDys) {
            // If treeMaps holds no "01010" entry the loop ends before any node is added.
            if (root == null) {
                break;
            }
            String id = dy.getString("id");
            TreeNode child = null;
            // Rows whose enable is "0" get the localized disabled suffix after their name.
            if ("0".equals(dy.getString("enable"))) {
                StringBuilder name = new StringBuilder(dy.getString("name"));
                name.append(ResManager.loadKDString("(已禁用)", "JobTreeListPlugin_1", "hrmp-hbjm-formplugin"));
                child = new TreeNode(parentId, id, name.toString());
            } else {
                child = new TreeNode(parentId, id, dy.getString("name"));
            }
            // Only the first scheme node is set as expanded.
            if (isFirst) {
                child.setIsOpened(true);
                isFirst = false;
            }
            treeMaps.put(id, child);
            root.addChild(child);
        }
    }

    /**
     * Returns the list condition for a tree node, or null for none; buildTreeListFilter calls it
     * with FILTER_CONDITION.
     */
    public abstract QFilter buildFilter(String nodeId, String filterCondition);

    /**
     * Returns the condition limiting the list to visible schemes; a null return makes setFilter
     * add a condition that matches nothing.
     */
    public abstract QFilter buildScmPermissionFilter();

    /**
     * 获取是否显示禁用的值
     */
    public Boolean getIsShowDisableValue() {
        Boolean isShowDisable = false;

        // A chkshowdisable custom parameter takes precedence and is copied into the page cache;
        // otherwise the cached string is parsed, and a missing value parses to false.
        Boolean isShowDisableParam = (Boolean) this.getView().getFormShowParameter().getCustomParam("chkshowdisable");
        if (null != isShowDisableParam) {
            this.getPageCache().put("chkshowdisable", String.valueOf(isShowDisableParam));
            isShowDisable = isShowDisableParam;
        } else {
            //按钮过滤
            String cacheShowDisable = this.getPageCache().get("chkshowdisable");
            isShowDisable = Boolean.parseBoolean(cacheShowDisable);
        }
        return isShowDisable;
    }

    public Long getUserIdWithPermission() {
        //获取过滤参数
        String isIgnoreIsolate = (String) this.getView().getFormShowParameter().getCustomParam("isIgnoreIsolate");
        // Returns 0 when isIgnoreIsolate is "true" in any case; subclasses treat 0 as "skip
        // organization permission limits".
        if (!Objects.isNull(isIgnoreIsolate) && Boolean.parseBoolean(isIgnoreIsolate)) {
            return 0L;
        }
        return RequestContext.get().getCurrUserId();
    }

    /**
     * Returns the scheme rows whose id, name and enable fields buildScmTreeNode reads.
     */
    protected abstract DynamicObject[] getBuildScmData();

}
