/*
 * After a delete, disable or save of common business filters, clears cached reconciliation data
 * that depends on them. It finds the data rules in frm_recdatarule whose entries reference any of
 * the processed filters. It then removes the cached plan model of each enabled scheme configured
 * with those rules, and finally removes each rule's own cache. Any other operation key leaves the
 * caches untouched.
 */
package kd.fi.frm.opplugin;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.frm.common.cache.frm.ReconModelCacheHelper;

/**
 * 公共业务过滤器-操作插件
 *	当公共业务过滤器变化时，要移除缓存的对账模型和缓存的对账规则，迫使下一次重新生成对账模型
 */
public class ReconCommonFilterOperationPlugin  extends AbstractOperationServicePlugIn {

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        String operationKey = e.getOperationKey();
        // 删除、禁用、保存 操作
        if ("delete".equals(operationKey) || "disable".equals(operationKey) || "save".equals(operationKey)) {
            DynamicObject[] dataEntities = e.getDataEntities();
            // 公共过滤器id
            List<Object> commFids = Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).collect(Collectors.toList());
            DynamicObjectCollection dataRules = QueryServiceHelper.query("frm_recdatarule", "id",
                new QFilter[] { new QFilter("entryentity.commonfilter", "in", commFids) });
            // With no rule referencing these filters, no scheme or rule cache depends on them, so
            // the method stops before the scheme query.
            if (dataRules.isEmpty()) {
                return;
            }
            // Rule ids serve twice: as the filter values for the scheme lookup and as the keys for
            // the rule cache removal below.
            List<Long> ruleIds = dataRules.stream().map((rule) -> rule.getLong("id")).collect(Collectors.toList());
            // 查询启用的对账方案
            DynamicObjectCollection reconPlans = QueryServiceHelper.query(
                "frm_reconciliation_scheme", "id",
                new QFilter[] {  new QFilter("reconciliactionconfig", "in", ruleIds), new QFilter("enable", "=", true)} );
            // Only enabled schemes are evicted; the rule caches below are dropped in every case.
            // 移除缓存的该规则对应的对账模型，迫使下一次重新生成
            for(DynamicObject schema:reconPlans){
                // The cache helper takes the scheme id as a string, e.g. scheme 42 removes plan
                // model "42".
                ReconModelCacheHelper.removePlanModel(String.valueOf(schema.getLong("id")));
            }
            for(Long ruleId:ruleIds){
                // 删除对账规则的缓存
                ReconModelCacheHelper.removeRuleCache(String.valueOf(ruleId));
            }
        }
    }
}
