/*
 * Stops enabling a reconciliation scheme when another enabled scheme already covers the same org,
 * book type, business application and account table. onPreparePropertys loads those four fields
 * for the validator. For each entity, the validator first asks for a stored enabled scheme with
 * that combination. It then checks a map of schemes accepted earlier in the same batch, so two new
 * schemes with the same combination enabled together also conflict. Only an entity that passes
 * both checks is recorded in the map.
 */
package kd.fi.frm.opplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @description: 对账方案启用检验
 */
public class ReconciliationPlanEnableOp extends AbstractOperationServicePlugIn {
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// These fields are added to the loaded properties because the validator reads their ids
		// and names below.
		e.getFieldKeys().add("useorg");
		e.getFieldKeys().add("booktype");
		e.getFieldKeys().add("bizapp");
		e.getFieldKeys().add("accounttable");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		// 添加校验器
		e.addValidator(new AbstractValidator() {
			@Override
			public void validate() {
				ExtendedDataEntity[] dataEntities = getDataEntities();
				// 存放在校验范围内已经启用的方案 Map <组织，账簿，业务系统，方案名>
				Map<String,String> existPlan = new HashMap<>(dataEntities.length);

				for (final ExtendedDataEntity extDataEntity : dataEntities) {
					List<QFilter> filters = new ArrayList<>();
					DynamicObject dataEntity = extDataEntity.getDataEntity();
					Long useOrgId = dataEntity.getLong("useorg.id");
					QFilter orgIdFilter = new QFilter("useorg", "=", useOrgId);
					Long bookTypeId = dataEntity.getLong("booktype.id");
					QFilter bookTypeIdFilter = new QFilter("booktype", "=", bookTypeId);
					String appId = dataEntity.getString("bizapp.id");
					QFilter appIdFilter = new QFilter("bizapp", "=", appId);
					QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
					// The account table narrows the database query and is part of the batch key below.
					Object accountTableId = dataEntity.get("accounttable.id");
					QFilter accountTableFilter = new QFilter("accounttable", "=", accountTableId);
					filters.add(orgIdFilter);
					filters.add(bookTypeIdFilter);
					filters.add(appIdFilter);
					filters.add(enableFilter);
					filters.add(accountTableFilter);

					// For example, org 100, book type 1, app "55" and account table 7 give "100,1,55,7".
					String existKey = useOrgId + "," + bookTypeId + "," + appId + "," + accountTableId;
					// 校验范围内已启用的方案
					String planName = existPlan.get(existKey);
					// 查询数据库，看是否存在
					final DynamicObject dyScheme = BusinessDataServiceHelper
							.loadSingleFromCache("frm_reconciliation_scheme", "id,name", filters.toArray(new QFilter[0]));
					// 如果启用的方案已存在，则返回错误提示
					if (dyScheme != null) {
						String alertStr = String.format(ResManager.loadKDString("[%1$s]的[%2$s]的[%3$s]已存在对账方案[%4$s]", "ReconciliationPlanEnableOp_1", "fi-frm-opplugin"),
								dataEntity.get("useorg.name"), dataEntity.get("booktype.name"),
								dataEntity.get("bizapp.name"), dyScheme.getString("name"));
						addMessage(extDataEntity, alertStr, ErrorLevel.Error);
					} else if (planName != null) {
						String alertStr = String.format(ResManager.loadKDString("[%1$s]的[%2$s]的[%3$s]已存在对账方案[%4$s]", "ReconciliationPlanEnableOp_1", "fi-frm-opplugin"),
								dataEntity.get("useorg.name"), dataEntity.get("booktype.name"),
								dataEntity.get("bizapp.name"), planName);
						addMessage(extDataEntity, alertStr, ErrorLevel.Error);
					} else {
						// 没有启用的方案则放入Map
						existPlan.put(existKey, dataEntity.getString("name"));
					}
				}
			}
		});
	}
}
