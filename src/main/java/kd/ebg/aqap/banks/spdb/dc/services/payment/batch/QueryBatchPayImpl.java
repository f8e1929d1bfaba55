/*
 * Queries the bank's status for a batch of payments with request code 8805, paging through the
 * returned records. queryPay resets the paging state to the first record and repeats the base
 * class's doBiz until the last-page flag is set. pack builds and signs the request body for the
 * current record offset. parse advances that offset, decides whether more records remain, and
 * writes each returned record's state onto the matching PaymentInfo. The offset and the last-page
 * flag are base-class state shared by these methods, and in this class only parse sets the flag.
 */
package kd.ebg.aqap.banks.spdb.dc.services.payment.batch;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.dc.Constants;
import kd.ebg.aqap.banks.spdb.dc.services.Packer;
import kd.ebg.aqap.banks.spdb.dc.services.ParserRsp;
import kd.ebg.aqap.banks.spdb.dc.services.Signature;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryBatchPayImpl extends AbstractQueryPayImpl implements IQueryPay {
	private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryBatchPayImpl.class);

	@Override
	public int getBatchSize() {
		// Batch size this query reports to the base class.
		return 400;
	}

	@Override
	public EBBankPayResponse queryPay(BankPayRequest request) {
		List<PaymentInfo> paymentInfos = request.getPaymentInfos();

		// 首页从1开始
		String pageTag = QueryPayPage.getFirstPageTag();
		// Resetting to the first record tag and clearing the flag makes each call start from
		// record 1 whatever paging state was left before.
		setCurrentPage(pageTag);
		setLastPage(false);

		// The loop ends only when parse marks the last page, that is when the response's
		// totalCount is at or below the offset just queried (see QueryPayPage.isLastPage).
		while (!isLastPage()) {
			super.doBiz(request);
		}

		// Returns the same PaymentInfo objects, whose states parse has updated in place across all
		// pages.
		return new EBBankPayResponse(paymentInfos);
	}

	@Override
	public String pack(BankPayRequest bankPayRequest) {

		List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

		Element body = new Element("body");
		// Each call, and so each page request, gets a freshly generated sequence value here.
		JDomUtils.addChild(body, "elecChequeNo", Sequence.gen16Sequence());
		// The account and, below, the accept number and submit time are taken from the first
		// payment only, so the list must not be empty or get(0) throws.
		JDomUtils.addChild(body, "acctNo", bankPayRequest.getPaymentInfos().get(0).getAccNo());

		//查询提交成功时间及之前15天
		LocalDateTime submitSuccessTime = paymentInfos.get(0).getSubmitSuccessTime();
		// Without a recorded submit-success time, the date window is anchored to the current time.
		if (submitSuccessTime == null) {
			submitSuccessTime = LocalDateTime.now();
		}
		// The window covers 16 calendar days inclusive: a submit time on the 20th gives beginDate
		// the 5th and endDate the 20th, both formatted as yyyyMMdd.
		JDomUtils.addChild(body, "beginDate", submitSuccessTime.minusDays(15).format(DateTimeFormatter.ofPattern("yyyyMMdd")));
		JDomUtils.addChild(body, "endDate", submitSuccessTime.format(DateTimeFormatter.ofPattern("yyyyMMdd")));

		String acceptNo = paymentInfos.get(0).getBankRefID();
		// An empty bank reference ID stops the query with a service exception before anything is
		// sent, since the request cannot be built without acceptNo.
		if (StringUtils.isEmpty(acceptNo)) {
			throw EBExceiptionUtil
					.serviceException(ResManager.loadKDString("交易受理编号为空，无法同步。", "QueryBatchPayImpl_8", "ebg-aqap-banks-spdb-dc"));

		}
		JDomUtils.addChild(body, "acceptNo", acceptNo);
		JDomUtils.addChild(body, "serialNo", "");
		JDomUtils.addChild(body, "queryNumber", Constants.QUERY_8805_PAGE_COUNT.toString());
		// beginNumber is the record offset from QueryPayPage, starting at "1", not a page index;
		// queryNumber is the number of records asked for per request.
		JDomUtils.addChild(body, "beginNumber", getCurrentPage());
		JDomUtils.addChild(body, "singleOrBatchFlag", "1");

		// The body is serialized without an XML declaration in the request charset, and that exact
		// string is signed and then wrapped under code 8805.
		String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
		Signature sign = Signature.getInstance();
		String signedMsg = sign.sign(srcSign);

		return Packer.packToReqMsg("8805", signedMsg);
	}

	@Override
	public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
		// The current tag is captured before advancing, so the last-page test uses the offset this
		// response answered.
		String pageTag = getCurrentPage();
		String nextPageTag = QueryPayPage.getNextPageTag(pageTag);
		setCurrentPage(nextPageTag);

		// isLastPage validates the signature and reads totalCount by itself, before and apart from
		// the response-code check below.
		boolean lastPage = QueryPayPage.isLastPage(rspStr, pageTag);
		setLastPage(lastPage);

		BankResponse rsp = ParserRsp.parseRsp(rspStr);

		List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

		// Any code other than AAAAAAA marks every payment UNKNOWN with the bank's code and
		// message, and no record is read.
		if (!"AAAAAAA".equals(rsp.getResponseCode())) {
			EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", rsp.getResponseCode(),
					rsp.getResponseMessage());// 写入错误码错误信息
		} else {
			String rspData = Signature.getInstance().validateSignedData(rspStr); // 验签后得到的正文
			Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());

			String totalCount = body.getChildText("totalCount");
			String count = body.getChildText("count");

			logger.info("银行返回交易笔数:" + totalCount);

			// A zero total or zero count returns without changing any payment state.
			if (totalCount.equals("0") || count.equals("0")) {
				return new EBBankPayResponse(paymentInfos);
			}

			Element listsElement = body.getChild("lists");
			// A non-zero count with no lists element, or with no list children, leaves every
			// payment UNKNOWN with a hint to check online banking later.
			if (null == listsElement) {
				EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
						ResManager.loadKDString(
								"银行返回笔数为0，无法获得付款状态。可能是提交付款失败，建议过一段时间查网银记录来确定付款状态。",
										"QueryBatchPayImpl_0", "ebg-aqap-banks-spdb-dc"),
						rsp.getResponseCode(), rsp.getResponseMessage());
			} else {
				List<Element> lists = listsElement.getChildren("list");
				int length = lists.size();
				if (0 == length) {
					EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
							ResManager.loadKDString(
									"银行返回笔数为0，无法获得付款状态。可能是提交付款失败，建议过一段时间查网银记录来确定付款状态。",
											"QueryBatchPayImpl_0", "ebg-aqap-banks-spdb-dc"),
							rsp.getResponseCode(), rsp.getResponseMessage());
				} else {
					logger.info("含有循环节点");
				}

				for (int i = 0; i < length; i++) {// 里面有循环报文
					Element element = lists.get(i);
					String detailedContent = element.getChildText("detailedContent");
					// detailedContent is pipe-delimited; the fields used are 0 serial number, 8
					// payee account (logged only), 15 note and 16 status, so at least 17 fields
					// must remain after String.split drops trailing empty ones.
					String[] details = detailedContent.split("\\|");
					// 业务流水号
					String bankDetailSeqId = details[0];
					String incomeAccNo = details[8];
					PaymentInfo payment = EBGBusinessUtils.selectPaymentInfo(
							paymentInfos, bankDetailSeqId);
					// Records are matched to payments by serial number; a record with no matching
					// payment is logged and skipped.
					if (payment == null) {
						logger.info("根据流水号{}未找到付款记录",bankDetailSeqId);
						continue;
					}
					// 交易状态
					String transStatus = details[16];
					logger.info("循环数：" + i + "----" +transStatus+ "--------" + incomeAccNo);
					// 退票/失败 原因
					String note = details[15];// 失败/退票原因

					// Status mapping: 0 to 3 SUBMITED, 4 SUCCESS, 8 or 9 FAIL, anything else
					// UNKNOWN. For example, status 5 gives UNKNOWN with the code in the message.
					// An empty note is replaced by default text except on success, where the note
					// passes through as is.
					if ("0".equalsIgnoreCase(transStatus)
							|| "1".equalsIgnoreCase(transStatus)
							|| "2".equalsIgnoreCase(transStatus)
							|| "3".equalsIgnoreCase(transStatus)) {
						// 0-3 银行处理中
						EBGBusinessUtils
								.setPaymentState(
										payment,
										PaymentState.SUBMITED,
										ResManager.loadKDString("银行处理中",
												"QueryBatchPayImpl_1",
												"ebg-aqap-banks-spdb-dc"),
												transStatus,
												StringUtils.isEmpty(note) ? ResManager.loadKDString(
														"银行处理中", "QueryBatchPayImpl_1",
														"ebg-aqap-banks-spdb-dc") : note);
					} else if ("4".equalsIgnoreCase(transStatus)) {
						// 4 交易成功
						EBGBusinessUtils.setPaymentState(payment,
								PaymentState.SUCCESS,
								ResManager.loadKDString("交易成功",
										"QueryBatchPayImpl_2",
										"ebg-aqap-banks-spdb-dc"), transStatus,
										note);
					} else if ("8".equalsIgnoreCase(transStatus)
							|| "9".equalsIgnoreCase(transStatus)) {
						// 8、9 交易失败
						EBGBusinessUtils.setPaymentState(payment, PaymentState.FAIL,
								ResManager.loadKDString("交易失败",
										"QueryBatchPayImpl_3",
										"ebg-aqap-banks-spdb-dc"), transStatus,
										StringUtils.isEmpty(note) ? ResManager.loadKDString("交易失败",
												"QueryBatchPayImpl_3",
												"ebg-aqap-banks-spdb-dc") : note);
					} else {
						// 未知状态
						EBGBusinessUtils
								.setPaymentState(
										payment,
										PaymentState.UNKNOWN,
										String.format(ResManager.loadKDString("返回未知'交易状态'码'%s',请向银行核对该状态。",
												"QueryBatchPayImpl_7",
												"ebg-aqap-banks-spdb-dc"), transStatus),
												transStatus,
												StringUtils.isEmpty(note) ? ResManager.loadKDString(
														"交易未知，请向银行核对该状态。",
														"QueryBatchPayImpl_6",
														"ebg-aqap-banks-spdb-dc") : note);
					}
				}
			}
		}
		// Payments with no matching record on this page keep their prior state, so a later page
		// can still set them.
		return new EBBankPayResponse(paymentInfos);
	}

	@Override
	public String getDeveloper() {
		return null;
	}

	@Override
	public String getBizCode() {
		// Matches the code passed to Packer in pack.
		return "8805";
	}

	@Override
	public String getBizDesc() {
		return null;
	}

}
