/*
 * Drives a job list with a left tree whose node ids encode a path: the root id 01010, then
 * #-separated segments whose first character gives the layer (1 scheme, 2 sequence, 3 family, 4
 * class, 5 the no-scheme bucket) and whose rest is the record id. loadTreeNodeById fetches the
 * permitted jobs once and builds the subtree for a requested node through two chains, the scheme
 * chain (buildScmTreeNode, buildSeqTreeNode, buildFamilyTreeNode, buildClassTreeNode) and the
 * no-scheme chain. Both chains share one id-to-node map that is used for parent lookup and
 * de-duplication. When a node is selected, buildFilter turns its id back into a QFilter on the job
 * list, and setFilter adds a scheme-permission filter based on the focused node. The page cache
 * carries the selected org and the show-disabled flag between requests, and the list data provider
 * rewrites each row's class name into the class path taken from the tree.
 */
package kd.hrmp.hbjm.formplugin.web.job;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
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
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbjm.business.domain.repository.JobRepository;
import kd.hrmp.hbjm.business.domain.repository.JobScmRepository;

/**
 * 职位树列表插件
 */
public class JobTreeListPlugin extends StandardTreeListPlugin {

    /**
     * Property suffix that buildFilter appends to "jobseq." and "jobfamily.", giving the
     * conditions jobseq.id and jobfamily.id.
     */
    private static final String FILTER_CONDITION = "id";
    /**
     * Separator between path segments in tree node ids. SPLIT_CHAR is the same separator as a char
     * for StringBuilder appends. String.split takes it literally, because # is not a regex
     * metacharacter.
     */
    private static final String SPLIT = "#";
    private static final char SPLIT_CHAR = '#';
    private static final String BTNTREEFILTER = "btntreefilter";
    private static final String SEARCH = "searchap";
    private static final String TREE_VIEW = "treeview";
    /**
     * Id of the no-scheme bucket node: the root id, the separator, layer prefix 5 and the value 0.
     * buildFilter reads it as layer 5, and buildScmPermissionFilter matches any focus id that
     * contains it.
     */
    public static final String NO_SCM_ID = "01010#50";

    /**
     * Sort condition that getBuildScmData passes to JobScmRepository.queryJobScm; nothing in this
     * class assigns it after initialisation.
     */
    private String orderCondition = "";

    @Override
    public void setFilter(SetFilterEvent event) {
        List<QFilter> filters = event.getQFilters();
        // 根据左树加载范围，自动加载可管理方案权限
        QFilter permissionFilter = buildScmPermissionFilter();
        // The permission filter is appended before the parent handles the event, so it takes part
        // in the list query. buildScmPermissionFilter returns null when no node is focused, when
        // the root is focused, or when no scheme comes back.
        filters.add(permissionFilter);
        super.setFilter(event);
    }

    @Override
    public void registerListener(EventObject evt) {
        // Registers the tree filter button so click() can open the filter dialog. The keyword
        // search control is optional and gets an enter listener only when the form has it.
        addClickListeners(BTNTREEFILTER);

        // 添加关键字查询
        final Search search = this.getView().getControl(SEARCH);
        if (null != search) {
            search.addEnterListener(this);
        }
    }

    @Override
    public void filterContainerSearchClick(final FilterContainerSearchClickArgs args) {
        // The framework applies the search first; this method then reacts only to a use-org
        // condition in that search.
        super.filterContainerSearchClick(args);
        final SearchClickEvent searchClickEvent = args.getSearchClickEvent();

        final QFilter org = searchClickEvent.getQFilter("useorg.id");
        if (Objects.nonNull(org)) {
            // The previous org is read before the new value is cached, so the comparison below can
            // detect a change. String.valueOf keeps a list value in its bracketed form, which
            // getSelectedOrgIdByCache strips when parsing.
            final String useOrg = this.getPageCache().get("useOrg");
            final String value = String.valueOf(org.getValue());
            this.getPageCache().put("useOrg", value);
            if (HRStringUtils.equals(value, useOrg)) {
                return;
            }
            // A changed org changes which jobs and schemes are permitted, so the selection is
            // reset to the root id and the whole tree is rebuilt.
            this.getTreeModel().setCurrentNodeId("01010");
            this.getTreeListView().refreshTreeView();
        }

    }

    @Override
    public void click(EventObject evt) {
        // 按事件源分别处理
        Control control = (Control)evt.getSource();
        // The control key is lower-cased with the root locale before the comparison, so a key that
        // differs only in case still matches BTNTREEFILTER.
        if (HRStringUtils.equals(BTNTREEFILTER, control.getKey().toLowerCase(Locale.ROOT))) {
            showTreeFilterDialog();
        }
    }

