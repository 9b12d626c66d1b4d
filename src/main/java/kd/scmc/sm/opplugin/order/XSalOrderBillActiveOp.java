package kd.scmc.sm.opplugin.order;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LinkEntryProp;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.scmc.sm.business.custom.ext.bizextplugin.XSalOrderSynOrderStatusImpl;
import kd.scmc.sm.business.helper.KitSalesHelper;
import kd.scmc.sm.business.helper.SalOrderRecPlanHelper;
import kd.scmc.sm.enums.ChangeStatusEnum;
import kd.scmc.sm.enums.ChangeTypeEnum;
import kd.scmc.sm.util.CommonUtils;
import kd.scmc.sm.util.DynamicObjUtils;
import kd.scmc.sm.validator.order.XSalActiveValidator;
import kd.sdk.scmc.sm.extpoint.IXSalOrderCasePlugin;

/**
 * 重新激活后自动同步操作后变更值到销售订单上
 */
public class XSalOrderBillActiveOp extends AbstractOperationServicePlugIn {
	
	private static Log log = LogFactory.getLog(XSalOrderBillActiveOp.class);
	
	// 可更改的分录字段
	private static final String[] entryFields = {"qty", "baseqty", "kitqty", "parentqty",
			"bom", "price", "priceandtax", "taxrate",
			"amount", "amountandtax",
			"curamount", "curamountandtax", "curtaxamount", 
			"discountamount", "taxamount", "remark", "iscontrolqty", 
			"deliverratedown", "deliverrateup", "deliverqtyup", "deliverqtydown",
			"deliverbaseqtydown","deliverbaseqtyup","auxqty","supplier"};
	
	// 可更改的字段
	private static final String[] fields = {"comment", // 备注
			"operatorgroup", // 事务组
			"operator", // 业务员
			"dept", // 业务部门
			"linkman", // 联系人
			"receiveaddress", // 收货地址
			"reclinkman", // 收货人
			"totalallamount", "totalamount", "totaltaxamount", 
			"curtotalamount","curtotalallamount",
			"address"};
	
