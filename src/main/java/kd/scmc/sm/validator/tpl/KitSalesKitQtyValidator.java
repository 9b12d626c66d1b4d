/*
 * When the kit sales switch from KitSalesHelper is on, checks that each kit parent row in
 * "billentry" and its child rows still form a complete set. A first pass over all bills collects
 * the source sales order ids of kit-mode child rows, and one load then fills two maps keyed by
 * source entry id: the kit parent and child entries, and the number of outbound children under
 * each source parent. A second pass, bill by bill, compares each kit-mode parent's child count and
 * each child's quantity against those maps, then reports kit-mode children whose kitpid matches no
 * kit-mode parent in the same bill. getAllChildRows builds the child lists for both the source
 * orders and the bills.
 */
package kd.scmc.sm.validator.tpl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msbd.common.enums.KitTransferModelEnum;
import kd.scmc.sm.business.helper.BillTplHelper;
import kd.scmc.sm.business.helper.KitSalesHelper;
import kd.scmc.sm.enums.ProductTypeEnum;

/**
 * 单据界面 - 操作校验程序 <br>
 * 校验套件父子分录的数量成套性 <br>
 */
public class KitSalesKitQtyValidator extends AbstractValidator {

    @Override
    public void validate() {
        // 套件销售业务开关
        Boolean kitEnable = KitSalesHelper.isKitSale();
        // With kit sales off, no bill gets any kit quantity message.
        if (!kitEnable) {
            return;
        }
        // 如果有关联的源销售订单，则取源单套件分录的父子项数量
        Set<Long> srcOrderIds = new HashSet<Long>(16);
        // These maps are shared by all bills in the batch and are filled only after the single
        // load below, so the second pass must run after it.
        Map<Long, DynamicObject> srcOrderEntryMap = new HashMap<Long, DynamicObject>(16);
        Map<Long, Integer> srcOrderKitChildNumMap = new HashMap<Long, Integer>(16);
        for (ExtendedDataEntity extend : this.dataEntities) {
            DynamicObject bill = extend.getDataEntity();

            DynamicObjectCollection billEntrys = bill.getDynamicObjectCollection("billentry");
            if (billEntrys == null || billEntrys.isEmpty()) {
                continue;
            }

            // 明细
            for (DynamicObject row : billEntrys) {
                // 产品类型
                String productType = row.getString("producttype");
                // 套件转换模式
                String kitTransferModel = row.getString("kittransfermodel");
                // 分录类型为子件且套件转换模式为套件时
                if (ProductTypeEnum.KITCHILD.getValue().equals(productType)
                    && KitTransferModelEnum.KIT.getValue().equals(kitTransferModel)) {
                    Long srcOrderId = row.getLong("srcbillid");
                    Long srcOrderEntryId = row.getLong("srcbillentryid");
                    String srcBillEntity = row.getString("srcbillentity");
                    // Only child rows sourced from "sm_salorder" with both ids present add an
                    // order id. Parent rows add none, so a parent's source order is loaded only
                    // when at least one of its kit-mode children points to that order.
                    if ("sm_salorder".equals(srcBillEntity) && srcOrderId != null && srcOrderEntryId != null) {
                        srcOrderIds.add(srcOrderId);
                    }
                }
            }
        }

        if (!srcOrderIds.isEmpty()) {
            // All collected order ids go into one "in" filter, so every source order is loaded in
            // a single query. Only the entry fields read later are requested.
            QFilter entryFilter = new QFilter("id", "in", srcOrderIds);
            // 加载销售订单
            DynamicObject[] srcOrders = BusinessDataServiceHelper.load("sm_salorder",
                    "id,billentry.id,billentry.linetype,billentry.producttype,billentry.kitqty,billentry.parentqty,billentry.kitpid",
                    new QFilter[] {entryFilter});
            if (srcOrders != null && srcOrders.length > 0) {
                for (DynamicObject srcOrder : srcOrders) {
                    DynamicObjectCollection srcOrderEntrys = srcOrder.getDynamicObjectCollection("billentry");
                    if (srcOrderEntrys == null || srcOrderEntrys.isEmpty()) {
                        continue;
                    }

                    for (DynamicObject srcOrderEntry : srcOrderEntrys) {
                        // The entry primary key is used as the map key, so it must match the
                        // srcbillentryid values on the bill rows for the lookups below to hit.
                        Long srcOrderEntryId = (Long)srcOrderEntry.getPkValue();

                        String productType = srcOrderEntry.getString("producttype");
                        // 添加父子项分录
                        if (ProductTypeEnum.KITPARENT.getValue().equals(productType)
                            || ProductTypeEnum.KITCHILD.getValue().equals(productType)) {
                            // Parents and children go into the same map. The quantity check reads
                            // the child entries from it to get their kitqty and parentqty.
                            srcOrderEntryMap.put(srcOrderEntryId, srcOrderEntry);
                        }
                        // 添加分录和子行数量的映射关系
                        if (ProductTypeEnum.KITPARENT.getValue().equals(productType)) {
                            // The count uses the same storage-out filter as the bill side, so
                            // children whose line type does not ship are left out on both sides.
                            // For example, 3 source children with 1 non-shipping child store 2.
                            List<DynamicObject> childRowList = getAllChildRows(srcOrderEntry, srcOrderEntrys);
                            srcOrderKitChildNumMap.put(srcOrderEntryId, childRowList.size());
                        }
                    }
                }
            }
        }

        for (ExtendedDataEntity extend : this.dataEntities) {
            DynamicObject bill = extend.getDataEntity();

            DynamicObjectCollection billEntrys = bill.getDynamicObjectCollection("billentry");
            if (billEntrys == null || billEntrys.isEmpty()) {
                continue;
            }

            // 父行pid集合
            Set<Long> parentRowPidSet = new HashSet<Long>(16);

            // 先校验成套性
            int i = 0;
            // 明细
            for (DynamicObject row : billEntrys) {
                ++i;
                // 产品类型
                String productType = row.getString("producttype");
                // 套件转换模式
                String kitTransferModel = row.getString("kittransfermodel");
                // 分录类型为父项且套件转换模式为套件时
                if (ProductTypeEnum.KITPARENT.getValue().equals(productType)
                    && KitTransferModelEnum.KIT.getValue().equals(kitTransferModel)) {
                    // 获取套件父项行
                    Long pId = row.getLong("kitpid");
                    // The pid is recorded before the source check, so a parent without a source
                    // still counts as present for its children.
                    parentRowPidSet.add(pId);

                    Long srcOrderId = row.getLong("srcbillid");
                    Long srcOrderEntryId = row.getLong("srcbillentryid");
                    String srcBillEntity = row.getString("srcbillentity");
                    // Parents not sourced from "sm_salorder" get no count or quantity check.
                    if ("sm_salorder".equals(srcBillEntity) && srcOrderId != null && srcOrderEntryId != null) {
                        // 校验列表
                        // 父项基本单位数量
                        BigDecimal parentBaseQty = row.getBigDecimal("baseqty");
                        // 套件父项物料
                        DynamicObject parentMaterial = row.getDynamicObject("material");
                        String parentMaterialCode = KitSalesHelper.getMaterialCode(parentMaterial);
                        String parentMaterialName = KitSalesHelper.getMaterialName(parentMaterial);
                        // 取出当前父行的所有子行
                        List<DynamicObject> allChildRows = getAllChildRows(row, billEntrys);
                        // 新增套件分录，不能改变子项的个数
                        if (srcOrderKitChildNumMap.get(srcOrderEntryId) != null
                            && srcOrderKitChildNumMap.get(srcOrderEntryId).intValue() != allChildRows.size()) {
                            // If the source parent had 3 outbound children and this bill has 2
                            // under the same kitpid, the bill gets this message and continue skips
                            // the quantity check for this parent. If the parent's source entry is
                            // not in the map, the count check is skipped and only the quantity
                            // check runs.
                            this.addMessage(extend,
                                String.format(
                                    ResManager.loadKDString(
                                        "物料明细第%1$s行套件父项物料%2$s（%3$s）和对应的子项不成套，请调整。",
                                        "KitSalesKitQtyValidator_0", "scmc-sm-opplugin", new Object[0]),
                                    i, parentMaterialName, parentMaterialCode),
                                ErrorLevel.Error);
                            continue;
                        }
                        // 对于所有的子件进行成套性校验
                        if (!allChildRows.isEmpty()) {
                            for (DynamicObject childRow : allChildRows) {
                                // 子项基本数量 = 父项基本数量 * 子项套件数量 / 子项父项数量
                                // 获取子行源销售订单分录ID
                                Long childSrcOrderEntryId = childRow.getLong("srcbillentryid");
                                // Children without a source entry id, or whose source entry was
                                // not loaded, are skipped and so never fail the quantity check.
                                if (childSrcOrderEntryId == null) {
                                    continue;
                                }

                                DynamicObject childSrcOrderEntry = srcOrderEntryMap.get(childSrcOrderEntryId);
                                if (childSrcOrderEntry == null) {
                                    continue;
                                }
                                // 子行套件数量
                                BigDecimal childRowKitQty = childSrcOrderEntry.getBigDecimal("kitqty");
                                // 子行套件父项数量
                                BigDecimal childRowParentQty = childSrcOrderEntry.getBigDecimal("parentqty");
                                // 子行套件基本单位
                                DynamicObject childRowBaseUnit = childRow.getDynamicObject("baseunit");
                                // 子行套件物料
                                DynamicObject childRowMaterial = childRow.getDynamicObject("material");
                                // 子行单位
                                DynamicObject childRowUnit = childRow.getDynamicObject("unit");

                                // A zero or null parent base quantity or source parentqty skips
                                // the child, which keeps the division below from dividing by zero.
                                // A missing kitqty, unit, base unit or material also skips the
                                // child.
                                if (parentBaseQty != null && parentBaseQty.compareTo(BigDecimal.ZERO) != 0
                                    && childRowParentQty != null && childRowParentQty.compareTo(BigDecimal.ZERO) != 0
                                    && childRowKitQty != null && childRowUnit != null && childRowBaseUnit != null
                                    && childRowMaterial != null) {
                                    // 获取子行行业务类型
                                    DynamicObject childRowLineType = childRow.getDynamicObject("linetype");
                                    if (childRowLineType != null && childRowLineType.containsProperty("storageout")) {
                                        Boolean storageOut = childRowLineType.getBoolean("storageout");
                                        if (!storageOut) {
                                            // 若业务类型参数选项【出库】未勾选，则不进行校验
                                            continue;
                                        }
                                    }
                                    // 子项物料主档
                                    DynamicObject childRowMasterMaterial =
                                        childRowMaterial.getDynamicObject("masterid");
                                    // The child's base unit sets the scale and rounding of the
                                    // result, so the recomputed quantity is comparable to what
                                    // that unit can hold.
                                    int childRowPrecision = KitSalesHelper.getUnitPrecision(childRowBaseUnit);
                                    RoundingMode childRowRoundingMode =
                                        KitSalesHelper.getUnitRoundingMode(childRowBaseUnit);

                                    // Child base qty = parent base qty × kitqty ÷ parentqty. For
                                    // example, 5 × 3 ÷ 2 = 7.5, which gives 8 at precision 0 with
                                    // HALF_UP. The result is then converted from the base unit to
                                    // the row's unit through the material master.
                                    BigDecimal childRowBaseQty = parentBaseQty.multiply(childRowKitQty)
                                        .divide(childRowParentQty, childRowPrecision, childRowRoundingMode);
                                    // 源销售订单-根据转出基本单位反算子件单位数量
                                    BigDecimal childRowQty = BillTplHelper.getDesQtyConv(childRowMasterMaterial,
                                        childRowBaseUnit, childRowBaseQty, childRowUnit);
                                    // 数量
                                    BigDecimal oldQty = childRow.getBigDecimal("qty");

                                    // compareTo ignores scale, so 8 and 8.00 are equal. The break
                                    // stops at the first mismatching child, so each parent gives
                                    // at most one message.
                                    if (childRowQty.compareTo(oldQty) != 0) {
                                        // 数量校验失败，提醒
                                        this.addMessage(extend,
                                            String.format(
                                                ResManager.loadKDString(
                                                    "物料明细第%1$s行套件父项物料%2$s（%3$s）和对应的子项不成套，请调整。",
                                                    "KitSalesKitQtyValidator_0", "scmc-sm-opplugin", new Object[0]),
                                                i, parentMaterialName, parentMaterialCode),
                                            ErrorLevel.Error);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // 再校验是否缺少父行
            i = 0;
            // 明细
            for (DynamicObject row : billEntrys) {
                ++i;
                // 产品类型
                String productType = row.getString("producttype");
                // 套件转换模式
                String kitTransferModel = row.getString("kittransfermodel");
                // 如果当前行为套件子行且套件转换模式为套件，则判定当前子行是否存在对应的套件父行
                if (ProductTypeEnum.KITCHILD.getValue().equals(productType)
                    && KitTransferModelEnum.KIT.getValue().equals(kitTransferModel)) {

                    // 当前套件子行的父行ID
                    Long pId = row.getLong("kitpid");
                    // 子行没有找到对应的套件父行
                    if (parentRowPidSet.isEmpty() || !parentRowPidSet.contains(pId)) {
                        // A kit-mode child whose kitpid matches no kit-mode parent in this bill is
                        // reported, even when its set passed the checks above. Parents in other
                        // bills of the batch do not count.
                        DynamicObject material = row.getDynamicObject("material");
                        String materialCode = KitSalesHelper.getMaterialCode(material);
                        String materialName = KitSalesHelper.getMaterialName(material);
                        // 缺少父行，提醒
                        this.addMessage(extend,
                            String.format(ResManager.loadKDString("物料明细第%1$s行%2$s（%3$s）缺少对应的父项，提交失败。",
                                "KitSalesKitQtyValidator_1", "scmc-sm-opplugin", new Object[0]), i, materialName,
                                materialCode),
                            ErrorLevel.Error);
                    }
                }
            }
        }
    }

    /**
     * 查询当前父行的所有子行（仅含业务类型需出库的子行）
     */
    private List<DynamicObject> getAllChildRows(DynamicObject parentRow, DynamicObjectCollection entrys) {
        // A new list is returned on every call, and it is empty for a null parent or empty
        // entries.
        List<DynamicObject> allChildRows = new ArrayList<DynamicObject>(16);
        if (parentRow == null || entrys == null || entrys.isEmpty()) {
            return allChildRows;
        }
        // 当前父行的套件父行ID
        Long parentPID = parentRow.getLong("kitpid");
        // 查找出套件父行ID相同的子行
        for (DynamicObject billEntry : entrys) {
            Long pID = billEntry.getLong("kitpid");
            String productType = billEntry.getString("producttype");
            // A child belongs to a parent when its kitpid equals the parent row's own kitpid. The
            // values are unboxed, so equal ids match by value rather than by reference.
            if (ProductTypeEnum.KITCHILD.getValue().equals(productType) && parentPID.longValue() == pID.longValue()) {
                // 去除不含销售出库的业务类型分录行
                // 获取子行行业务类型
                Boolean storageOut = Boolean.TRUE;
                DynamicObject childRowLineType = billEntry.getDynamicObject("linetype");
                // A row with no line type, or a line type without a storageout property, counts as
                // shipping. Only an explicit false leaves the child out.
                if (childRowLineType != null && childRowLineType.containsProperty("storageout")) {
                    storageOut = childRowLineType.getBoolean("storageout");
                }
                if (storageOut) {
                    allChildRows.add(billEntry);
                }
            }
        }
        return allChildRows;
    }

}
