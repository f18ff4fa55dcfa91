/*
 * Validates scheme saves: when a scheme has its closeparam switch on and at least one row in any
 * of its three entry collections, at least one row must have its own close flag set.
 * checkEntryCloseParam scans each collection with its own field name, closeparam1 to closeparam3.
 * The error is added only when all three scans come back false.
 */
package kd.fi.frm.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @description: 保存对账方案时，打开“期末对平才允许结账”参数的方案须至少有一条分录打开该参数
 */
public class ReconciliationPlanSaveOp extends AbstractOperationServicePlugIn {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new AbstractValidator() {
			@Override
			public void validate() {
				for (ExtendedDataEntity extDataEntity : this.getDataEntities()) {
					DynamicObject plan = extDataEntity.getDataEntity();
					DynamicObjectCollection modularEntry = plan.getDynamicObjectCollection("modularentryentity");
					DynamicObjectCollection assistEntry = plan.getDynamicObjectCollection("assistentry");
					DynamicObjectCollection baseDataEntry = plan.getDynamicObjectCollection("basedataentry");
					// 明细没有数据不校验
					if (modularEntry.size() == 0 && assistEntry.size() == 0 && baseDataEntry.size() == 0) {
						// A scheme with no rows at all passes even with the switch on.
						continue;
					}
					boolean closeParam = (boolean) plan.get("closeparam");
					// 开关没有打开不校验
					if (!closeParam) {
						continue;
					}
					boolean modularCloseParam = checkEntryCloseParam(modularEntry, "closeparam1");
					boolean assistCloseParam = checkEntryCloseParam(assistEntry, "closeparam2");
					boolean baseDataCloseParam = checkEntryCloseParam(baseDataEntry, "closeparam3");
					// E.g. all modular rows false but one assist row true gives true, so no error
					// is added.
					boolean validate = modularCloseParam || assistCloseParam || baseDataCloseParam;
					if (!validate) {
						addErrorMessage(extDataEntity, ResManager.loadKDString("对账方案打开“期末对平才允许结账”参数时，请保证至少一条分录打开该参数。",
								"ReconciliationPlanSaveOp_0", "fi-frm-opplugin"));
					}
				}
			}
		});
	}

	/**
	 * Returns true as soon as one row has the flag set. An empty collection never enters the loop
	 * and gives false, and a non-empty one returns false only when every row's flag is false.
	 */
	private boolean checkEntryCloseParam(DynamicObjectCollection entry, String closeParamFieldName) {
		boolean closeParam = false;
		for (DynamicObject row : entry) {
			closeParam = row.getBoolean(closeParamFieldName);
			if (closeParam) {
				break;
			}
		}
		return closeParam;
	}

}
