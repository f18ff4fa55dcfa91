/*
 * Rejects saving a reconciliation rule configuration when any row of its entryentity has an empty
 * amount_tag or no amttype. The validator walks every entity and its rows in order, counting rows
 * from 1 so that messages name the row as the user sees it. A row that fails both checks receives
 * two separate errors.
 */
package kd.fi.frm.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;

/**
 * @description: 保存对账规则配置检验
 */
public class ReconciliactionConfigSaveOpPlugin extends AbstractOperationServicePlugIn {

	@Override
	public void onAddValidators(final AddValidatorsEventArgs e) {
		// 添加校验器
		e.addValidator(new AbstractValidator() {
			@Override
			public void validate() {
				for (final ExtendedDataEntity extDataEntity : getDataEntities()) {
					// 分录行号
					int index = 1;
					// 查询分录
					DynamicObjectCollection entryEntity = extDataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
					for (DynamicObject dynamicObject : entryEntity) {
						String amount = dynamicObject.getString("amount_tag");
						// StringUtils.isEmpty treats both null and the empty string as a missing
						// formula.
						if (StringUtils.isEmpty(amount)) {
							String alertStr = String.format(ResManager.loadKDString("第[%s]行的金额取值公式不正确，请重新填写。","ReconciliactionConfigSaveOpPlugin_0", "fi-frm-opplugin"), index);
							addMessage(extDataEntity, alertStr, ErrorLevel.Error);
						}
						if(dynamicObject.get("amttype") == null){
							String amtTypeAlertStr = String.format(ResManager.loadKDString("第[%s]行分录取数类型不存在，请检查。","ReconciliactionConfigSaveOpPlugin_1", "fi-frm-opplugin"), index);
							addMessage(extDataEntity, amtTypeAlertStr, ErrorLevel.Error);
						}
						// The counter advances for every row, failed or not, so the third row is
						// reported as row 3 even when earlier rows also fail.
						index++;
					}
				}
			}
		});
	}

}
