/*
 * Checks each detail row of a sales return application bill against material, organization and
 * product-type rules, adding one error message per failed row and check. validate reads the
 * switches from the validation's custom parameters once, then runs up to five per-row checks for
 * each bill. The organization checks build an allowed-id list from OrgHelper relations, falling
 * back to the organizations the user has permission on, and store it in orgCache. Because orgCache
 * is an instance field, lists fetched for one bill are reused for later bills and rows checked by
 * the same validator instance.
 */
package kd.scmc.sm.validator.returnap;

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
import kd.bos.util.StringUtils;
import kd.mpscmm.msbd.business.helper.OrgHelper;
import kd.mpscmm.msbd.common.utils.CommonUtils;
import kd.mpscmm.msbd.common.utils.MethodParameterUtil;

/**
 * 退货申请单校验
 *
 */
public class SaleReturnApplyOtherValidator extends AbstractValidator {

    /**
     * Names looked up in the custom parameters; each switch turns its check off only when its
     * value is exactly "false".
     */
    private static final String IS_CHECK_MATERIAL = "ischeckmaterial";
    private static final String IS_CHECK_INSPECT_ORG = "ischeckinspectorg";
    private static final String IS_CHECK_ENTRY_SETTLE_ORG = "ischeckentrysettleorg";
    private static final String IS_CHECK_ENTRY_INV_ORG = "ischeckentryinvorg";
    private static final String IS_CHECK_PRODUCT_TYPE = "ischeckproducttype";
    /**
     * Allowed organization ids keyed by organization id plus a field suffix, e.g. 1001 +
     * "inspectorg" gives "1001inspectorg", so the three org checks never share an entry.
     */
    private final Map<String, List<Long>> orgCache = new HashMap<>(32);

    @Override
    public Set<String> preparePropertys() {
        // The parent set may be null; a fresh set is used then, so every field read below is
        // loaded on the bill.
        Set<String> prepareProperties = super.preparePropertys();
        if (CommonUtils.isNull(prepareProperties)) {
            prepareProperties = new HashSet<>();
        }
        prepareProperties.add("biztype");
        prepareProperties.add("material");
        prepareProperties.add("entryinvorg");
        prepareProperties.add("inspectorg");
        prepareProperties.add("producttype");
        prepareProperties.add("entrysettleorg");
        prepareProperties.add("org");
        return prepareProperties;
    }

