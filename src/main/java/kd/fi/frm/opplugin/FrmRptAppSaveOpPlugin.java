/*
 * Blocks saving a record whose number matches the number of an existing application in
 * bos_devportal_bizapp. The check is skipped when the record's origin system has primary key
 * 100000. A validator registered in onAddValidators runs over every entity in the batch and looks
 * up at most one matching application per entity. When a match is found, it attaches an error to
 * that entity alone, so other entities in the batch can still pass.
 */
package kd.fi.frm.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 报表对账-业务系统保存校验插件
 */
public class FrmRptAppSaveOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity extDataEntity : getDataEntities()) {
                    //来源系统为100000时不做编号校验
                    Object originSysPkObj =((DynamicObject) extDataEntity.getValue("originsys")).getPkValue();
                    // The key goes through String.valueOf so both numeric and string primary keys
                    // parse. A non-numeric key throws NumberFormatException, and a null originsys
                    // fails on the getPkValue call before this line.
                    long originSys =Long.parseLong(String.valueOf(originSysPkObj));
                    if (100000L != originSys) {
                        // String.valueOf turns a missing number into the text "null", which is
                        // then searched as a literal code.
                        String number = String.valueOf(extDataEntity.getValue("number"));
                        DynamicObject bizApp = QueryServiceHelper.queryOne("bos_devportal_bizapp", "id", new QFilter[]{new QFilter("number", "=", number)});
                        // Only existence matters here; the loaded id is never read beyond this
                        // null check.
                        if (bizApp != null && bizApp.get("id") != null) {
                            String alertStr =String.format(ResManager.loadKDString("当前系统已存在编码为[%s]的业务系统，请重新填写编码。", "FrmRptAppSaveOpPlugin_0", "fi-frm-opplugin"),number);
                            addMessage(extDataEntity, alertStr, ErrorLevel.Error);
                        }
                    }
                }
            }
        });
    }
}
