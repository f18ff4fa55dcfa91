/*
 * Evicts cached reconciliation models when schemes are deleted, disabled or saved, and marks
 * frm_task in the ignorerefentityids option before validation. Unlike the rule plugins, it needs
 * no query: each processed scheme's own id is the cache key passed to removePlanModel.
 */
package kd.fi.frm.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.fi.frm.common.cache.frm.ReconModelCacheHelper;

/**
 * 对账方案-操作插件
 */
public class ReconSchemaOperationPlugin  extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        //忽略对账任务实体的引用校验
        getOption().setVariableValue("ignorerefentityids", "frm_task");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        String operationKey = e.getOperationKey();
        // 删除、禁用、保存 操作
        if ("delete".equals(operationKey) || "disable".equals(operationKey) || "save".equals(operationKey)) {
            DynamicObject[] dataEntities = e.getDataEntities();
            // 移除缓存的该方案对应的对账模型，迫使下一次重新生成
            for(DynamicObject schema:dataEntities){
                // Every processed scheme is evicted whatever its enable flag, so a scheme just
                // disabled or edited loses its cached model as well.
                ReconModelCacheHelper.removePlanModel(String.valueOf(schema.getLong("id")));
            }
        }
    }

}