    @Override
    public void validate() {
        // Read once per validate call, not per bill, so all bills in the batch use the same
        // switches.
        Map<String, String> validParams = this.getValidParams();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            //业务类型领域是否是vmi,
            boolean isVmi = false;
            DynamicObject bizType = bill.getDynamicObject("biztype");
            if (bizType != null) {
                // Only a business type whose domain is exactly "6" sets the VMI flag; a missing
                // business type leaves it false.
                if ("6".equals(bizType.getString("domain"))) {
                    isVmi = true;
                }
            }
            //销售组织id
            DynamicObject saleOrg = bill.getDynamicObject("org");
            // A bill without a sales org uses id 0, so its org checks look up the cache under keys
            // such as "0entryinvorg".
            Long saleOrgId = saleOrg == null ? Long.valueOf(0L) : (Long) saleOrg.getPkValue();
            DynamicObjectCollection entries = bill.getDynamicObjectCollection("billentry");
            if (entries != null) {
                for (int i = 0; i < entries.size(); i++) {
                    DynamicObject row = entries.get(i);
                    //校验增加参数控制
                    if (!"false".equals(validParams.get(IS_CHECK_MATERIAL))) {
                        this.validateMaterial(dataEntity, row, i, isVmi);
                    }
                    //校验增加参数控制
                    if (!"false".equals(validParams.get(IS_CHECK_INSPECT_ORG))) {
                        this.validateInspectOrg(dataEntity, row, i);
                    }
                    //校验增加参数控制
                    if (!"false".equals(validParams.get(IS_CHECK_ENTRY_SETTLE_ORG))) {
                        this.validateEntrySettleOrg(saleOrgId, dataEntity, row, i);
                    }
                    //校验增加参数控制
                    if (!"false".equals(validParams.get(IS_CHECK_ENTRY_INV_ORG))) {
                        this.validateEntryInvOrg(saleOrgId, dataEntity, row, i);
                    }
                    //校验增加参数控制
                    if (!"false".equals(validParams.get(IS_CHECK_PRODUCT_TYPE))) {
                        this.validateProductType(dataEntity, row, i);
                    }

                }
            }
        }
    }

    private Map<String, String> getValidParams() {
        Map<String, String> validParams = new HashMap<>(16);
        // 取出校验配置中的自定义参数
        String customParameter = (String) this.getValidation().get("customparameter");

        // A null parse result leaves the map empty, which turns every check on.
        List<Map<String, String>> params = MethodParameterUtil.fromJsonString(customParameter);
        if (params != null) {
            for (Map<String, String> map : params) {
                // If two entries share a name, the later one overwrites the earlier.
                validParams.put(map.get("name"), map.get("val"));
            }
        }
        return validParams;
    }

    /**
     * 物料信息校验：1.业务类型领域为VMI时，物料必须启用VMI；2.物料为套件或销售信息中有套件相关设置时提示
     */
    private void validateMaterial(ExtendedDataEntity dataEntity, DynamicObject row, int rowIndex, boolean isVmi) {
        //物料主档及信息
        DynamicObject materialSalInfo = row.getDynamicObject("material");
        if (materialSalInfo == null) {
            return;
        }
        // The VMI and suite checks read the master record, so a row whose material has no master
        // is skipped entirely.
        DynamicObject material = materialSalInfo.getDynamicObject("masterid");
        if (material == null) {
            return;
        }
        // 非vmi业务是否启用vmi，不做校验
        if (isVmi && !material.getBoolean("enablevmi")) {
            String tipMsg = String.format(ResManager.loadKDString("物料明细第%1$s行业务类型领域为VMI,物料编码“%2$s”不是可VMI的物料。", "SaleReturnApplyOtherValidator_0", "scmc-sm-opplugin", new Object[0]),
                    (rowIndex + 1), materialSalInfo.getDynamicObject("masterid").getString("number"));
            this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
        }
        //套件信息特征
        if (material.getBoolean("suite") || StringUtils.isNotEmpty(materialSalInfo.getString("pricemodel"))
                || StringUtils.isNotEmpty(materialSalInfo.getString("kittransfermodel"))
                || StringUtils.isNotEmpty(materialSalInfo.getString("kitreturnmodel"))
                || StringUtils.isNotEmpty(materialSalInfo.getString("kitstructctl"))) {
            String tipMsg = String.format(ResManager.loadKDString("物料明细第%1$s行%2$s（%3$s）物料的套件为“否”时，物料销售信息中定价方式、套件发货方式、套件退货方式、单据套件结构控制都必须为空。", "SaleReturnApplyOtherValidator_1", "scmc-sm-opplugin", new Object[0]),
                    (rowIndex + 1), material.getString("name"), material.getString("number"));
            this.addMessage(dataEntity, tipMsg, ErrorLevel.Error);
        }
    }

    /**
     * 发货组织不是销售组织可用的发货组织，发货组织取库存组织
     */
    private void validateInspectOrg(ExtendedDataEntity dataEntity, DynamicObject row, int rowIndex) {
        DynamicObject entryInvOrg = row.getDynamicObject("entryinvorg");
        DynamicObject inspectOrg = row.getDynamicObject("inspectorg");
        // Both organizations are needed because the allowed list is derived from the inventory org
        // and then tested against the shipping org.
        if (entryInvOrg == null || inspectOrg == null) {
            return;
        }
        Long entryInvOrgId = (Long) entryInvOrg.getPkValue();
        String key = entryInvOrgId + "inspectorg";
        List<Long> inspectOrgIds = orgCache.get(key);
        // 1.取库存组织可用的发货组织 2.库存组织可用的发货组织为空，取所有有权限的组织
        if (inspectOrgIds == null || inspectOrgIds.isEmpty()) {
            inspectOrgIds = OrgHelper.getOrgRelationIncludeSelf(entryInvOrgId, "", "06", "toorg");
            if (inspectOrgIds.isEmpty()) {
                // The fallback depends on the bill's entity type through getAllValidOrg, yet is
                // cached under a key that has only the inventory org id.
                inspectOrgIds = getAllValidOrg(dataEntity, "06");
            }
            orgCache.put(key, inspectOrgIds);
        }
        // With no relation and no permitted organization the check passes rather than rejecting
        // every row.
        if (inspectOrgIds.isEmpty()) {
            return;
        }
        // The raw primary key is compared with the Long ids, so a match needs an equal Long value.
        if (!inspectOrgIds.contains(inspectOrg.getPkValue())) {
            this.addErrorMessage(dataEntity,
                    String.format(ResManager.loadKDString("物料明细第%1$s行发货组织“%2$s”，不是销售组织可用的发货组织。", "SaleReturnApplyOtherValidator_2", "scmc-sm-opplugin", new Object[0]),
                    (rowIndex + 1), inspectOrg.getString("number")));
        }
    }

    /**
     * 结算组织不是销售组织可用的结算组织，结算组织取结算组织
     */
    private void validateEntrySettleOrg(Long saleOrgId, ExtendedDataEntity dataEntity, DynamicObject row, int rowIndex) {
        DynamicObject entrySettleOrg = row.getDynamicObject("entrysettleorg");
        if (entrySettleOrg == null) {
            return;
        }
        Long entrySettleOrgId = (Long) entrySettleOrg.getPkValue();
        // Keyed by the bill's sales org, not the row, so every row of a bill shares one allowed
        // list.
        String key = saleOrgId + "entrysettleorg";
        List<Long> settleOrgIds = orgCache.get(key);
        if (settleOrgIds == null || settleOrgIds.isEmpty()) {
            settleOrgIds = OrgHelper.getOrgRelationIncludeSelf(saleOrgId, "03", "10", "toorg");
            if (settleOrgIds.isEmpty()) {
                settleOrgIds = getAllValidOrg(dataEntity, "10");
            }
            orgCache.put(key, settleOrgIds);
        }
        // An empty allowed list lets any settlement organization through.
        if (settleOrgIds.isEmpty()) {
            return;
        }
        if (!settleOrgIds.contains(entrySettleOrgId)) {
            this.addErrorMessage(dataEntity,
                    String.format(ResManager.loadKDString("物料明细第%1$s行结算组织“%2$s”不是销售组织可用的结算组织。", "SaleReturnApplyOtherValidator_4", "scmc-sm-opplugin", new Object[0]),
                    (rowIndex + 1), entrySettleOrg.getString("number")));
        }
    }

    /**
     * 库存组织不是销售组织可用的库存组织，库存组织取库存组织
     */
    private void validateEntryInvOrg(Long saleOrgId, ExtendedDataEntity dataEntity, DynamicObject row, int rowIndex) {
        DynamicObject entryInvOrg = row.getDynamicObject("entryinvorg");
        if (entryInvOrg == null) {
            return;
        }
        Long entryInvOrgId = (Long) entryInvOrg.getPkValue();
        // Same sales-org key pattern as the settlement check, with a distinct suffix so the two
        // lists stay apart.
        String key = saleOrgId + "entryinvorg";
        List<Long> invOrgIds = orgCache.get(key);
        if (invOrgIds == null || invOrgIds.isEmpty()) {
            invOrgIds = OrgHelper.getOrgRelationIncludeSelf(saleOrgId, "03", "05", "toorg");
            if (invOrgIds.isEmpty()) {
                invOrgIds = getAllValidOrg(dataEntity, "05");
            }
            orgCache.put(key, invOrgIds);
        }
        // An empty allowed list lets any inventory organization through.
        if (invOrgIds.isEmpty()) {
            return;
        }
        // Row numbers in the message are one-based, from rowIndex + 1.
        if (!invOrgIds.contains(entryInvOrgId)) {
            this.addErrorMessage(dataEntity,
                    String.format(ResManager.loadKDString("物料明细第%1$s行库存组织“%2$s”不是销售组织可用的库存组织。", "SaleReturnApplyOtherValidator_5", "scmc-sm-opplugin", new Object[0]),
                    (rowIndex + 1), entryInvOrg.getString("number")));
        }
    }

    /**
     * 取当前单据下有权限的指定视图组织列表
     *
     * @param dataEntity   单据数据
     * @param orgViewType  组织视图类型
     * @return 组织id列表
     */
    private List<Long> getAllValidOrg(ExtendedDataEntity dataEntity, String orgViewType) {
        // Permission is resolved per entity type name of the bill, so bills of the same type get
        // the same list for a given view type.
        return kd.scmc.sm.business.helper.OrgHelper.getHasPermissionOrg(dataEntity.getDataEntity().getDataEntityType().getName(), orgViewType);
    }

    /**
     * 产品类别为套件子项或是套件父项时无法退货，由校验参数控制
     */
    private void validateProductType(ExtendedDataEntity dataEntity, DynamicObject row, int rowIndex) {
        String productType = row.getString("producttype");
        // Only the two exact values fail; null or any other product type passes.
        if ("kitparent".equals(productType) || "kitchild".equals(productType)) {
            this.addErrorMessage(dataEntity,
                    String.format(ResManager.loadKDString("物料明细第%1$s行产品类别不能是套件父项或套件子项。", "SaleReturnApplyOtherValidator_3", "scmc-sm-opplugin", new Object[0]),
                    (rowIndex + 1)));
        }
    }

}
