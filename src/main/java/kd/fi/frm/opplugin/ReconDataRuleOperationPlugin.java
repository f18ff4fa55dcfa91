/*
 * Keeps reconciliation caches and key-field mapping tables in step with data rule changes.
 * onAddValidators only marks frm_task in the ignorerefentityids option. After a delete, disable or
 * save, it evicts the cached plan model of each enabled scheme configured with the processed
 * rules, plus each rule's own cache. On save, when the frm_function_enable parameter is on, it
 * also collects the business system numbers of the saved rules and passes them to
 * FrmPkTableUtil.createPkTable.
 */
package kd.fi.frm.opplugin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.frm.common.cache.frm.ReconModelCacheHelper;
import kd.fi.frm.common.util.FaBillParamUtils;
import kd.fi.frm.common.util.FrmPkTableUtil;

/**
 * 数据规则 操作插件
 */
public class ReconDataRuleOperationPlugin  extends AbstractOperationServicePlugIn {

    /**
     * 忽略对账任务实体的引用校验
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // No validator is registered and super is not called; the method only sets this option
        // value.
        getOption().setVariableValue("ignorerefentityids", "frm_task");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        String operationKey = e.getOperationKey();
        // 删除、禁用、保存 操作
        if ("delete".equals(operationKey) || "disable".equals(operationKey) || "save".equals(operationKey)) {
            DynamicObject[] dataEntities = e.getDataEntities();
            // Primary keys of the processed rules; they are both the scheme filter values and, as
            // strings, the rule cache keys.
            List<Object> idList = Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).collect(Collectors.toList());
            // 查询启用的对账方案
            DynamicObjectCollection reconPlans = QueryServiceHelper.query(
                "frm_reconciliation_scheme", "id",
                new QFilter[] {  new QFilter("reconciliactionconfig", "in", idList), new QFilter("enable", "=", true)} );
            // As in the common filter plugin, rule caches below are removed even when no enabled
            // scheme uses these rules.
            if (!reconPlans.isEmpty()) {
                // 移除缓存的该规则对应的对账模型，迫使下一次重新生成
                for(DynamicObject schema:reconPlans){
                    ReconModelCacheHelper.removePlanModel(String.valueOf(schema.getLong("id")));
                }
            }
            // An empty batch skips the loop, so no rule cache call is made.
            if (!CollectionUtils.isEmpty(idList)){
                for (Object idObj:idList ){
                    //删除对账规则的缓存
                    ReconModelCacheHelper.removeRuleCache(String.valueOf(idObj));
                }
            }
        }
        // A save passes through both this block and the cache block above, so saved rules are
        // evicted first and then get their mapping tables.
        if ("save".equals(operationKey)) {
            // When this parameter is off, saving a rule creates no mapping table at all.
            boolean frmFunctionEnable = FaBillParamUtils.getBooleanValue(0L, "frm_function_enable");
            if (frmFunctionEnable) {
                DynamicObject[] dataEntities = e.getDataEntities();
                //新增或修改保存时，自动创建生成关键字段对照表
                // createPkTable takes a set: each record's business system number goes into it.
                Set<String> appNumberSet = new HashSet<>(dataEntities.length);
                for (DynamicObject dataEntity : dataEntities) {
                    // bizapp may come back either as a loaded object or as a bare id; in the
                    // second case only the number is queried from bos_devportal_bizapp by that id.
                    Object bizAppObj = dataEntity.get("bizapp");
                    DynamicObject bizApp;
                    if(bizAppObj instanceof DynamicObject){
                        bizApp = dataEntity.getDynamicObject("bizapp");
                    }else{
                        bizApp = QueryServiceHelper.queryOne("bos_devportal_bizapp", "number", new QFilter[]{
                            new QFilter("id", "=", bizAppObj)});
                    }
                    // Numbers shared by several rules collapse into one set entry; e.g. three
                    // rules on the same system yield a single number.
                    appNumberSet.add(bizApp.getString("number"));
                }
                FrmPkTableUtil.createPkTable(appNumberSet);
            }
        }
    }
}