    private void showTreeFilterDialog() {
        // Opens the tree filter dialog as a floating panel anchored below the filter button. Its
        // close result comes back under the callback key treefilteroperation.
        FormShowParameter formShowParameter = new FormShowParameter();
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setShowType(ShowType.Floating);
        openStyle.setFloatingDirection(FloatingDirection.BottomCenter);
        openStyle.setTargetKey(BTNTREEFILTER);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "treefilteroperation"));
        formShowParameter.setFormId(getShowFilterDialogPage());
        // This stays null until getIsShowDisableValue has cached a value for the first time.
        String chkShowDisable = getPageCache().get("chkshowdisable");
        formShowParameter.setCustomParam("chkshowdisable", chkShowDisable);
        this.getView().showForm(formShowParameter);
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
     * Form id of the tree filter dialog; it is protected so a subclass can point the button at
     * another dialog.
     */
    protected String getShowFilterDialogPage() {
        return "hbjm_jobtreefilterdialog";
    }

    /* 树形列表加载事件 */
    @Override
    public void refreshNode(RefreshNodeEvent evt) {
        // 必设属性-List<TreeNode>类型
        evt.setChildNodes(loadTreeNodeById(evt.getNodeId().toString()).getChildren());
        // The children set above come from a fresh subtree whose root is the expanded node itself.
        // After they are set, the page's cached match-node list, keyed by the page id plus
        // _matchNodes, is cleared to an empty string.
        String matchNodesCacheKey = this.getView().getPageId() + "_matchNodes";
        if (HRStringUtils.isNotEmpty(matchNodesCacheKey)) {
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            pageCache.put(matchNodesCacheKey, "");
        }
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent evt) {
        // 过滤条件-TreeList加载数据时条件过滤
        String nodeId = (String)evt.getNodeId();
        // Turns the selected node id into a list filter. For example, 01010#1100#2200 gives
        // jobseq.id in [200] and jobscm.fbasedataid = 100. The root or an empty id gives null, and
        // then no tree condition is added.
        QFilter treeFilter = buildFilter(nodeId, FILTER_CONDITION);
        if (null != treeFilter) {
            evt.addQFilter(treeFilter);
        }
        // 阻止框架后续自动执行树表过滤功能
        evt.setCancel(true);
    }

    /**
     * Copies the focused node's id into the show parameter's custom param id. It then rebuilds the
     * full tree from the root id, so every scheme and the no-scheme bucket are present.
     */
    public void initializeTree(EventObject evt) {
        // 选中左树
        TreeView treeView = this.getControl(TREE_VIEW);
        TreeView.TreeState treeState = treeView.getTreeState();
        Map<String, Object> focusNode = treeState.getFocusNode();
        if (null != focusNode) {
            this.getView().getFormShowParameter().setCustomParam("id", focusNode.get("id"));
        }
        // 加载全量树节点
        TreeNode root = loadTreeNodeById("01010");
        this.getTreeModel().setRoot(root);
    }

    @Override
    public void afterBindData(EventObject e) {
        // Runs only when nothing is selected yet. It selects the root's first child, or the root
        // itself when there is no child or the first child is null, then refreshes the list for
        // that node. After a root load the first child is the bucket 01010#50, because
        // loadTreeNodeById adds it before any scheme.
        if (Objects.isNull(this.getTreeModel().getCurrentNodeId())) {
            TreeNode root = this.getTreeModel().getRoot();
            if (Objects.isNull(root)) {
                return;
            }
            List<TreeNode> children = root.getChildren();
            String id;
            if (Objects.isNull(children) || children.isEmpty() || Objects.isNull(children.get(0))) {
                id = root.getId();
            }
            else {
                id = children.get(0).getId();
            }
            this.getTreeModel().setCurrentNodeId(id);
            this.getTreeListView().refresh();
        }
    }
    
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
      // Wraps the default provider so that every page it returns, including later paged reloads,
      // passes through jobclassNameHandler before display. Empty pages are returned untouched.
      final ListDataProvider ldp = new ListDataProvider() {
        @Override
        public DynamicObjectCollection getData(int start, int limit) {
          DynamicObjectCollection rows = super.getData(start, limit);
          if(!rows.isEmpty()) {
            JobTreeListPlugin.this.jobclassNameHandler(rows);
          }
          return rows;
        }
      };
      args.setListDataProvider(ldp);
    }

    /***
     * 将列表中的职等名称替换为树中职族下各级职等节点名称的拼接
     * 
     * @param rows
     */
    private void jobclassNameHandler(DynamicObjectCollection rows) {
        if (rows.size() == 0) {
            return;
        }
        // Only layouts with a jobclass column are rewritten. The first row stands for all rows,
        // because every row in the collection has the same properties.
        if (rows.get(0).containsProperty("jobclass")) {
          for (DynamicObject row : rows) {
              String jobclassid = row.getString("jobclass.id");
              // Jobs without a class keep their name unchanged.
              if (StringUtils.isEmpty(jobclassid)) {
                  continue;
              }
              StringBuilder pathStr = new StringBuilder();
              // Rebuilds the tree id of the job's class node. For example, scheme 100, sequence
              // 200, family 300 and class 420 give 01010#1100#2200#3300#4420, the same id that
              // buildClassFamilyPath and buildClassTreeNode produce.
              pathStr.append("01010").append(SPLIT_CHAR).append('1').append(row.getString("jobscm.id"))
                  .append(SPLIT_CHAR).append('2').append(row.getString("jobseq.id")).append(SPLIT_CHAR)
                  .append('3').append(row.getString("jobfamily.id")).append(SPLIT_CHAR);
              // The family prefix keeps its trailing separator. The family node's own id lacks
              // that separator, so the filter below drops the family node, while every class node
              // under the family contains the prefix.
              String jobClassPathFlag = pathStr.toString();
              pathStr.append("4").append(row.getString("jobclass.id"));
              TreeNode root = this.getTreeModel().getRoot();
              // Reads the nodes that getChildPathNodes returns for this class path. If the class
              // is not in the loaded tree, nothing is joined and the original name stays.
              List<TreeNode> childPath = root.getChildPathNodes(pathStr.toString());
              if (childPath.size() > 0) {
                  // Keeps only the class-level nodes of this family and joins their text with "-"
                  // in the order returned. For example, a parent class A above class B gives A-B.
                  String name = childPath.stream()
                      .filter(treeNode -> treeNode.getId().contains(jobClassPathFlag))
                      .map(treeNode -> treeNode.getText())
                      .collect(Collectors.joining("-"));
                  if (StringUtils.isNotEmpty(name)) {
                      row.set("jobclass.name", name);
                  }
              }
          }
          return;
        }
    }

    /**
     * 加载树
     *
     * @param nodeId 节点Id
     * @return root
     */
    private TreeNode loadTreeNodeById(String nodeId) {
        // The returned root takes the requested node id. On an expansion it therefore stands for
        // the expanded node, and its children form the new subtree. Its text is the localised
        // all-schemes label.
        TreeNode root =
            new TreeNode("", nodeId, ResManager.loadKDString("全部方案", "JobTreeListPlugin_0", "hrmp-hbjm-formplugin"));
        root.setIsOpened(true);
        // 节点为空 返回
        if (HRStringUtils.isEmpty(nodeId)) {
            return root;
        }

        // 预先加载用户无隔离标记，很可能需要多次用到
        getUserIdWithPermission();
        // 预先加载显示禁用对象
        Boolean isShowDisable = getIsShowDisableValue();
        // Shared by all builders. It maps every node id built so far to its node, so children can
        // find their parent and ids repeated across jobs are skipped.
        HashMap<String, TreeNode> treeMaps = new HashMap<>();
        treeMaps.put(root.getId(), root);

        // 为了增加未设置方案，直接加入根节点的孩子
        if (HRStringUtils.equalsIgnoreCase(nodeId, "01010")) {
            // The no-scheme bucket is added only when the root id itself is loaded; an expansion
            // of any other node does not recreate it.
            TreeNode noJobScmRoot =
                new TreeNode(root.getId(), NO_SCM_ID,
                    ResManager.loadKDString("未设置方案", "JobTreeListPlugin_2", "hrmp-hbjm-formplugin"));
            root.addChild(noJobScmRoot);
            noJobScmRoot.setIsOpened(true);

            treeMaps.put(noJobScmRoot.getId(), noJobScmRoot);
        }

        // 获取所有的职位，然后进行分级处理，根据选择的节点id，获取此次加载的起始位置
        DynamicObject[] jobs =
            JobRepository.getInstance().getJobIdByPermFilter(getUserIdWithPermission(), getSelectedOrgIdByCache());

        // 先处理没有任职方案的树
        loadTreeNodeByNoScm(nodeId, isShowDisable, treeMaps, jobs);
        // 再处理有任职方案的树
        loadTreeNodeByScm(nodeId, isShowDisable, treeMaps, jobs);

        return root;
    }

    /**
     * 处理有任职方案数据
     * 
     * @param nodeId
     * @param isShowDisable
     * @param treeMaps
     * @param jobs
     */
    private void loadTreeNodeByScm(String nodeId, Boolean isShowDisable, HashMap<String, TreeNode> treeMaps,
        DynamicObject[] jobs) {

        List<Long> seqLists = new ArrayList<>(1);

        // 按节点id末级的层级前缀决定从哪一层开始加载
        String[] nodes = nodeId.split(SPLIT);

        // 获取职位关联的任职方案id
        List<Long> scmLists = Arrays.stream(jobs).filter(Objects::nonNull)
            .map(data -> data.getDynamicObjectCollection("jobscm")).filter(Objects::nonNull).flatMap(Collection::stream)
            .map(data -> data.getLong("fbasedataid.id")).collect(Collectors.toList());

        // Dispatches on the layer prefix of the last id segment. Prefix 0 builds from the schemes
        // down, 1 adds sequences under one scheme, 2 adds families, and 3 or 4 add classes. A 5
        // (the bucket) falls to default and builds nothing here. For example, 01010#1100 splits
        // into [01010, 1100], so the prefix is 1 and the scheme is 100.
        switch (nodes[nodes.length - 1].substring(0, 1)) {
            case "0":
                buildScmTreeNode(isShowDisable, treeMaps, jobs);
                break;
            case "1":
                scmLists.add(Long.valueOf(nodes[1].substring(1)));
                // Sequences under a scheme are built only when the list is opened as a lookup, the
                // same rule buildScmTreeNode applies on a root load.
                if (((ListShowParameter)getView().getFormShowParameter()).isLookUp()) {
                    buildSeqTreeNode(scmLists, isShowDisable, treeMaps, jobs);
                }
                break;
            case "2":
                // Segment 1 holds the scheme and segment 2 the sequence; substring(1) drops the
                // layer character. For example, 01010#1100#2200 yields 100 and 200.
                scmLists.add(Long.valueOf(nodes[1].substring(1)));
                seqLists.add(Long.valueOf(nodes[2].substring(1)));
                buildFamilyTreeNode(scmLists, seqLists, isShowDisable, treeMaps, jobs);
                break;
            case "3":
            case "4":
                // A class id (prefix 4) reloads the same class layer as a family id, because
                // buildClassTreeNode works from all jobs and skips nodes already in treeMaps.
                scmLists.add(Long.valueOf(nodes[1].substring(1)));
                seqLists.add(Long.valueOf(nodes[2].substring(1)));
                buildClassTreeNode(treeMaps, jobs);
                break;
            default:
                break;
        }

    }

    /**
     * 处理无任职方案数据
     * 
     * @param nodeId
     * @param isShowDisable
     * @param treeMaps
     * @param jobs
     */
    private void loadTreeNodeByNoScm(String nodeId, Boolean isShowDisable, HashMap<String, TreeNode> treeMaps,
        DynamicObject[] jobs) {

        List<Long> scmLists = Arrays.stream(jobs).map(data -> data.getLong("jobscm.id")).collect(Collectors.toList());
        List<Long> seqLists = new ArrayList<>(1);
        // 按节点id末级的层级前缀决定从哪一层开始加载
        String[] nodes = nodeId.split(SPLIT);

        // Prefixes 0, 1 and 5 all rebuild the bucket's subtree. It attaches only when 01010#50 is
        // in treeMaps, which happens on a root load or when the bucket itself is expanded. For
        // other ids the sequence nodes find no parent and stay out of the tree.
        switch (nodes[nodes.length - 1].substring(0, 1)) {
            case "0":
            case "1":
            case "5":
                buildNoScmTreeNode(isShowDisable, treeMaps, jobs);
                break;
            case "2":
                scmLists.add(Long.valueOf(nodes[1].substring(1)));
                seqLists.add(Long.valueOf(nodes[2].substring(1)));
                buildFamilyTreeNode(scmLists, seqLists, isShowDisable, treeMaps, jobs);
                break;
            case "3":
            case "4":
                scmLists.add(Long.valueOf(nodes[1].substring(1)));
                seqLists.add(Long.valueOf(nodes[2].substring(1)));
                buildClassTreeNode(treeMaps, jobs);
                break;
            default:
                break;
        }

    }

    private List<Long> getSelectedOrgIdByCache() {
        final List<Long> ids = new LinkedList<>();
        // For the two F7 list forms the org ids come from the show parameter: the multi-org list,
        // plus the single use org when it is non-zero. Duplicates are kept.
        final String formId = this.getView().getFormShowParameter().getFormId();
        if (HRStringUtils.equals(formId, "hbjm_jobtreelistf7")
            || HRStringUtils.equals(formId, "hbjm_hisjobtreelistf7")) {
            final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            if (formShowParameter instanceof ListShowParameter) {
                final ListShowParameter parameter = (ListShowParameter)formShowParameter;
                final List<Long> useOrgIds = parameter.getUseOrgIds();
                final Long orgId = parameter.getUseOrgId();
                if (!CollectionUtils.isEmpty(useOrgIds)) {
                    ids.addAll(useOrgIds);
                }
                if (orgId != 0L) {
                    ids.add(orgId);
                }
                return ids;
            }
        }

        // Other forms read the use org cached by filterContainerSearchClick. They fall back to the
        // cached create org, which is then written back as the use org so later calls see it.
        String useOrg = this.getPageCache().get("useOrg");
        if (HRStringUtils.isEmpty(useOrg)) {
            final String createOrg = this.getPageCache().get("createOrg");
            this.getPageCache().put("useOrg", createOrg);
            useOrg = createOrg;
        }
        // Parses the cached text after stripping brackets, so 100 gives [100] and [100, 200] gives
        // [100, 200]. A missing value yields an empty list, and a non-numeric entry makes
        // Long.parseLong throw.
        return Arrays.stream((Objects.isNull(useOrg) ? "" : useOrg).replace("[", "").replace("]", "").split(","))
            .filter(HRStringUtils::isNotEmpty).map(value -> Long.parseLong(value.trim())).collect(Collectors.toList());
    }

    /**
     * 构造任职方案树
     *
     * @param isShowDisable
     */
    private void buildScmTreeNode(Boolean isShowDisable, HashMap<String, TreeNode> treeMaps, DynamicObject[] jobs) {
        // Schemes from getBuildScmData are kept in the repository's order, but only when at least
        // one permitted job references them. For example, schemes 100, 101 and 102 with jobs using
        // only 100 and 102 give two nodes, 01010#1100 and 01010#1102.
        DynamicObject[] jobScmDys = getBuildScmData();
        // 职位关联的任职方案id
        List<Long> scmLists = Arrays.stream(jobs).filter(Objects::nonNull)
            .map(data -> data.getDynamicObjectCollection("jobscm")).filter(Objects::nonNull).flatMap(Collection::stream)
            .map(data -> data.getLong("fbasedataid.id")).collect(Collectors.toList());

        if (HRObjectUtils.isEmpty(jobScmDys)) {
            return;
        }

        List<DynamicObject> jobScmList = Arrays.stream(jobScmDys).filter(data -> scmLists.contains(data.getLong("id")))
            .collect(Collectors.toList());
        List<Long> ids = new ArrayList<>(jobScmDys.length);
        TreeNode child = null;
        String parentId = "01010";
        // Scheme nodes hang from the map entry 01010. That entry exists because this method is
        // reached only for a prefix-0 load, where the root carries that id.
        TreeNode root = treeMaps.get(parentId);

        String parentV = new StringBuilder().append(parentId).append(SPLIT).append("1").toString();
        String id;
        // Only the first scheme node is expanded.
        Boolean isFirst = Boolean.TRUE;
        for (DynamicObject dy : jobScmList) {
            id = parentV + dy.getString("id");
            // A disabled scheme (enable 0) still gets a node, with the localised disabled suffix
            // appended to its name.
            if ("0".equals(dy.getString("enable"))) {
                StringBuilder name = new StringBuilder(dy.getString("name"));
                name.append(
                    ResManager.loadKDString("(已禁用)", "JobTreeListPlugin_1", "hrmp-hbjm-formplugin"));
                child = new TreeNode(parentId, id, name.toString());
            }
            else {
                child = new TreeNode(parentId, id, dy.getString("name"));
            }
            if (isFirst) {
                child.setIsOpened(true);
                isFirst = Boolean.FALSE;
            }

            treeMaps.put(id, child);
            root.addChild(child);
            ids.add(dy.getLong("id"));
        }

        // Sequence and lower layers are built up front only in lookup mode; otherwise they come
        // from later expansions.
        if (((ListShowParameter)getView().getFormShowParameter()).isLookUp()) {
            buildSeqTreeNode(ids, isShowDisable, treeMaps, jobs);
        }
    }

    /**
     * 构造职务体系树
     *
     * @param jobScmId
     * @param isShowDisable
     */
    private void buildSeqTreeNode(List<Long> jobScmId, Boolean isShowDisable, HashMap<String, TreeNode> treeMaps,
        DynamicObject[] jobs) {

        // Takes every job that has at least one scheme and a sequence. A job with several schemes
        // puts its sequence under each of them: a job in schemes 100 and 101 with sequence 200
        // gives 01010#1100#2200 and 01010#1101#2200.
        List<DynamicObject> jobSeqList =
            Arrays.stream(jobs)
                .filter(data -> data.getDynamicObjectCollection("jobscm").size() != 0
                    && data.getDynamicObject("jobseq") != null)
                .collect(Collectors.toList());

        if (HRObjectUtils.isEmpty(jobSeqList)) {
            return;
        }

        List<Long> ids = new ArrayList<>(jobSeqList.size());
        String parentId;
        String id;
        TreeNode child = null;
        TreeNode parentTree = null;
        String parentV;
        String parentIdV = "01010" + SPLIT + "1";

        for (DynamicObject dy : jobSeqList) {
            DynamicObjectCollection jobscmmul = dy.getDynamicObjectCollection("jobscm");
            for (DynamicObject jobscm : jobscmmul) {
                parentId = parentIdV + jobscm.getDynamicObject("fbasedataid").getString("id");
                parentTree = treeMaps.get(parentId);
                parentV = new StringBuilder().append(parentId).append(SPLIT).append("2").toString();
                id = parentV + dy.getString("jobseq.id");
                // Several jobs can share a sequence, so an id already in treeMaps is skipped.
                if (treeMaps.get(id) != null) {
                    continue;
                }
                if ("0".equals(dy.getString("jobseq.enable"))) {
                    StringBuilder name = new StringBuilder(dy.getString("jobseq.name"));
                    name.append(ResManager.loadKDString("(已禁用)", "JobTreeListPlugin_1", "hrmp-hbjm-formplugin"));
                    child = new TreeNode(parentId, id, name.toString());
                }
                else {
                    child = new TreeNode(parentId, id, dy.getString("jobseq.name"));
                }
                treeMaps.put(id, child);
                // The scheme node may be absent from this load; the sequence node is then recorded
                // in treeMaps but not attached.
                if (parentTree != null) {
                    parentTree.addChild(child);
                }
            }
            ids.add(dy.getLong("id"));
        }
        // 加载子树
        buildFamilyTreeNode(jobScmId, ids, isShowDisable, treeMaps, jobs);
    }

    /**
     * 构造职族树
     *
     * @param jobScmId
     * @param jobSeqId
     * @param isShowDisable
     */
    private void buildFamilyTreeNode(List<Long> jobScmId, List<Long> jobSeqId, Boolean isShowDisable,
        HashMap<String, TreeNode> treeMaps, DynamicObject[] jobs) {

        // Works like buildSeqTreeNode one level down. The parent is the sequence node under each
        // of the job's schemes, such as 01010#1100#2200, and the family id appends #3 and the
        // family id.
        List<DynamicObject> jobFamilyList =
            Arrays.stream(jobs)
                .filter(data -> data.getDynamicObjectCollection("jobscm").size() != 0
                    && data.getDynamicObject("jobfamily") != null)
                .collect(Collectors.toList());
        if (HRObjectUtils.isEmpty(jobFamilyList)) {
            return;
        }

        String parentId;
        String id;
        TreeNode child = null;
        TreeNode parentTree = null;
        String parentV;
        for (DynamicObject dy : jobFamilyList) {
            DynamicObjectCollection jobscmmul = dy.getDynamicObjectCollection("jobscm");
            for (DynamicObject jobscm : jobscmmul) {
                StringBuilder sb = new StringBuilder();
                sb.append("01010").append(SPLIT_CHAR).append('1')
                    .append(jobscm.getDynamicObject("fbasedataid").getString("id")).append(SPLIT_CHAR).append('2')
                    .append(dy.getString("jobseq.id"));
                parentId = sb.toString();
                parentTree = treeMaps.get(parentId);
                // With no sequence node for this scheme and sequence, the family has nothing to
                // hang from. Unlike a sequence in the same situation, it is not recorded at all.
                if (Objects.isNull(parentTree)) {
                    continue;
                }
                parentV = new StringBuilder().append(parentId).append(SPLIT)
                    .append("3").toString();
                id = parentV + dy.getString("jobfamily.id");
                // Several jobs can share a family, so only the first occurrence per parent path
                // creates a node.
                if (treeMaps.get(id) != null) {
                    continue;
                }
                if ("0".equals(dy.getString("jobfamily.enable"))) {
                    StringBuilder name = new StringBuilder(dy.getString("jobfamily.name"));
                    name.append(ResManager.loadKDString("(已禁用)", "JobTreeListPlugin_1", "hrmp-hbjm-formplugin"));
                    child = new TreeNode(parentId, id, name.toString());
                }
                else {
                    child = new TreeNode(parentId, id, dy.getString("jobfamily.name"));
                }
                treeMaps.put(id, child);
                if (parentTree != null) {
                    parentTree.addChild(child);
                }
            }
        }
        // 加载子树
        buildClassTreeNode(treeMaps, jobs);
    }

    /**
     * 构造职等树
     *
     * @param treeMaps
     * @param jobs
     */
    private void buildClassTreeNode(HashMap<String, TreeNode> treeMaps, DynamicObject[] jobs) {
        // Class nodes take their names from the preloaded class records rather than from the job
        // rows, so no disabled suffix is added. Ancestors missing from the jobs are filled in from
        // each record's parent link.
        List<DynamicObject> jobClassList =
            Arrays.stream(jobs)
                .filter(data -> data.getDynamicObjectCollection("jobscm").size() != 0
                    && data.getDynamicObject("jobclass") != null)
                .collect(Collectors.toList());
        if (HRObjectUtils.isEmpty(jobClassList)) {
            return;
        }
        
        // 批量预加载所有职务等数据
        Map<Long, DynamicObject> allClassDataMap = preloadAllClassData();
        
        // 收集所有需要构建的职务等节点（去重），使用LinkedHashMap保持顺序
        Map<String, long[]> pendingNodes = new LinkedHashMap<>();
        
        // 第一步：收集所有职务等节点
        for (DynamicObject dy : jobClassList) {
            // Each job adds one class node per scheme, keyed familyPath#4classId, for example
            // 01010#1100#2200#3300#4420. The long array carries the class id next to the key.
            DynamicObjectCollection jobscmmul = dy.getDynamicObjectCollection("jobscm");
            for (DynamicObject jobscm : jobscmmul) {
                String familyPath = buildClassFamilyPath(jobscm, dy);
                long classId = dy.getLong("jobclass.id");
                String nodeId = familyPath + SPLIT + '4' + classId;
                // 去重：相同的nodeId只保留一个
                if (!treeMaps.containsKey(nodeId) && !pendingNodes.containsKey(nodeId)) {
                    pendingNodes.put(nodeId, new long[]{classId});
                }
            }
        }
        
        // 第二步：预先将所有需要的父级节点加入pendingNodes
        // 使用快照遍历，避免ConcurrentModificationException
        Set<String> existingKeys = new HashSet<>(pendingNodes.keySet());
        // Only the directly collected classes are walked. Each walk adds its whole ancestor chain,
        // so ancestors added along the way need no walk of their own.
        for (String nodeId : existingKeys) {
            long classId = pendingNodes.get(nodeId)[0];
            addMissingParentChain(nodeId, classId, allClassDataMap, pendingNodes, treeMaps);
        }
        
        // 第三步：按层级排序（父级在前，子级在后）
        // 这样可以保证父级先被处理，子级后处理
        List<String> sortedNodeIds = sortClassNodesByLevel(pendingNodes, allClassDataMap);
        
        // 第四步：批量构建所有节点
        for (String nodeId : sortedNodeIds) {
            // Class ids with no current, effecting record are skipped, so such a class gets no
            // node.
            long classId = pendingNodes.get(nodeId)[0];
            DynamicObject classData = allClassDataMap.get(classId);
            if (classData == null) {
                continue;
            }
            
            // 从nodeId中提取familyPath（nodeId格式为 familyPath#4classId）
            String familyPath = nodeId.substring(0, nodeId.lastIndexOf(SPLIT));
            
            // 构建父级节点ID
            long parentClassId = classData.getLong("parent.id");
            String parentId;
            if (parentClassId != 0L) {
                parentId = familyPath + SPLIT + '4' + String.valueOf(parentClassId);
            } else {
                parentId = familyPath;
            }
            
            // 创建树节点
            String className = classData.getString("name");
            TreeNode classNode = new TreeNode(parentId, nodeId, className);
            treeMaps.put(nodeId, classNode);
            
            // 添加到父级
            TreeNode parentTree = treeMaps.get(parentId);
            // If the family or parent node is missing from this load, the node is recorded but not
            // shown.
            if (parentTree != null) {
                parentTree.addChild(classNode);
            }
        }
    }
    
    /**
     * 预先加载所有符合条件的职务等数据
     * @return Map<职务等ID, DynamicObject>
     */
    private Map<Long, DynamicObject> preloadAllClassData() {
        // Reads every class record from hbjm_jobclasshr that is the current version and in
        // effecting status, with no permission or org condition, and indexes it by id. This query
        // runs on each buildClassTreeNode call, and an empty result gives an empty map.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
        QFilter iscurrentversionQFilter = new QFilter("iscurrentversion", "=", "1");
        final QFilter datastatusQFilter = new QFilter("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        DynamicObject[] allClassData = serviceHelper.load("id,name,enable,parent", 
                new QFilter[]{iscurrentversionQFilter.and(datastatusQFilter)});
        
        // 构建ID到对象的映射
        Map<Long, DynamicObject> classDataMap = new HashMap<>();
        if (!HRObjectUtils.isEmpty(allClassData)) {
            for (DynamicObject classData : allClassData) {
                classDataMap.put(classData.getLong("id"), classData);
            }
        }
        return classDataMap;
    }
    
    /**
     * 递归将所有缺失的父级节点加入pendingNodes
     * @param nodeId 当前节点ID
     * @param classId 当前职务等ID
     * @param allClassDataMap 所有职务等数据
     * @param pendingNodes 待构建的节点
     * @param treeMaps 已构建的树映射
     */
    private void addMissingParentChain(String nodeId, long classId, 
            Map<Long, DynamicObject> allClassDataMap, 
            Map<String, long[]> pendingNodes,
            HashMap<String, TreeNode> treeMaps) {
        // Walks upward one class at a time. For example, class 430 with parent 420, whose parent
        // is 410 (parent 0), adds ...#4420 and ...#4410 under the same family path, then stops at
        // 410.
        DynamicObject classData = allClassDataMap.get(classId);
        if (classData == null) {
            return;
        }
        
        long parentClassId = classData.getLong("parent.id");
        if (parentClassId == 0L) {
            // 没有父级，已到达顶层
            return;
        }
        
        // 构建父级节点ID
        String familyPath = nodeId.substring(0, nodeId.lastIndexOf(SPLIT));
        // The family path is everything before the last separator, so ancestors stay under the
        // same scheme, sequence and family as the starting class.
        String parentNodeId = familyPath + SPLIT + '4' + String.valueOf(parentClassId);
        
        // 如果父级节点不存在，继续向上处理
        if (!pendingNodes.containsKey(parentNodeId) && !treeMaps.containsKey(parentNodeId)) {
            // The walk stops at any id already pending or in treeMaps, which also ends the
            // recursion if the parent links form a cycle.
            pendingNodes.put(parentNodeId, new long[]{parentClassId});
            // 继续递归处理父级的父级
            addMissingParentChain(parentNodeId, parentClassId, allClassDataMap, pendingNodes, treeMaps);
        }
        // 如果父级已存在，停止向上扩展
    }
    
    /**
     * 按层级排序节点，保证父级在子级之前
     * @param pendingNodes 待构建的节点
     * @param allClassDataMap 所有职务等数据
     * @return 按层级排序后的节点ID列表（父级在前，子级在后）
     */
    private List<String> sortClassNodesByLevel(Map<String, long[]> pendingNodes,
            Map<Long, DynamicObject> allClassDataMap) {
        // Orders nodes in rounds. Each round takes every remaining node whose parent class is 0,
        // unknown, or no longer remaining. With 430→420→410, the set {4430, 4420, 4410} yields
        // 4410, then 4420, then 4430. Within a round the order follows HashSet iteration, so
        // siblings have no fixed order.
        List<String> result = new ArrayList<>(pendingNodes.size());
        Set<String> remaining = new HashSet<>(pendingNodes.keySet());
        
        // 拓扑排序：不断找出没有未处理父级的节点
        while (!remaining.isEmpty()) {
            List<String> currentRound = new ArrayList<>();
            
            for (String nodeId : remaining) {
                long classId = pendingNodes.get(nodeId)[0];
                DynamicObject classData = allClassDataMap.get(classId);
                
                if (classData == null) {
                    // 如果找不到数据，直接加入
                    currentRound.add(nodeId);
                    continue;
                }
                
                long parentClassId = classData.getLong("parent.id");
                if (parentClassId == 0L) {
                    // 没有父级，可以立即处理
                    currentRound.add(nodeId);
                    continue;
                }
                
                // 构建父级节点ID
                String familyPath = nodeId.substring(0, nodeId.lastIndexOf(SPLIT));
                String parentNodeId = familyPath + SPLIT + '4' + String.valueOf(parentClassId);
                
                // 如果父级不在remaining中，说明父级已处理或已存在于树中
                if (!remaining.contains(parentNodeId)) {
                    currentRound.add(nodeId);
                }
            }
            
            // No progress means the remaining nodes wait on each other through a parent cycle;
            // they are appended as they are so the loop ends.
            if (currentRound.isEmpty()) {
                // 避免死循环
                result.addAll(remaining);
                break;
            }
            
            result.addAll(currentRound);
            // Removal happens after the scan, so a child and its parent never leave in the same
            // round.
            currentRound.forEach(remaining::remove);
        }
        
        return result;
    }
    
    /**
     * 构建职族路径
     * @param jobscm 任职方案
     * @param dy 数据对象
     * @return 职族路径
     */
    private String buildClassFamilyPath(DynamicObject jobscm, DynamicObject dy) {
        // Uses the same layout as the prefix in jobclassNameHandler, without the trailing
        // separator. For example, scheme 100, sequence 200 and family 300 give
        // 01010#1100#2200#3300.
        StringBuilder sb = new StringBuilder();
        sb.append("01010").append(SPLIT_CHAR).append('1')
            .append(jobscm.getDynamicObject("fbasedataid").getString("id")).append(SPLIT_CHAR).append('2')
            .append(dy.getString("jobseq.id")).append(SPLIT_CHAR).append('3').append(dy.getString("jobfamily.id"));
        return sb.toString();
    }

    /**
     * 构造最底层过滤条件
     *
     * @param nodeId
     * @param filterCondition
     * @return qFilter
     */
    private QFilter buildFilter(String nodeId, String filterCondition) {
        QFilter qFilter = null;
        // 节点为空 返回
        if (null == nodeId || HRStringUtils.isEmpty(nodeId)) {
            return qFilter;
        }
        // 获取末节点
        String[] split = nodeId.split(SPLIT);
        // The layer is the first character of the last segment and the id is the rest. The scheme
        // id is read from segment 1 whenever there is more than one segment.
        String lastNodeId = split[split.length - 1];
        Long scmId = 0L;
        // 字符参数转long参数
        if (split.length > 1) {
            // For the bucket id 01010#50 this reads 0, so the layer-5 case adds no scheme
            // condition.
            scmId = Long.valueOf(split[1].substring(1));
        }
        // 去除前缀 该前缀标识节点在树中所处层
        String nodeLayer = lastNodeId.substring(0, 1);
        List<Long> ids = new ArrayList<>();
        // ids stays empty when the last segment holds only its layer character.
        if (HRStringUtils.isNotEmpty(lastNodeId.substring(1))) {
            ids.add(Long.valueOf(lastNodeId.substring(1)));
        }
        // For example, 01010#1100#2200#3300#4420 gives jobclass.id in [420] plus scheme 100. The
        // root's layer 0 falls to default and returns null.
        switch (nodeLayer) {
            case "1":
                // A scheme node with id 0 adds no filter.
                if (scmId != 0) {
                    qFilter = new QFilter("jobscm.fbasedataid", "=", scmId);
                }
                break;
            case "2":
                qFilter = new QFilter("jobseq." + filterCondition, "in", ids);
                if (scmId != 0) {
                    qFilter.and("jobscm.fbasedataid", "=", scmId);
                }
                break;
            case "3":
                qFilter = new QFilter("jobfamily." + filterCondition, "in", ids);
                if (scmId != 0) {
                    qFilter.and("jobscm.fbasedataid", "=", scmId);
                }
                break;
            case "4":
                // 职等过滤条件
                qFilter = this.buildClassChildFilter(ids);
                if (scmId != 0) {
                    qFilter.and("jobscm.fbasedataid", "=", scmId);
                }
                break;
            case "5":
                // Jobs without a scheme value match, whether the stored value is 0 or null.
                qFilter = new QFilter("jobscm.fbasedataid", "=", 0);
                qFilter.or("jobscm.fbasedataid", "is null", null);
                break;
            default:
                break;
        }
        return qFilter;

    }

    /***
     * 根据左树加载范围，自动加载可管理方案权限，来限制表格数据加载范围
     * 
     * @return qfilter
     */
    private QFilter buildScmPermissionFilter() {
        // Reads the focused node of the left tree. With nothing focused, no scheme restriction is
        // added.
        TreeView treeView = this.getControl(TREE_VIEW);
        TreeView.TreeState treeState = treeView.getTreeState();
        Map<String, Object> focusNode = treeState.getFocusNode();
        if (HRObjectUtils.isEmpty(focusNode)) {
            return null;
        }
        String curNode = (String)focusNode.get("id");
        // Any id containing 01010#50, meaning the bucket or a node below it, limits the list to
        // jobs without a scheme.
        if (curNode.contains(JobTreeListPlugin.NO_SCM_ID)) {
            return new QFilter("jobscm.fbasedataid", "=", 0).or("jobscm.fbasedataid", "is null", null);
        }
        // Otherwise the list is limited to the schemes getBuildScmData returns for this user,
        // these orgs and the show-disabled flag. The root id itself still returns null after this
        // query, so the root adds no scheme restriction.
        DynamicObject[] dynamicObjects = getBuildScmData();
        if (HRObjectUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        List<Long> ids = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        if (curNode.equals("01010")) {
            return null;
        }
        return new QFilter("jobscm.fbasedataid", "in", ids);

    }
    
    /**
     * Matches jobs whose class id is in the given list. The ids are used as given, with no
     * descendant classes added.
     */
    private QFilter buildClassChildFilter(List<Long> ids) {
        return new QFilter("jobclass.id", "in", ids);
    }

    /**
     * 获取是否显示禁用对象
     * 
     * @return isShowDisable
     */
    private Boolean getIsShowDisableValue() {
        Boolean isShowDisable = Boolean.FALSE;
        // An explicit chkshowdisable parameter wins and is cached, so later requests without it,
        // such as tree expansions, reuse the same choice. With neither, parseBoolean of a missing
        // value gives false.
        Boolean isShowDisableParam =
            (Boolean)this.getView().getFormShowParameter().getCustomParam("chkshowdisable");
        if (null != isShowDisableParam) {
            this.getPageCache().put("chkshowdisable", String.valueOf(isShowDisableParam));
            isShowDisable = isShowDisableParam;
        }
        else {
            String cacheShowDisable = this.getPageCache().get("chkshowdisable");
            isShowDisable = Boolean.parseBoolean(cacheShowDisable);
        }
        return isShowDisable;
    }

    /**
     * 无权限筛选
     * 
     * @return userId
     */
    private Long getUserIdWithPermission() {
        // 默认走权限
        String isIgnoreIsolate = (String)this.getView().getFormShowParameter().getCustomParam("isIgnoreIsolate");
        // Returns 0 instead of the current user id when isIgnoreIsolate parses as true
        // (case-insensitive). That 0 is what the job and scheme queries then receive.
        if (!Objects.isNull(isIgnoreIsolate) && Boolean.parseBoolean(isIgnoreIsolate)) {
            return 0L;
        }
        return RequestContext.get().getCurrUserId();
    }

    /**
     * 构造任职方案树数据
     * 
     * @return dos
     */
    protected DynamicObject[] getBuildScmData() {
        // Protected so a subclass can change which schemes feed both the tree and the permission
        // filter. Each call queries the repository again.
        Long userId = getUserIdWithPermission();
        return JobScmRepository.getInstance().queryJobScm(userId, getSelectedOrgIdByCache(), getIsShowDisableValue(),
            orderCondition);
    }

    /**
     * 构造“未设置任职方案”组织级任职方案树
     * 
     * @param isShowDisable
     * @param treeMaps
     * @param jobs
     */
    private void buildNoScmTreeNode(Boolean isShowDisable, HashMap<String, TreeNode> treeMaps, DynamicObject[] jobs) {
        // The bucket stays empty unless the list is opened as a lookup, the same rule the scheme
        // chain uses for sequences.
        if (((ListShowParameter)getView().getFormShowParameter()).isLookUp()) {
            buildNoScmSeqTreeNode(isShowDisable, treeMaps, jobs);
        }
    }

    /**
     * 构造“未设置任职方案”组织级的职务体系树
     */
    private void buildNoScmSeqTreeNode(Boolean isShowDisable, HashMap<String, TreeNode> treeMaps, DynamicObject[] jobs) {
        // Takes jobs with no scheme entries and a sequence. Every such sequence hangs from the
        // bucket node, so sequence 200 gives 01010#50#2200.
        List<DynamicObject> jobSeqList =
            Arrays.stream(jobs).filter(
                data -> data.getDynamicObjectCollection("jobscm").size() == 0 && data.getDynamicObject("jobseq") != null)
                .collect(Collectors.toList());
        List<Long> ids = new ArrayList<>(jobSeqList.size());

        String parentId;
        String id;
        TreeNode child = null;
        TreeNode parentTree = null;
        String parentV;

        String parentIdV = "01010" + SPLIT + "5";

        for (DynamicObject dy : jobSeqList) {

            // Appending 0 rebuilds the bucket id 01010#50 on every pass.
            parentId = parentIdV + 0;
            parentTree = treeMaps.get(parentId);

            parentV = new StringBuilder().append(parentId).append(SPLIT).append("2").toString();
            id = parentV + dy.getString("jobseq.id");

            if (treeMaps.get(id) != null) {
                continue;
            }

            if ("0".equals(dy.getString("jobseq.enable"))) {
                StringBuilder name = new StringBuilder(dy.getString("jobseq.name"));
                name.append(
                    ResManager.loadKDString("(已禁用)", "JobTreeListPlugin_1", "hrmp-hbjm-formplugin"));
                child = new TreeNode(parentId, id, name.toString());
            }
            else {
                child = new TreeNode(parentId, id, dy.getString("jobseq.name"));
            }

            treeMaps.put(id, child);
            if (parentTree != null) {
                parentTree.addChild(child);
            }

            // Collects the sequence ids that are handed to buildNoScmFamilyTreeNode.
            ids.add(dy.getLong("jobseq.id"));

        }

        // 加载子树
        buildNoScmFamilyTreeNode(ids, isShowDisable, treeMaps, jobs);
    }

    /**
     * 构造“未设置任职方案”组织级的职族树
     *
     * @param jobSeqId
     * @param isShowDisable
     */
    private void buildNoScmFamilyTreeNode(List<Long> jobSeqId, Boolean isShowDisable,
        HashMap<String, TreeNode> treeMaps, DynamicObject[] jobs) {

        // Families of scheme-less jobs hang from their bucket sequence node, for example
        // 01010#50#2200#3300. Jobs whose sequence node was not built are skipped.
        List<DynamicObject> jobFamilyList =
            Arrays.stream(jobs).filter(
                data -> data.getDynamicObjectCollection("jobscm").size() == 0 && data.getDynamicObject("jobfamily") != null)
                .collect(Collectors.toList());
        if (HRObjectUtils.isEmpty(jobFamilyList)) {
            return;
        }

        String parentId;
        String id;
        TreeNode child = null;
        TreeNode parentTree = null;
        String parentV;

        for (DynamicObject dy : jobFamilyList) {
            StringBuilder sb = new StringBuilder();
            sb.append("01010").append(SPLIT_CHAR).append('5').append("0").append(SPLIT_CHAR).append('2')
                .append(dy.getString("jobseq.id"));
            parentId = sb.toString();
            parentTree = treeMaps.get(parentId);
            if (Objects.isNull(parentTree)) {
                continue;
            }
            parentV = new StringBuilder().append(parentId).append(SPLIT).append("3").toString();
            id = parentV + dy.getString("jobfamily.id");

            if (treeMaps.get(id) != null) {
                continue;
            }

            if ("0".equals(dy.getString("jobfamily.enable"))) {
                StringBuilder name = new StringBuilder(dy.getString("jobfamily.name"));
                name.append(
                    ResManager.loadKDString("(已禁用)", "JobTreeListPlugin_1", "hrmp-hbjm-formplugin"));
                child = new TreeNode(parentId, id, name.toString());
            }
            else {
                child = new TreeNode(parentId, id, dy.getString("jobfamily.name"));
            }
            treeMaps.put(id, child);
            // parentTree is non-null here, because jobs with a missing parent were skipped above.
            parentTree.addChild(child);
        }

        // 加载子树
        buildNoScmClassTreeNode(treeMaps, jobs);
    }

    /**
     * 构造“未设置任职方案”组织级的职等树
     *
     * @param treeMaps
     * @param jobs
     */
    private void buildNoScmClassTreeNode(HashMap<String, TreeNode> treeMaps, DynamicObject[] jobs) {
        // Unlike buildClassTreeNode, this takes names and parents from the job rows and builds
        // only the classes that jobs use directly. A parent class no job uses never gets a node,
        // and its children stay waiting in treeCache, unattached.
        List<DynamicObject> jobClassList =
            Arrays.stream(jobs).filter(
                data -> data.getDynamicObjectCollection("jobscm").size() == 0 && data.getDynamicObject("jobclass") != null)
                .collect(Collectors.toList());
        if (HRObjectUtils.isEmpty(jobClassList)) {
            return;
        }

        String parentId;
        String id;
        TreeNode child = null;
        TreeNode parentTree = null;
        HashMap<String, List<String>> treeCache = new HashMap<>();
        for (DynamicObject dy : jobClassList) {
            StringBuilder sb = new StringBuilder();
            sb.append("01010").append(SPLIT_CHAR).append('5').append("0").append(SPLIT_CHAR).append('2')
                .append(dy.getString("jobseq.id")).append(SPLIT_CHAR).append('3')
                .append(dy.getString("jobfamily.id"));

            // The id is built from a copy of sb before sb is extended for the parent. For example,
            // sequence 200, family 300 and class 420 give 01010#50#2200#3300#4420.
            id = new StringBuilder().append(sb).append(SPLIT).append("4").append(dy.getString("jobclass.id"))
                .toString();

            if (dy.getLong("jobclass.parent.id") != 0L) {
                // This append changes sb itself, which is why id has to be built first. With
                // parent 410 the parent id becomes 01010#50#2200#3300#4410.
                parentId = sb.append(SPLIT_CHAR).append('4').append(dy.getString("jobclass.parent.id")).toString();
            }
            else {
                parentId = sb.toString();
            }

            if (treeMaps.get(id) != null) {
                continue;
            }

            if ("0".equals(dy.getString("jobclass.enable"))) {
                StringBuilder name = new StringBuilder(dy.getString("jobclass.name"));
                name.append(
                    ResManager.loadKDString("(已禁用)", "JobTreeListPlugin_1", "hrmp-hbjm-formplugin"));
                child = new TreeNode(parentId, id, name.toString());
            }
            else {
                child = new TreeNode(parentId, id, dy.getString("jobclass.name"));
            }

            // 父节点尚未构建时先缓存子节点id，待父节点构建后再挂接
            parentTree = treeMaps.get(parentId);
            // The child is stored before its parent is known, so a parent processed later can pick
            // it up through treeCache.
            treeMaps.putIfAbsent(id, child);
            if (Objects.isNull(parentTree)) {
                // The parent is not built yet, so the child id is remembered under the parent id
                // and attached when that parent is processed.
                List<String> childCache = treeCache.get(parentId);
                if (Objects.isNull(childCache)) {
                    childCache = new ArrayList<>();
                    treeCache.put(parentId, childCache);
                }
                childCache.add(id);
            }
            else {
                parentTree.addChild(child);
            }
            // Now that this node exists, any children that arrived before it are attached and
            // their waiting list is dropped.
            List<String> childCache = treeCache.get(id);
            if (!Objects.isNull(childCache)) {
                for (String cache : childCache) {
                    TreeNode treeNode = treeMaps.get(cache);
                    child.addChild(treeNode);
                }
                treeCache.remove(id);
            }

        }
    }
}
