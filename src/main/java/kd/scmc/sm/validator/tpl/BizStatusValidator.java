/*
 * Checks bill and row status before the unaudit, bizclose and bizunclose operations and adds an
 * error message to each bill that fails; any other operation key passes without checks. The entity
 * keys "sm_xsalorder" and "sm_xssalorder" skip every check. For unaudit it reads the header close
 * status and then scans the "billentry" rows, stopping at the first closed or terminated row.
 * Close and unclose read only header fields, and each of them adds at most one message per bill.
 */
package kd.scmc.sm.validator.tpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.scmc.sm.enums.RowCloseStatusEnum;
import kd.scmc.sm.enums.RowTerminateStatusEnum;

/**
 * @description 单据界面 - 操作校验程序 <br>
 *              单据执行反审核/关闭/反关闭操作时，行关闭状态下不允许反审核，行终止状态下不允许反审核等业务校验<br>
 */
public class BizStatusValidator extends AbstractValidator {

    @Override
    public void validate() {
        String entityKey = this.getEntityKey();
        // 星空版
        if (entityKey.equals("sm_xsalorder") || entityKey.equals("sm_xssalorder")) {
            // The early return comes before the switch, so these two entity keys get no status
            // messages for any operation.
            return;
        }
        switch (this.getOperateKey()) {
            case "unaudit":
                // 操作的数据包
                for (ExtendedDataEntity data : this.dataEntities) {
                    DynamicObject bill = data.getDataEntity();
                    // 关闭状态
                    String closeStatus = bill.getString("closestatus");
                    // 关闭状态必须为正常才能反审核
                    if ("B".equals(closeStatus)) {
                        // A close status of "B" blocks unaudit, but the row scan below still runs,
                        // so one bill can get both this header message and one row message.
                        this.addMessage(data, ResManager.loadKDString("关闭状态必须为“正常”才能反审核。", "BizStatusValidator_6", "scmc-sm-opplugin", new Object[0]),
                            ErrorLevel.Error);
                    }

                    DynamicObjectCollection entrys = bill.getDynamicObjectCollection("billentry");
                    for (DynamicObject entry : entrys) {
                        // 行关闭状态
                        String rowCloseStatus = entry.getString("rowclosestatus");
                        // 行关闭状态下不允许反审核
                        if (RowCloseStatusEnum.ROWCLOSE.getValue().equals(rowCloseStatus)) {
                            this.addMessage(data, ResManager.loadKDString("存在已关闭状态的行分录，不能反审核。", "BizStatusValidator_4", "scmc-sm-opplugin", new Object[0]),
                                ErrorLevel.Error);
                            // The break ends the row scan, so a bill reports only its first
                            // problem row. A row that is both closed and terminated reports as
                            // closed, because that check comes first.
                            break;
                        }

                        // 行终止状态
                        String rowTerminateStatus = entry.getString("rowterminatestatus");
                        // 行终止状态下不允许反审核
                        if (RowTerminateStatusEnum.ROWTERMINATE.getValue().equals(rowTerminateStatus)) {
                            this.addMessage(data, ResManager.loadKDString("存在已终止状态的行分录，不能反审核。", "BizStatusValidator_5", "scmc-sm-opplugin", new Object[0]),
                                ErrorLevel.Error);
                            break;
                        }
                    }
                }
                break;
            case "bizclose":
                for (ExtendedDataEntity data : this.dataEntities) {
                    DynamicObject bill = data.getDataEntity();
                    // 单据状态
                    String billStatus = bill.getString("billstatus");
                    // 关闭状态
                    String closeStatus = bill.getString("closestatus");
                    // The else-if makes the close status win: with closestatus "B" and any
                    // billstatus, only the close message is added. A bill status other than "C" is
                    // reported only when the close status is not "B".
                    if ("B".equals(closeStatus)) {
                        this.addMessage(data, ResManager.loadKDString("关闭状态必须为“正常”才能关闭。", "BizStatusValidator_1", "scmc-sm-opplugin", new Object[0]),
                            ErrorLevel.Error);
                    } else if (!"C".equals(billStatus)) {
                        this.addMessage(data, ResManager.loadKDString("单据状态必须为“已审核”才能关闭。", "BizStatusValidator_2", "scmc-sm-opplugin", new Object[0]),
                            ErrorLevel.Error);
                    }
                }
                break;
            case "bizunclose":
                for (ExtendedDataEntity data : this.dataEntities) {
                    DynamicObject bill = data.getDataEntity();
                    // 关闭状态
                    String closeStatus = bill.getString("closestatus");
                    // Only "A" is rejected, so any other value passes, including null or empty.
                    if ("A".equals(closeStatus)) {
                        this.addMessage(data, ResManager.loadKDString("关闭状态必须为“已关闭”才能反关闭。", "BizStatusValidator_3", "scmc-sm-opplugin", new Object[0]),
                            ErrorLevel.Error);
                    }
                }
                break;
            default:
                break;
        }
    }

}