	/**可更改的收款计划分录字段*/
	private static final String[] enableRecEntryFields = {
			"r_itemname", "r_duedate", "r_recadvancerate", 
			"r_recadvanceamount", "r_needrecadvance", "r_unremainamount","r_relbillno"};
	/**可更改的发货计划分录字段*/
	private static final String[] enableDeliverEntryFields = {
			"d_plandeliverydate", "d_planqty", "d_remark","d_plandate"};
	
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		List<String> keys = e.getFieldKeys();
		// These keys are added to the operation's prepared data. The transaction step below
		// reloads each bill in full, so they matter to what runs on the prepared data, such as the
		// validators.
		keys.add("billno");
		keys.add("org");
		keys.add("activestatus");
		keys.add("billstatus");
		keys.add("linkmanphone");
		keys.add("srcid");
		keys.add("entrychangetype");
		keys.add("baseqty");
		keys.add("recentrychangetype");
		keys.add("r_recadvanceamount");
		keys.add("r_recamount");
		keys.add("deliverbaseqtyup");
		keys.add("amountandtax");
		keys.add("aramount");
		keys.add("totalallamount");
		keys.add("srcbillentryid");
	}
	
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		// XSalActiveValidator and the receipt amount validator run before the transaction step. A
		// bill that fails them never reaches the sync below.
		e.addValidator(new XSalActiveValidator());
		e.addValidator(SalOrderRecPlanHelper.getRecAmountValidator());
	}
	
	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		// The trace span is closed by try-with-resources on every path, including an exception.
		try (TraceSpan tracerSpan = Tracer.create("XSalOrderBillActiveOp",
				"beforeExecuteOperationTransaction"+e.getOperationKey())) {
			// Only the "active" operation does any work here, and an empty set of bills does
			// nothing.
			if ("active".equals(e.getOperationKey())
					&& !CommonUtils.isNull(e.getDataEntities())) {
				// 通过新版本的销售订单查找源订单并更新，而不是新增的单据
				DynamicObject[] bills = e.getDataEntities();
				for (int i = 0; i < bills.length; i++) {
					DynamicObject bill = bills[i];
					// The operation's entity carries only the prepared fields, so each bill is
					// reloaded by primary key to get its entries, version and source bill number
					// for the copy below.
					bill = BusinessDataServiceHelper.loadSingle(
							bill.getPkValue(),
							bill.getDynamicObjectType().getName());
					String srcBillNo = bill.getString("srcbillno");
					// The org must be set, because its primary key is cast to Long to scope the
					// lookup of the source order.
					Long orgID = (Long) bill.getDynamicObject("org").getPkValue();
					QFilter qFilter1 = new QFilter("org", "=", orgID);
					QFilter qFilter2 = new QFilter(
							"billno", "=", srcBillNo);
					// The source order is matched by org and bill number, fetching only its id,
					// and then loaded in full. If no order matches, this bill is skipped without a
					// message.
					DynamicObject srcBillPre = BusinessDataServiceHelper
							.loadSingle("sm_salorder", "id",
									new QFilter[] {qFilter1, qFilter2});
					if (srcBillPre != null) {
						DynamicObject srcBill = BusinessDataServiceHelper
								.loadSingle(srcBillPre.getPkValue(),
										"sm_salorder");
						// 设置表头字段
						for (String field : getSynField()) {
							srcBill.set(field, bill.get(field));
						}
						// 设置版本号+1
						String version = bill.getString("version");
						// An empty, null, "0" or "1.0" version counts as "1", so the source order
						// is saved as version 2. Any other value must parse as an integer: for
						// example "3" is saved as 4.
						if ((version == null || "".equals(version))
								|| (version.equals("0") || (version.equals("1.0")))) {
							version = "1";
						}
						srcBill.set("version", Integer.parseInt(version) + 1);
						srcBill.set("changestatus",
								ChangeStatusEnum.CHANGED.getValue());
						// The current user and the current time are recorded as the change author
						// and change date.
						srcBill.set(
								"changer",
								BusinessDataServiceHelper.loadSingle(
										UserServiceHelper.getCurrentUserId(),
										"bos_user"));
						srcBill.set("changedate", new Date(System
								.currentTimeMillis()));
						// 分录字段
						DynamicObjectCollection billEntrys = srcBill
								.getDynamicObjectCollection("billentry");
						DynamicObjectCollection xBillEntrys = bill
								.getDynamicObjectCollection("billentry");

						// The entry passes run in a fixed order: updates, then cancels, then
						// additions. Rows added last are never scanned by the id-matching passes,
						// and a row cancelled in the same change is removed only after any update
						// to it.
						if (!CommonUtils.isNull(xBillEntrys)) {
							// 更新分录: 通过源分录id来更新
							for (int j = 0; j < xBillEntrys.size(); j++) {
								DynamicObject xBillEntry = xBillEntrys
										.get(j);
								Long xSrcBillEntryID = xBillEntry
										.getLong("srcbillentryid");
								if (ChangeTypeEnum.UPDATE.getValue().equals(
										xBillEntry
												.get("entrychangetype"))) { // 如果是修改状态
									for (int k = 0; k < billEntrys.size(); k++) {
										DynamicObject billEntry = billEntrys
												.get(k);
										Long billEntryID = (Long) billEntry
												.getPkValue(); // 分录的id
										// Comparing with longValue() unboxes the Long, so ids
										// match by value. The break assumes at most one source
										// entry per id.
										if (xSrcBillEntryID == billEntryID
												.longValue()) { // 通过源分录id更新
											// Only the fields from getEntrySynField() are copied.
											// Other fields of a matched source entry keep their
											// current values.
											for (String field : getEntrySynField()) {
												billEntry.set(field,
														xBillEntry.get(field));
											}
											DynamicObjectCollection xDeliverBillEntrys = xBillEntry
													.getDynamicObjectCollection("orderdeliverentry");
											DynamicObjectCollection deliverBillEntrys = billEntry
													.getDynamicObjectCollection("orderdeliverentry");
											if (!CommonUtils
													.isNull(xDeliverBillEntrys)) {
												for (int m = 0; m < xDeliverBillEntrys
														.size(); m++) {
													DynamicObject xDeliverBillEntry = xDeliverBillEntrys
															.get(m);
													Long xSrcDeliverBillEntryID = xDeliverBillEntry
															.getLong("srcbilldeliverentryid");
													// Delivery plan changes are applied only under
													// entries marked as updated. Delivery rows of a
													// cancelled entry are dropped with it, and those of
													// a new entry are copied when the entry is added.
													if (ChangeTypeEnum.UPDATE.getValue().equals(
															xDeliverBillEntry
																	.get("delentrychangetype"))) { // 如果是修改状态
														String[] deliverFields = getEnableDeliverEntrySynField();
														for (int n = 0; n < deliverBillEntrys.size(); n++) {
															DynamicObject deliverBillEntry = deliverBillEntrys
																	.get(n);
															Long deliverBillEntryID = (Long) deliverBillEntry
																	.getPkValue(); // 分录的id
															if (xSrcDeliverBillEntryID == deliverBillEntryID
																	.longValue()) { // 通过源分录id更新
																for (String field : deliverFields) {
																	deliverBillEntry
																			.set(field,
																					xDeliverBillEntry
																							.get(field));
																}
																break;
															}
														}
													}
												}
												for (int m = 0; m < xDeliverBillEntrys
														.size(); m++) {
													DynamicObject xDeliverBillEntry = xDeliverBillEntrys
															.get(m);
													Long xSrcDeliverBillEntryID = xDeliverBillEntry
															.getLong("srcbilldeliverentryid");
													if (ChangeTypeEnum.CANCEL.getValue().equals(
															xDeliverBillEntry
																	.get("delentrychangetype"))) { // 如果是取消状态
														for (int n = 0; n < deliverBillEntrys.size(); n++) {
															DynamicObject deliverBillEntry = deliverBillEntrys
																	.get(n);
															Long deliverBillEntryID = (Long) deliverBillEntry
																	.getPkValue(); // 分录的id
															if (xSrcDeliverBillEntryID == deliverBillEntryID
																	.longValue()) { // 通过源分录id删除
																deliverBillEntrys
																		.remove(deliverBillEntry);
																break;
															}
														}
													}
												}
												// 新增的发货计划分录
												for (int m = 0; m < xDeliverBillEntrys
														.size(); m++) {
													DynamicObject xDeliverBillEntry = xDeliverBillEntrys
															.get(m);
													if (ChangeTypeEnum.ADDNEW.getValue().equals(
															xDeliverBillEntry
																	.get("delentrychangetype"))) { // 如果是新建状态
														DynamicObject deliverBillEntry = deliverBillEntrys
																.addNew();
														// 设置分录字段
														for (int p = 0; p < deliverBillEntry
																.getDataEntityType()
																.getProperties().size(); p++) {
															IDataEntityProperty entityProperty = deliverBillEntry
																	.getDataEntityType()
																	.getProperties().get(p);
															// Every plain property is copied. Nested entry
															// collections and link entries are skipped because
															// they cannot be assigned directly.
															if (!(entityProperty instanceof EntryProp)
																	&& !(entityProperty instanceof LinkEntryProp)) {
																deliverBillEntry
																		.set(entityProperty
																				.getName(),
																				xDeliverBillEntry
																						.get(entityProperty
																								.getName()));
															}
														}
														// A delivery row copied into the source order is
														// stored as updated rather than new. The same holds
														// for new sales entries and receipt plan entries
														// below.
														deliverBillEntry
																.set("delentrychangetype",
																		ChangeTypeEnum.UPDATE
																				.getValue());
													}
												}
											}
											break;
										}
									}
								}
							}

							// 删除分录: 通过源分录id来删除
							for (int j = xBillEntrys.size() - 1; j >= 0; j--) {
								DynamicObject xBillEntry = xBillEntrys
										.get(j);
								Long xSrcBillEntryID = xBillEntry
										.getLong("srcbillentryid");
								if (ChangeTypeEnum.CANCEL.getValue().equals(
										xBillEntry
												.get("entrychangetype"))) { // 如果是取消状态
									// The search runs backwards from the end of the list. The
									// break stops it right after the one removal, so the indexes
									// it still uses stay valid.
									for (int k = billEntrys.size() - 1; k >= 0; k--) {
										DynamicObject billEntry = billEntrys
												.get(k);
										Long billEntryID = (Long) billEntry
												.getPkValue(); // 分录的id
										if (xSrcBillEntryID == billEntryID
												.longValue()) { // 通过源分录id删除
											// The entry's delivery plan rows are cleared before
											// the entry itself is removed.
											DynamicObjectCollection deliverBillEntrys = billEntry
													.getDynamicObjectCollection("orderdeliverentry");
											if (!CommonUtils
													.isNull(deliverBillEntrys)) {
												for (int m = deliverBillEntrys
														.size() - 1; m >= 0; m--) {
													deliverBillEntrys.remove(m);
												}
											}
											billEntrys.remove(billEntry);
											break;
										}
									}
								}
							}

							// 新增分录
							for (int j = 0; j < xBillEntrys.size(); j++) {
								DynamicObject xBillEntry = xBillEntrys
										.get(j);
								if (ChangeTypeEnum.ADDNEW.getValue().equals(
										xBillEntry
												.get("entrychangetype"))) { // 如果是新建状态
									DynamicObject billEntry = billEntrys.addNew();
									// 设置分录字段
									for (int p = 0; p < billEntry
											.getDataEntityType().getProperties()
											.size(); p++) {
										IDataEntityProperty entityProperty = billEntry
												.getDataEntityType()
												.getProperties().get(p);
										// A new entry's delivery plan rows are copied one by one.
										// The nested collection is otherwise skipped like any
										// other entry property.
										if ("orderdeliverentry".equals(entityProperty
												.getName())) {
											DynamicObjectCollection deliverBillEntrys = billEntry
													.getDynamicObjectCollection("orderdeliverentry");
											DynamicObjectCollection xDeliverBillEntrys = xBillEntry
													.getDynamicObjectCollection("orderdeliverentry");
											if (!CommonUtils
													.isNull(xDeliverBillEntrys)) {
												for (int m = 0; m < xDeliverBillEntrys
														.size(); m++) {
													DynamicObject xDeliverBillEntry = xDeliverBillEntrys
															.get(m);
													// 新增的发货计划分录
													DynamicObject deliverBillEntry = deliverBillEntrys
															.addNew();
													// 设置分录字段
													for (int n = 0; n < deliverBillEntry
															.getDataEntityType()
															.getProperties()
															.size(); n++) {
														IDataEntityProperty deliverEntityProperty = deliverBillEntry
																.getDataEntityType()
																.getProperties()
																.get(n);
														if (!(deliverEntityProperty instanceof EntryProp)
																&& !(deliverEntityProperty instanceof LinkEntryProp)) {
															deliverBillEntry
																	.set(deliverEntityProperty
																			.getName(),
																			xDeliverBillEntry
																					.get(deliverEntityProperty
																							.getName()));
														}
													}
												}
											}
										} else if (!(entityProperty instanceof EntryProp)
												&& !(entityProperty instanceof LinkEntryProp)) {
											billEntry.set(entityProperty
													.getName(), xBillEntry
													.get(entityProperty
															.getName()));
										}
									}
									billEntry
											.set("entrychangetype",
													ChangeTypeEnum.UPDATE
															.getValue());
								}
							}
						}

						// =====================收款计划分录==============================
						DynamicObjectCollection recBillEntrys = srcBill
								.getDynamicObjectCollection("recplanentry");
						DynamicObjectCollection xRecBillEntrys = bill
								.getDynamicObjectCollection("recplanentry");
						
						if (!CommonUtils.isNull(xRecBillEntrys)) {
							// 更新分录: 通过源分录id来更新
							for (int j = 0; j < xRecBillEntrys.size(); j++) {
								DynamicObject xRecBillEntry = xRecBillEntrys
										.get(j);
								Long xSrcBillEntryID = xRecBillEntry
										.getLong("srcbillrecentryid");
								// Receipt plan entries follow the same update, cancel and add
								// order as sales entries, but are matched by srcbillrecentryid.
								if (ChangeTypeEnum.UPDATE.getValue().equals(
										xRecBillEntry
												.get("recentrychangetype"))) { // 如果是修改状态
									String[] recplanFields = getEnableRecEntrySynField();
									for (int k = 0; k < recBillEntrys.size(); k++) {
										DynamicObject recBillEntry = recBillEntrys
												.get(k);
										Long billEntryID = (Long) recBillEntry
												.getPkValue(); // 分录的id
										if (xSrcBillEntryID == billEntryID
												.longValue()) { // 通过源分录id更新
											for (String field : recplanFields) {
												recBillEntry.set(field,
														xRecBillEntry.get(field));
											}
											break;
										}
									}
								}
							}

							// 删除分录: 通过源分录id来删除
							for (int j = xRecBillEntrys.size() - 1; j >= 0; j--) {
								DynamicObject xRecBillEntry = xRecBillEntrys
										.get(j);
								Long xSrcBillEntryID = xRecBillEntry
										.getLong("srcbillrecentryid");
								if (ChangeTypeEnum.CANCEL.getValue().equals(
										xRecBillEntry
												.get("recentrychangetype"))) { // 如果是取消状态
									for (int k = recBillEntrys.size() - 1; k >= 0; k--) {
										DynamicObject recBillEntry = recBillEntrys
												.get(k);
										Long billEntryID = (Long) recBillEntry
												.getPkValue(); // 分录的id
										if (xSrcBillEntryID == billEntryID
												.longValue()) { // 通过源分录id删除
											recBillEntrys.remove(recBillEntry);
											break;
										}
									}
								}
							}

							// 新增分录
							for (int j = 0; j < xRecBillEntrys.size(); j++) {
								DynamicObject xRecBillEntry = xRecBillEntrys
										.get(j);
								if (ChangeTypeEnum.ADDNEW.getValue().equals(
										xRecBillEntry
												.get("recentrychangetype"))) { // 如果是新建状态
									DynamicObject recBillEntry = recBillEntrys
											.addNew();
									// 设置分录字段
									for (int p = 0; p < recBillEntry
											.getDataEntityType().getProperties()
											.size(); p++) {
										IDataEntityProperty entityProperty = recBillEntry
												.getDataEntityType()
												.getProperties().get(p);
										if (!(entityProperty instanceof EntryProp)
												&& !(entityProperty instanceof LinkEntryProp)) {
											recBillEntry.set(entityProperty
													.getName(), xRecBillEntry
													.get(entityProperty
															.getName()));
										}
									}
									recBillEntry
											.set("recentrychangetype",
													ChangeTypeEnum.UPDATE
															.getValue());
								}
							}
						}

						// =====================结束==========================================

						Map<String, String> entryMap = new HashMap<>();
						// Sequence numbers are reset per entry. Sales entries are reset together
						// with their delivery plan child entries, and receipt plan entries, mapped
						// to an empty name, have no child entries.
						entryMap.put("billentry",
								"orderdeliverentry");
						entryMap.put("recplanentry",
								"");
						DynamicObjUtils.resetSeq(srcBill, entryMap);
						// Kit sales rows get their own sequence reset after the general one.
						KitSalesHelper.resetSeq4KitSale(srcBill);
						
						// XSalOrderSynOrderStatusImpl is the default order status sync. An
						// extension registered under this key replaces it when present.
						PluginProxy<IXSalOrderCasePlugin> pluginProxy = PluginProxy
								.create(new XSalOrderSynOrderStatusImpl(), IXSalOrderCasePlugin.class,
										"SCMC_SM_XSSALORDERBILL_ACTIVE_SYNCSTATUS",null);
						pluginProxy.callReplaceIfPresent(plugin -> {
							return plugin.activeSynOrderBillStatus(srcBill);
						});
						
						// 保存源数据
						OperationResult result = OperationServiceHelper
								.executeOperate("save", "sm_salorder",
										new DynamicObject[] { srcBill }, null);
						if(!result.isSuccess()){
							if ((result.getValidateResult()!=null)&&
								(result.getValidateResult().getValidateErrors()!=null)&&
								(result.getValidateResult().getValidateErrors().size()>0)) {
									char space = ' ';
									// Only the first validation error and its first error info are
									// shown to the user.
									ValidateResult validateResult = result.getValidateResult().getValidateErrors().get(0);
									if((validateResult.getAllErrorInfo()!=null)&&
											(validateResult.getAllErrorInfo().size()>0)) {
										OperateErrorInfo operateErrorInfo = validateResult.getAllErrorInfo().get(0);
										if(operateErrorInfo!=null) {
											// 有些校验操作错误信息包含实体Key
											// 先去对应实体Key的名称，添加到校验窗口消息中
											// 例如：校验和操作的显示格式为 销售订单+no.FS001: 存货*没有维护供应商关系!
											
											if(StringUtils.isNotEmpty(operateErrorInfo.getEntityKey())) {
												String entityName = null;
												try {
													entityName =  EntityMetadataCache
															.getDataEntityType(operateErrorInfo.getEntityKey())
															.getDisplayName().getLocaleValue();
												} catch (Exception ex) {
													log.error(ex.getMessage());
													entityName = ResManager.loadKDString("销售订单", "XSalOrderBillActiveOp_2", "scmc-sm-opplugin");
												}
												String title =  operateErrorInfo.getTitle()==null?"":operateErrorInfo.getTitle();
												
												StringBuilder msg = new StringBuilder();
												msg.append(entityName==null?"":entityName).append(title).append(space);
												msg.append(operateErrorInfo.getMessage());
												e.setCancelMessage(msg.toString());
												e.setCancel(true);
											}else {
												e.setCancelMessage(operateErrorInfo.getMessage());
												e.setCancel(true);
											}
										}else {
											e.setCancelMessage(result.getMessage());
											e.setCancel(true);
										}
									}
							}else {
								// The message from the operation result is the fallback when no
								// validation errors are present.
								e.setCancelMessage(result.getMessage());
								e.setCancel(true);
							}
						}
					}
				}
			}
		}
	}

	/********************************************* 子类扩展区 *********************************************/
	/**
	 * 获取分录同步字段，默认返回参数上定义的字段，子类可以覆盖以返回自定义的同步字段
	 */
	protected String[] getEntrySynField() {
		return entryFields;
	}

	/**
	 * 获取单据表头同步字段，默认返回参数上定义的字段，子类可以覆盖以返回自定义的同步字段
	 */
	protected String[] getSynField() {
		return fields;
	}

	/**
	 * 获取收款计划分录同步字段，默认返回参数上定义的字段，子类可以覆盖以返回自定义的同步字段
	 */
	protected String[] getEnableRecEntrySynField() {
		return enableRecEntryFields;
	}

	/**
	 * 获取发货计划分录同步字段，默认返回参数上定义的字段，子类可以覆盖以返回自定义的同步字段
	 */
	protected String[] getEnableDeliverEntrySynField() {
		return enableDeliverEntryFields;
	}
}
